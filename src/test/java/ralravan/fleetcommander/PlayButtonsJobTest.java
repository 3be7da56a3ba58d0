/*
 * Robolectric tests of the play screen's buttons, ids button0 + i, on the shipped Sandy Hook
 * scenario. They check the status line, button icons, camera target and zoom, the dialogs that
 * open, and the ship orders the buttons change. Opening a dialog pauses the game, so button 0
 * shows play_button; closing it resumes play, and the icon goes back to play_bitmaps[0]. Each test
 * ends by checking that no alert was raised.
 */
package ralravan.fleetcommander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;

import ralravan.fleetcommander.data.Ship;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/** J5: the play buttons 0 to 14 on the map of "Sandy Hook". */
@RunWith(RobolectricTestRunner.class)
public class PlayButtonsJobTest {

	private Player player;

	@Test
	public void timeViewMeasureAndLogButtons() {
		start();
		GoogleMap map = player.mapView().getMap();
		List<Ship> friends = player.act.currentScenario.getFriendlyShips();
		// assertSame compares the bitmap objects themselves, so the button must hold that exact
		// shared ImageControl bitmap.
		assertSame(ImageControl.play_bitmaps[0], icon(0));
		press(0);
		assertEquals("Pause", text(R.id.txtStatus));
		assertSame(ImageControl.play_button, icon(0));
		press(0);
		assertEquals("Play - Real Time", text(R.id.txtStatus));
		assertSame(ImageControl.play_bitmaps[0], icon(0));
		// Four presses give x2, x4, x8 and x16, and the fifth press goes back to real time.
		for (int x = 2; x <= 16; x *= 2) {
			press(1);
			assertEquals("Time acceleration (x" + x + ")", text(R.id.txtStatus));
		}
		press(1);
		assertEquals("Real Time", text(R.id.txtStatus));

		// Button 2 cycles through the friendly ships starting after the Iowa, so the order is 1, 2
		// and then 0 when it wraps around.
		for (int i : new int[] {1, 2, 0}) {
			press(2);
			Ship ship = friends.get(i);
			assertEquals("Active Ship: " + ship.getName(), text(R.id.txtStatus));
			assertTrue(text(R.id.txtLine1).startsWith(ship.getName()));
			assertEquals(ship.getPos(), map.getCameraPosition().target);
		}
		// Enemy data is shown only after the enemies are sighted; button 3 cycles through them.
		player.play(2, 20); // the enemies are sighted
		for (int i = 0; i < 2; i++) {
			press(3);
			Ship enemy = player.act.currentScenario.getEnemyShips().get(i);
			assertEquals("Data on Enemy Ship", text(R.id.txtStatus));
			assertTrue(text(R.id.txtLine1).startsWith(enemy.getName()));
			assertEquals(enemy.getPos(), map.getCameraPosition().target);
		}
		press(2);
		assertEquals("Active Ship: USS Iowa", text(R.id.txtStatus));

		press(4);
		assertEquals("Zoom in", text(R.id.txtStatus));
		// Zoom in and then out gives 16 and 15, so play starts at zoom 15.
		assertEquals(16f, map.getCameraPosition().zoom, 0);
		press(5);
		assertEquals("Zoom Out", text(R.id.txtStatus));
		assertEquals(15f, map.getCameraPosition().zoom, 0);

		press(13);
		assertEquals("Measure: Touch Map to set Base Pt", text(R.id.txtStatus));
		// The base point is 1 km west of the Iowa, and the second tap is 3 km north of it.
		LatLng base = away(friends.get(0).getPos(), 270, 1);
		player.tap(base);
		assertEquals("Base Pt Set: Touch again to Measure", text(R.id.txtStatus));
		player.tap(away(base, 0, 3));
		assertEquals("Distance: 3 km", text(R.id.txtStatus));

		press(14);
		Dialog log = player.dialog();
		ExpandableListAdapter groups = ((ExpandableListView) log.findViewById(R.id.expandableListView1)).getExpandableListAdapter();
		assertEquals(friends.size(), groups.getGroupCount());
		for (int g = 0; g < friends.size(); g++) {
			assertSame(friends.get(g), groups.getGroup(g));
			assertEquals(friends.get(g).shipLog.size(), groups.getChildrenCount(g));
		}
		assertSame(friends.get(0).shipLog.get(0), groups.getChild(0, 0));
		assertSame(ImageControl.play_button, icon(0));
		player.press(R.id.btnClose);
		assertFalse(log.isShowing());
		assertEquals(Collections.emptyList(), player.alerts());
	}

