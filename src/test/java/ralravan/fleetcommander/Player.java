package ralravan.fleetcommander;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewConfiguration;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import ralravan.fleetcommander.data.Ship;
import ralravan.fleetcommander.data.ShipClass;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Plays the game the way a player does, and does the host's part that Robolectric leaves out:
 * the storage permission answer, the welcome surface's creation and the sound files' media info.
 */
public class Player {
	public final ActivityController<MainActivity> controller;
	public final MainActivity act;

	private Player(boolean allowStorage) {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		act = controller.get();
		answerStorage(act, allowStorage);
		idle();
	}

	/** The player answers the storage permission request of act. */
	public static void answerStorage(MainActivity act, boolean allowStorage) {
		String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		int answer = PackageManager.PERMISSION_DENIED;
		if (allowStorage) {
			shadowOf(act.getApplication()).grantPermissions(permissions);
			answer = PackageManager.PERMISSION_GRANTED;
		}
		act.onRequestPermissionsResult(100, permissions, new int[] {answer});
	}

	/** Launches MainActivity and answers its storage permission request. */
	public static Player launch(boolean allowStorage) {
		return new Player(allowStorage);
	}

	/** Launches the game up to the welcome dialog, with Play and Edit enabled. */
	public static Player toWelcome() {
		Player player = launch(true);
		player.welcome();
		return player;
	}

	/** Once the welcome screen is back: its surface is created and the scenarios are set up. */
	public void welcome() {
		createWelcomeSurface();
		waitFor(() -> welcomeButton(R.id.btnPlay).isEnabled());
	}

	/** The host creates the welcome view's drawing surface, which calls the fragment back. */
	public void createWelcomeSurface() {
		LinearLayout layout = act.findViewById(R.id.mapLayout);
		WelcomeView view = (WelcomeView) layout.getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		idle();
	}

	public Button welcomeButton(int id) {
		return (Button) dialog().findViewById(id);
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets game time pass on the main looper's clock. */
	public void passTime(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Lets the game loop run for the given number of its turns. The loop measures game time by the
	 * wall clock (System.currentTimeMillis, times the time compression), so each turn waits
	 * realMillis of real time before the looper's clock moves on by the loop's period.
	 */
	public void play(int turns, long realMillis) {
		for (int i = 0; i < turns; i++) {
			sleep(realMillis);
			passTime(1000);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for work on a background thread (InitializeTask) to reach the main looper. */
	public void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
			idle();
			sleep(10);
		}
		idle();
		if (!condition.getAsBoolean()) {
			throw new AssertionError("the game did not get there");
		}
	}

	public Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** "title: message" of every alert (alert_dialog layout) shown so far, e.g. the game's error reports. */
	public java.util.List<String> alerts() {
		java.util.List<String> list = new java.util.ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			android.widget.TextView message = d.findViewById(R.id.txtMessage);
			if (message != null) {
				list.add(((android.widget.TextView) d.findViewById(R.id.txtTitle)).getText() + ": " + message.getText());
			}
		}
		return list;
	}

	/** Presses a button of the dialog on top. */
	public void press(int id) {
		dialog().findViewById(id).performClick();
		idle();
	}

	/** Presses a button of the activity's screen. */
	public void pressOnScreen(int id) {
		act.findViewById(id).performClick();
		idle();
	}

	public MapView mapView() {
		return act.findViewById(R.id.mapview);
	}

	/** Taps the map where it shows pos. */
	public void tap(LatLng pos) {
		float[] xy = pixelOf(pos);
		touch(MotionEvent.ACTION_DOWN, xy);
		touch(MotionEvent.ACTION_UP, xy);
		idle();
	}

	/** Presses the map where it shows pos until the long press is felt. */
	public void longPress(LatLng pos) {
		float[] xy = pixelOf(pos);
		touch(MotionEvent.ACTION_DOWN, xy);
		passTime(ViewConfiguration.getLongPressTimeout() + 100);
		touch(MotionEvent.ACTION_UP, xy);
		idle();
	}

	private void touch(int action, float[] xy) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, xy[0], xy[1], 0);
		mapView().dispatchTouchEvent(event);
		event.recycle();
	}

	/** The view pixel of pos in the Web Mercator projection of the map's camera. */
	private float[] pixelOf(LatLng pos) {
		MapView view = mapView();
		CameraPosition camera = view.getMap().getCameraPosition();
		double world = 256 * Math.pow(2, camera.zoom);
		double x = (worldX(pos) - worldX(camera.target)) * world + view.getWidth() / 2.0;
		double y = (worldY(pos) - worldY(camera.target)) * world + view.getHeight() / 2.0;
		return new float[] {(float) x, (float) y};
	}

	private static double worldX(LatLng pos) {
		return (pos.longitude + 180) / 360;
	}

	private static double worldY(LatLng pos) {
		double sin = Math.sin(Math.toRadians(pos.latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	/** Types text into the dialog's edit field and presses its OK button. */
	public void typeAndOk(String text) {
		((EditText) dialog().findViewById(R.id.editText1)).setText(text);
		press(R.id.btnOK);
	}

	/** Picks the row of the scenario list, in the dialog on top, whose name is given. */
	public void pickScenario(String name) {
		ListView list = dialog().findViewById(R.id.lstScenario);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((ralravan.fleetcommander.data.Scenario) list.getAdapter().getItem(i)).getName().equals(name)) {
				shadowOf(list).performItemClick(i);
				passTime(500);
				return;
			}
		}
		throw new AssertionError("no scenario " + name);
	}

	/** Chooses the item with the given title from the context menu on top. */
	public void chooseMenuItem(String title) {
		ListView list = ((AlertDialog) dialog()).getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((MenuItem) adapter.getItem(i)).getTitle().toString().equals(title)) {
				shadowOf(list).performItemClick(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/**
	 * In the editor's ship picker (after button 0 or 1): nationality and class, then type and
	 * name; then closes the ship info and taps the map where the ship goes.
	 */
	public void addShip(ShipClass.NATIONALITY nation, ShipClass.CLASS_TYPE type, Ship.ShipType shipType, String name, LatLng pos) {
		clickChild(nation, type);
		clickChild(shipType, name);
		passTime(200);
		press(R.id.btnClose);
		tap(pos);
		passTime(500);
	}

	/** Opens the group that holds child in the list dialog on top and clicks the child. */
	private void clickChild(Object group, Object child) {
		ExpandableListView list = dialog().findViewById(R.id.expandableListView1);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			if (!adapter.getGroup(g).equals(group)) continue;
			list.expandGroup(g);
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				if (adapter.getChild(g, c).equals(child)) {
					int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
					list.performItemClick(null, flat, 0);
					idle();
					return;
				}
			}
		}
		throw new AssertionError("no " + group + " / " + child);
	}
}
