/*
 * Loads and holds the app's shared images and screen measurements as static fields, so any class
 * can read them after setup. SetMetrics fills the screen size from an Activity's display.
 * initBitmaps decodes flags, toolbar icons and other bitmaps from Resources. InitGoogle builds the
 * map-marker descriptors. Each must run before the fields it fills are read, since those image
 * slots stay null and the sizes stay zero until then.
 */
package ralravan.fleetcommander;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import ralravan.fleetcommander.data.ShipClass;

public class ImageControl {
	/**
	 * Fixed status-bar heights in raw pixels, picked by screen density in SetMetrics; they are not
	 * multiplied by any density factor.
	 */
	private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;
	private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
	private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;
	
	/**
	 * Set by SetMetrics; statusBarHeight is one of the three constants above.
	 */
	public static int statusBarHeight;
	public static int screenWidth;
	/**
	 * Already has the status bar subtracted by SetMetrics.
	 */
	public static int screenHeight;
	/**
	 * Pixel size of the background drawable, recorded by initBitmaps; the decoded background
	 * itself is not kept.
	 */
	public static Point mapImageSize;
	public static Bitmap none;
	
	/**
	 * Indexed by nationality id and filled by initBitmaps; with seven slots, every id the loop in
	 * initBitmaps visits must stay below 7.
	 */
	public static Bitmap[] flag = new Bitmap[7];
	/**
	 * Map-marker images built by InitGoogle; each stays null until it runs.
	 */
	public static BitmapDescriptor smoke = null;
	public static BitmapDescriptor splash_1 = null;
	public static BitmapDescriptor splash_2 = null;
	public static BitmapDescriptor splash_3 = null;
	public static BitmapDescriptor hit = null;
	public static BitmapDescriptor fire = null;
	public static BitmapDescriptor fire_1 = null;
	public static BitmapDescriptor fire_2 = null;
	public static BitmapDescriptor fire_3 = null;
	public static BitmapDescriptor wake = null;
	public static BitmapDescriptor point = null;
	
	public static Bitmap play_button;
	public static Bitmap torpedo_disabled;
	
	/**
	 * Resource ids only; unlike PlayIDs and EditIDs, these are not decoded in this class.
	 */
	public static final int[] ShapeIDs = { R.drawable.shape1, R.drawable.shape2, R.drawable.shape3, R.drawable.shape4, R.drawable.shape5, R.drawable.shape6, R.drawable.shape7, R.drawable.shape8};
	public static final int[] PlayIDs = {R.drawable.pause, R.drawable.timeplus, R.drawable.next, R.drawable.next_e, R.drawable.zoomin, R.drawable.zoomout, R.drawable.captain, R.drawable.shipwheel, R.drawable.speedometer, R.drawable.torpedo, R.drawable.info, R.drawable.waypoints_add, R.drawable.waypoints_del, R.drawable.movementrange, R.drawable.book};
	public static final int[] EditIDs = {R.drawable.ship, R.drawable.e_ship, R.drawable.zoomin, R.drawable.zoomout, R.drawable.captain, R.drawable.shipwheel, R.drawable.speedometer, R.drawable.facing, R.drawable.info, R.drawable.waypoints_add, R.drawable.waypoints_del, R.drawable.movementrange, R.drawable.exclpoints_add, R.drawable.exclzone_add};
	/**
	 * Parallel to PlayIDs and EditIDs: slot i holds the bitmap decoded from the id at index i.
	 * Reordering an id array reorders its bitmaps, and the array length follows the id count.
	 */
	public static Bitmap[] play_bitmaps = new Bitmap[PlayIDs.length];
	public static Bitmap[] edit_bitmaps = new Bitmap[EditIDs.length];
	
	
	/**
	 * BitmapDescriptorFactory needs the Google Maps API to be initialized, so this must run only
	 * after that point.
	 */
	public static void InitGoogle()
	{
		smoke = BitmapDescriptorFactory.fromResource(R.drawable.smoke);
		splash_1 = BitmapDescriptorFactory.fromResource(R.drawable.splash_1);
		splash_2 = BitmapDescriptorFactory.fromResource(R.drawable.splash_2);
		splash_3 = BitmapDescriptorFactory.fromResource(R.drawable.splash_3);
		hit = BitmapDescriptorFactory.fromResource(R.drawable.hit);
		wake = BitmapDescriptorFactory.fromResource(R.drawable.wake);
		point = BitmapDescriptorFactory.fromResource(R.drawable.x);
		fire = BitmapDescriptorFactory.fromResource(R.drawable.fire);
		fire_1 = BitmapDescriptorFactory.fromResource(R.drawable.fire_1);
		fire_2 = BitmapDescriptorFactory.fromResource(R.drawable.fire_2);
		fire_3 = BitmapDescriptorFactory.fromResource(R.drawable.fire_3);
	}
	