	@Test
	public void shipCommandButtons() {
		start();
		GoogleMap map = player.mapView().getMap();
		Ship iowa = player.act.currentScenario.getFriendlyShips().get(0);
		press(6);
		Dialog orders = player.dialog();
		assertEquals("Orders for USS Iowa", ((TextView) orders.findViewById(R.id.txtTitle)).getText().toString());
		assertSame(ImageControl.play_button, icon(0));
		// Ticking close-on-target also clears follow-flagship, both in the orders and on its
		// checkbox.
		orders.findViewById(R.id.chkCloseOnTarget).performClick();
		assertTrue(iowa.getShipOrders().isCloseOnTarget());
		assertFalse(iowa.getShipOrders().isFollowFlagship());
		assertFalse(((CheckBox) orders.findViewById(R.id.chkFollowFlagship)).isChecked());
		player.press(R.id.btnClose);
		assertFalse(orders.isShowing());
		assertSame(ImageControl.play_bitmaps[0], icon(0));

		press(7);
		assertEquals("Touch Screen to Set Course", text(R.id.txtStatus));
		player.play(1, 20);
		GroundOverlay wheel = overlays(map, R.drawable.shipwheel).get(0);
		assertTrue(wheel.isVisible());
		player.tap(away(iowa.getPos(), 90, 2));
		// The tap lies 2 km due east, and the course is the target bearing cut to an int, so it is
		// within 1 of 90.
		int course = (int) iowa.getTarget_bearing();
		assertEquals("Come to Course " + course + "\u00b0", text(R.id.txtStatus));
		assertTrue(course + "", Math.abs(course - 90) <= 1);
		assertFalse(wheel.isVisible());

		press(8);
		Dialog speed = player.dialog();
		assertEquals("USS Iowa", ((TextView) speed.findViewById(R.id.txtShipName)).getText().toString());
		SeekBar bar = speed.findViewById(R.id.seekBar1);
		// Dragging twice the bar's width goes past its end and stops at the maximum, 33 knots for
		// the Iowa.
		drag(bar, bar.getWidth() * 2);
		player.press(R.id.btnClose);
		assertFalse(speed.isShowing());
		assertEquals(33, iowa.getTarget_Speed());
		assertEquals("Make Speed 33 knots", text(R.id.txtStatus));

		press(2); // USS Baltimore: no torpedoes
		Ship baltimore = player.act.currentScenario.getFriendlyShips().get(1);
		// The Baltimore shows the disabled torpedo icon, and pressing 9 changes neither its orders
		// nor the status.
		assertSame(ImageControl.torpedo_disabled, icon(9));
		press(9);
		assertFalse(baltimore.getShipOrders().isMakeTorpedoRun());
		assertEquals("Active Ship: USS Baltimore", text(R.id.txtStatus));
		press(2);
		Ship fletcher = player.act.currentScenario.getFriendlyShips().get(2);
		assertSame(ImageControl.play_bitmaps[9], icon(9));
		press(9);
		assertEquals("Make Torpedo Run", text(R.id.txtStatus));
		assertTrue(fletcher.getShipOrders().isMakeTorpedoRun());

		press(10);
		Dialog info = player.dialog();
		assertEquals("USS Fletcher", ((TextView) info.findViewById(R.id.txtShipName)).getText().toString());
		assertEquals("Fletcher Class", ((TextView) info.findViewById(R.id.txtShipClass)).getText().toString());
		player.press(R.id.btnClose);
		assertFalse(info.isShowing());

		press(11);
		assertEquals("Paused: Touch Map to Add New WayPoints", text(R.id.txtStatus));
		assertSame(ImageControl.play_button, icon(0));
		// Waypoint 0 is the ship's own position, so two taps make 3 waypoints but only 2 x
		// overlays.
		assertEquals(fletcher.getPos(), fletcher.getWayPointsLatLng().get(0));
		player.tap(away(fletcher.getPos(), 0, 1));
		player.tap(away(fletcher.getPos(), 45, 2));
		assertEquals(3, fletcher.getWayPoints().size());
		assertEquals(2, overlays(map, R.drawable.x).size());
		press(12);
		assertEquals("Paused: Removing Last WayPoint", text(R.id.txtStatus));
		assertEquals(2, fletcher.getWayPoints().size());
		assertEquals(1, overlays(map, R.drawable.x).size());
		assertEquals(Collections.emptyList(), player.alerts());
	}

	private void start() {
		player = Player.toWelcome();
		player.press(R.id.btnPlay);
		player.pickScenario("Sandy Hook");
	}

	private void press(int button) {
		player.pressOnScreen(R.id.button0 + button);
	}

	private String text(int id) {
		return ((TextView) player.act.findViewById(id)).getText().toString();
	}

	private Bitmap icon(int button) {
		// Returns the bitmap object itself, so the assertSame checks compare identity.
		return ((BitmapDrawable) ((ImageButton) player.act.findViewById(R.id.button0 + button)).getDrawable()).getBitmap();
	}

	private static LatLng away(LatLng from, double bearing, double km) {
		return Utilities.calculateNewPostionFromBearingDistance(from, bearing, km);
	}

	private static List<GroundOverlay> overlays(GoogleMap map, int image) {
		List<GroundOverlay> list = new java.util.ArrayList<>();
		for (GroundOverlay o : map.getGroundOverlays()) {
			if (o.getImage().getResourceId() == image) list.add(o);
		}
		return list;
	}

	/** Drags the seek bar's thumb from its left end by dx pixels. */
	private void drag(SeekBar bar, float dx) {
		// All three events share the down time t; they press at x = 0, move to dx and lift there,
		// and idle then runs the resulting callbacks.
		long t = SystemClock.uptimeMillis();
		float y = bar.getHeight() / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, dx, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, dx, y, 0));
		player.idle();
	}
}
