/*
 * Provides a full-size surface that paints a centred background image once when created. It then
 * tells its WelcomeFragment it is ready, which opens the welcome dialog.
 */
package ralravan.fleetcommander;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class WelcomeView extends SurfaceView implements SurfaceHolder.Callback {

	private MainActivity act = null;
	private WelcomeFragment parent = null;

	/**
	 * The context must be a MainActivity, because the cast here supplies the resources used in
	 * Draw.
	 */
	public WelcomeView(WelcomeFragment fragment, Context context) {
		super(context);
		act = (MainActivity)context;
		parent = fragment;

		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
	}//WelcomeView

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Draw();
		parent.ViewReady();
	}//surfaceCreated
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}//surfaceChanged

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}//surfaceDestroyed
	
	/**
	 * Scales the background to a square whose side is the longer screen dimension, raised to the
	 * map image size on that axis, then centres it. Example: a 1080x1920 screen with
	 * mapImageSize.y 2048 gives a side of 2048 and offsets of 484 and 64, so the image is drawn at
	 * (-484, -64).
	 */
	private void Draw() {
		Canvas canvas = null;
		SurfaceHolder holder = getHolder();

		try {
			canvas = holder.lockCanvas(null);
			// lockCanvas gives null when the surface is not ready; the finally block then has
			// nothing to unlock.
			if (canvas == null)
				return;
			synchronized (holder) {
	    		int sz;
	    		if (ImageControl.screenHeight > ImageControl.screenWidth) {
	    			sz = ImageControl.screenHeight;
	    			if (ImageControl.mapImageSize.y > sz)
	    				sz = ImageControl.mapImageSize.y;
	    		} //if screenHeight > screenWidth
	    		else {
	    			sz = ImageControl.screenWidth;
	    			if (ImageControl.mapImageSize.x > sz)
	    				sz = ImageControl.mapImageSize.x;
	    		}
	    		Bitmap background = BitmapFactory.decodeResource(act.getResources(), R.drawable.background);
	    		background = Bitmap.createScaledBitmap(background, sz, sz, true);
	    		int offsetx = (background.getWidth() - ImageControl.screenWidth) / 2;
	    		if (offsetx < 0)
	    			offsetx = 0;
	    		int offsety = (background.getHeight() - ImageControl.screenHeight) / 2;
	    		if (offsety < 0)
	    			offsety = 0;
				canvas.drawBitmap(background, -offsetx, -offsety, null);
			}
		} //try
		catch (Exception e) {
			// drawing errors are ignored
			return;
		}
		finally {
			if (canvas != null) {
				// The canvas is posted even after a drawing exception, so the surface is not left
				// locked.
				holder.unlockCanvasAndPost(canvas);
			}
		}		
	}//Draw

}//WelcomeView