	public static void initBitmaps(Resources res)
	{
		// Decoded only to learn the background's width and height.
		Bitmap mapImage = BitmapFactory.decodeResource(res, R.drawable.background);
		mapImageSize = new Point(mapImage.getWidth(), mapImage.getHeight());
		// Visits nationality ids from 0 up to, but not including, END; any nationality not listed
		// in the switch leaves its flag slot null.
		for (int i=0;i<ShipClass.NATIONALITY.END.getId();i++)
		{
			switch (ShipClass.NATIONALITY.fromInt(i))
			{
				case UNITED_STATES: flag[i] = BitmapFactory.decodeResource(res, R.drawable.us_flag); break;
				case UK: flag[i] = BitmapFactory.decodeResource(res, R.drawable.uk_flag); break;
				case GERMANY: flag[i] = BitmapFactory.decodeResource(res, R.drawable.german_flag); break;
				case JAPAN: flag[i] = BitmapFactory.decodeResource(res, R.drawable.japan_flag); break;
				case FRANCE: flag[i] = BitmapFactory.decodeResource(res, R.drawable.france_flag); break;
				case ITALY: flag[i] = BitmapFactory.decodeResource(res, R.drawable.italy_flag); break;
				case SOVIET: flag[i] = BitmapFactory.decodeResource(res, R.drawable.ussr_flag); break;
			}
		}
		for (int i=0;i<PlayIDs.length;i++)
		{
			play_bitmaps[i] = BitmapFactory.decodeResource(res, PlayIDs[i]);
		}
		for (int i=0;i<EditIDs.length;i++)
		{
			edit_bitmaps[i] = BitmapFactory.decodeResource(res, EditIDs[i]);
		}
		play_button = BitmapFactory.decodeResource(res, R.drawable.play);
		torpedo_disabled = BitmapFactory.decodeResource(res, R.drawable.torpedo_disabled);
    	// These options let the system purge the impassable bitmap's pixel memory and share its
    	// input data, on Android versions that honor the flags.
    	BitmapFactory.Options o = new BitmapFactory.Options();
    	o.inPurgeable = true;
    	o.inInputShareable = true;
    	none = BitmapFactory.decodeResource(res, R.drawable.impassable, o);
		
	}
	
	/**
	 * Must run before screenWidth, screenHeight or statusBarHeight are read; it measures the
	 * default display of the given Activity.
	 */
	public static void SetMetrics(Activity act)
	{
	      DisplayMetrics dm = new DisplayMetrics();
	      act.getWindowManager().getDefaultDisplay().getMetrics(dm);
	     
	      // Only low, medium and high density get their own height; any other density, such as
	      // xhdpi, falls back to the medium value 25.
	      switch(dm.densityDpi){
	          case DisplayMetrics.DENSITY_HIGH:
	              statusBarHeight = HIGH_DPI_STATUS_BAR_HEIGHT;
	              break;
	          case DisplayMetrics.DENSITY_MEDIUM:
	              statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
	              break;
	          case DisplayMetrics.DENSITY_LOW:
	              statusBarHeight = LOW_DPI_STATUS_BAR_HEIGHT;
	              break;
	          default:
	        	  statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
	      }
	     
	      screenWidth = dm.widthPixels;
	      // An 800-pixel-tall high-density display gives 800 - 38 = 762.
	      screenHeight = dm.heightPixels - statusBarHeight;  	
	}

}
