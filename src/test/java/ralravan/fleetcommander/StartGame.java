/*
 * Launches MainActivity through Player up to the welcome dialog, then prints the title, whether
 * the dialog is showing, and each of the four buttons with its enabled state. After that it tries
 * to draw the activity with the dialog over it into target/start.png. Native graphics mode lets
 * Bitmap and Canvas draw real pixels.
 */
package ralravan.fleetcommander;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the game (README: mvn test -Dtest=StartGame): MainActivity under Robolectric, up to the
 * welcome dialog. Prints what the screen shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {

	@Test
	public void start() throws Exception {
		Player player = Player.toWelcome();
		Dialog welcome = player.dialog();
		System.out.println("Screen: " + player.act.getTitle() + ", welcome dialog showing: " + welcome.isShowing());
		for (int id : new int[] {R.id.btnPlay, R.id.btnEdit, R.id.btnManual, R.id.btnQuit}) {
			Button button = (Button) welcome.findViewById(id);
			System.out.println("  [" + button.getText() + "] " + (button.isEnabled() ? "enabled" : "disabled"));
		}
		screenshot(player.act.getWindow().getDecorView(), welcome.getWindow().getDecorView());
	}

	/** Draws the activity and the dialog over it into target/start.png. */
	private static void screenshot(View screen, View dialog) {
		try {
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			screen.draw(canvas);
			// Centres the dialog on the screen, so a 1080-wide screen and a 900-wide dialog give
			// an x offset of 90.
			canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
			dialog.draw(canvas);
			File file = new File("target/start.png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				// PNG is lossless, so the quality value 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + file.getAbsolutePath());
		} catch (Throwable e) {
			System.out.println("No screenshot: native graphics does not render here (" + e + ")");
		}
	}
}
