/*
 * Robolectric tests of the scenario editor: each one starts from the welcome dialog, opens a
 * scenario with Edit, then works it through the numbered editor buttons, map taps and long-press
 * menus. The helpers turn those gestures into single calls and read back toasts, dialog texts and
 * menu titles. Each test checks both the Scenario model and what the map shows: ground overlays,
 * markers, the route polyline and zone polygons. The save tests also check the database through
 * the activity and the .scn file on external storage.
 */
package ralravan.fleetcommander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Environment;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;

import ralravan.fleetcommander.data.Scenario;
import ralravan.fleetcommander.data.Ship;
import ralravan.fleetcommander.data.ShipClass;
import ralravan.fleetcommander.physics.Serializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The editor's jobs J8 to J13, played from the welcome dialog's Edit button. */
@RunWith(RobolectricTestRunner.class)
public class EditJobsTest {
	// Sandy Hook's ships, and open water away from them
	private static final LatLng IOWA = new LatLng(40.50, -74.10);
	private static final LatLng BALTIMORE = new LatLng(40.51, -74.13);
	private static final LatLng YAMATO = new LatLng(40.62, -74.02);
	/**
	 * Long-pressing here hits no ship and no waypoint, so it opens the scenario menu.
	 */
	private static final LatLng OPEN_SEA = new LatLng(40.56, -74.06);
	/**
	 * Waypoint spots; W3 is the point inserted before W2 in j12.
	 */
	private static final LatLng W1 = new LatLng(40.54, -74.05);
	private static final LatLng W2 = new LatLng(40.57, -74.00);
	private static final LatLng W3 = new LatLng(40.55, -74.02);

	private Player player;
	/**
	 * Set by edit(), so it is valid only after a scenario has been opened.
	 */
	private GoogleMap map;

	@Before
	public void start() {
		player = Player.toWelcome();
	}

	/** Edit on the welcome dialog, then the scenario's row ("New Scenario" is the new row). */
	private Scenario edit(String name) {
		player.press(R.id.btnEdit);
		player.pickScenario(name);
		map = player.mapView().getMap();
		return player.act.currentScenario;
	}

	/**
	 * Editor buttons have consecutive ids from btnEdit0. The tests use 0 and 1 to add friendly and
	 * enemy ships, 2 and 3 to zoom, 4 for orders, 5 for bearing, 6 for speed, 7 to move, 8 for
	 * info, 9 to switch waypoint adding on and off, 10 to remove the last waypoint, 11 to measure,
	 * and 12 and 13 for zones.
	 */
	private void button(int i) {
		player.pressOnScreen(R.id.btnEdit0 + i);
	}

	private void taps(LatLng... points) {
		for (LatLng pos : points)
			player.tap(pos);
	}

	private void menu(LatLng pos, String item) {
		player.longPress(pos);
		player.chooseMenuItem(item);
	}

	/** Back in the editor, then a button of "Save Scenario ?"; a command of the game follows. */
	private void back(int answer) {
		// The answer ids mean: btnPositive saves, btnNegative leaves without saving, and btnCancel
		// stays in the editor.
		player.act.onBackPressed();
		player.idle();
		assertEquals("Save Scenario ?", text(R.id.txtMessage));
		player.press(answer);
	}

	private String text(int id) {
		return ((TextView) player.dialog().findViewById(id)).getText().toString();
	}

	private static String toast() {
		// Only the latest toast is kept, so it has to be read right after the action that shows
		// it.
		return ShadowToast.getTextOfLatestToast();
	}

	private String menuTitle() {
		return shadowOf((AlertDialog) player.dialog()).getTitle().toString();
	}

	private List<String> menuItems() {
		ListAdapter adapter = ((AlertDialog) player.dialog()).getListView().getAdapter();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			titles.add(((MenuItem) adapter.getItem(i)).getTitle().toString());
		return titles;
	}

	private static boolean near(LatLng a, LatLng b) {
		// GetDistance is in kilometres, so this means closer than 10 m.
		return Utilities.GetDistance(a, b) < .01;
	}

	/** The ship's waypoints are near points, and the route line shows them. */
	private void assertRoute(Ship ship, LatLng... points) {
		List<LatLng> route = ship.getWayPointsLatLng();
		assertEquals(points.length, route.size());
		for (int i = 0; i < points.length; i++)
			assertTrue("waypoint " + i, near(points[i], route.get(i)));
		// Expects the route to be the first polyline on the map; with no points, both the route
		// and the line are empty.
		assertEquals(route, map.getPolylines().get(0).getPoints());
	}

	private List<String> names(List<Ship> ships) {
		List<String> list = new ArrayList<>();
		for (Ship ship : ships)
			list.add(ship.getName());
		return list;
	}

	private void assertOnMap(Ship ship, int markerIcon) {
		assertTrue(map.getGroundOverlays().contains(ship.getOverlay()));
		assertEquals(ship.imageId, ship.getOverlay().getImage().getResourceId());
		assertTrue(near(ship.getPos(), ship.getOverlay().getPosition()));
		assertTrue(map.getMarkers().contains(ship.shipMarker));
		assertEquals(markerIcon, ship.shipMarker.getIcon().getResourceId());
	}

	@Test
	public void j8EditorShowsTheScenarioWithItsWaypointsAndZones() {
		Scenario scn = edit("Sandy Hook");
		assertEquals(Arrays.asList("USS Iowa", "USS Baltimore", "USS Fletcher"), names(scn.getFriendlyShips()));
		assertEquals(Arrays.asList("Yamato", "Takao", "Akizuki"), names(scn.getEnemyShips()));
		for (Ship ship : scn.getFriendlyShips())
			assertOnMap(ship, R.drawable.marker_blue);
		for (Ship ship : scn.getEnemyShips())
			assertOnMap(ship, R.drawable.marker_red);
		// The shipped scenario has no route and no zone: give it some and save it.
		button(9);
		taps(W1, W2);
		button(9);
		// The three taps become the zone's corners, in the order they are tapped.
		button(12);
		taps(new LatLng(40.45, -74.20), new LatLng(40.45, -74.15), new LatLng(40.42, -74.17));
		button(13);
		back(R.id.btnPositive);
		player.welcome();

		// Opening the scenario again loads the saved copy, so the route and zone checks prove they
		// were saved. The route starts at IOWA because waypoint 0 is the ship's own position.
		scn = edit("Sandy Hook");
		assertOnMap(scn.getFriendlyShips().get(0), R.drawable.marker_blue);
		assertRoute(scn.getFriendlyShips().get(0), IOWA, W1, W2);
		assertEquals(1, scn.getExclusionZones().size());
		assertEquals(1, map.getPolygons().size());
		Polygon zone = map.getPolygons().get(0);
		assertTrue(zone.isVisible());
		assertTrue(near(new LatLng(40.42, -74.17), zone.getPoints().get(2)));
	}

	@Test
	public void j9AddShipsEachSideKeepsOneFlagship() {
		Scenario scn = edit("New Scenario");
		button(0);
		assertEquals("Add Friendly Ship", toast());
		LatLng a = new LatLng(40.50, -74.10);
		player.addShip(ShipClass.NATIONALITY.UNITED_STATES, ShipClass.CLASS_TYPE.BATTLESHIP, Ship.ShipType.IOWA, "USS Missouri", a);
		assertEquals("USS Missouri", text(R.id.txtShipName));
		assertEquals("Iowa Class", text(R.id.txtShipClass));
		Ship missouri = scn.getFriendlyShips().get(0);
		assertEquals("USS Missouri", missouri.getName());
		assertTrue(near(a, missouri.getPos()));
		assertTrue(missouri.isFlagShip());
		assertEquals(R.drawable.iowa, missouri.getOverlay().getImage().getResourceId());
		// Adding a ship leaves the camera at zoom 16.
		assertEquals(16, map.getCameraPosition().zoom, 0);

		LatLng b = new LatLng(40.52, -74.10);
		button(0);
		player.addShip(ShipClass.NATIONALITY.UNITED_STATES, ShipClass.CLASS_TYPE.DESTROYER, Ship.ShipType.FLETCHER, "USS Taylor", b);
		button(1);
		assertEquals("Add Enemy Ship", toast());
		player.addShip(ShipClass.NATIONALITY.JAPAN, ShipClass.CLASS_TYPE.BATTLESHIP, Ship.ShipType.YAMATO, "Musashi", new LatLng(40.60, -74.00));
		Ship taylor = scn.getFriendlyShips().get(1);
		Ship musashi = scn.getEnemyShips().get(0);
		assertFalse(taylor.isFlagShip());
		assertTrue(musashi.isFlagShip());
		assertOnMap(taylor, R.drawable.marker_blue);
		assertOnMap(musashi, R.drawable.marker_red);

		menu(b, "Set as Flagship");
		assertTrue(taylor.isFlagShip());
		assertFalse(missouri.isFlagShip());
		assertTrue(musashi.isFlagShip());

		for (int i = 0; i < 4; i++)
			button(3); // zoom out to 12, where ships show as markers
		// Four zoom-outs from 16 reach 12. There, a tap selects a ship by its marker, and the
		// highlight's stroke colour shows its side.
		player.tap(a);
		assertEquals("Selecting USS Missouri", toast());
		assertEquals("USS Missouri", ((TextView) player.mapView().findViewById(R.id.txtShipName)).getText().toString());
		EditFragment frag = (EditFragment) player.act.getFragmentManager().findFragmentByTag("edit");
		assertEquals(Color.BLUE, frag.shipHighlight.getStrokeColor());
		player.tap(musashi.getPos());
		assertEquals("Selecting Musashi", toast());
		assertEquals(Color.RED, frag.shipHighlight.getStrokeColor());
	}

	@Test
	public void j10ShipButtons() {
		Scenario scn = edit("Sandy Hook");
		Ship iowa = scn.getFriendlyShips().get(0);
		float zoom = map.getCameraPosition().zoom;
		button(2);
		assertEquals(zoom + 1, map.getCameraPosition().zoom, 0);
		button(3);
		assertEquals(zoom, map.getCameraPosition().zoom, 0);

		button(4);
		assertEquals("Orders for USS Iowa", text(R.id.txtTitle));
		player.dialog().findViewById(R.id.chkClosest).performClick();
		assertTrue(iowa.getShipOrders().isTargetClosest());
		assertFalse(((CheckBox) player.dialog().findViewById(R.id.chkLikeClass)).isChecked());
		player.press(R.id.btnClose);

		button(5);
		player.tap(new LatLng(40.50, -74.05));
		// The tap lies 0.05° east at the same latitude, so the bearing is about 90°.
		assertEquals(90, iowa.getBearing(), 1);
		assertEquals("Setting Bearing to " + (int) iowa.getBearing() + "\u00B0", toast());
		assertEquals((int) iowa.getBearing(), iowa.getOverlay().getBearing(), 0);

		button(6);
		SeekBar bar = player.dialog().findViewById(R.id.seekBar1);
		bar.setProgress(12);
		// setProgress alone does not call onStopTrackingTouch, so the listener is called directly
		// to commit the speed.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		player.press(R.id.btnClose);
		assertEquals(12, iowa.getSpeed(), 0);
		assertEquals("Make Speed 12 knots", toast());

		LatLng moved = new LatLng(40.48, -74.12);
		button(7);
		player.tap(moved);
		assertTrue(near(moved, iowa.getPos()));
		assertTrue(near(moved, iowa.getOverlay().getPosition()));

		button(8);
		assertEquals("USS Iowa", text(R.id.txtShipName));
		player.press(R.id.btnClose);

		button(9);
		taps(W1, W2);
		button(9);
		assertEquals("Done Adding WayPoints", toast());
		// The route starts at the moved position because waypoint 0 follows the ship.
		assertRoute(iowa, moved, W1, W2);
		button(10);
		assertRoute(iowa, moved, W1);

		button(11);
		taps(new LatLng(40.45, -74.0), new LatLng(40.55, -74.0));
		// 0.1° of latitude is about 11.1 km, shown as 11.
		assertEquals("Distance: 11 km", toast());
	}

	@Test
	public void shipButtonWithoutAShipAsksForOne() {
		edit("New Scenario");
		button(6);
		assertEquals("Add Ship First!", toast());
		assertEquals(Utilities.ACTION.None, player.act.action);
	}

	@Test
	public void j11ExclusionZones() {
		Scenario scn = edit("Sandy Hook");
		button(12);
		taps(new LatLng(40.45, -74.20), new LatLng(40.45, -74.15));
		button(13);
		assertEquals("Need at least 3 points to make an exclusion zone!", toast());
		assertTrue(scn.getExclusionZones().isEmpty());
		assertTrue(map.getPolygons().isEmpty());

		// The two earlier taps are kept after the rejected close, so one more tap makes three
		// corners.
		player.tap(new LatLng(40.42, -74.17));
		button(13);
		assertEquals("Exclusion Zone Added", toast());
		assertEquals(1, scn.getExclusionZones().size());
		Polygon zone = map.getPolygons().get(0);
		assertTrue(zone.isVisible());
		assertEquals(3, zone.getPoints().size());
		assertTrue(near(new LatLng(40.45, -74.20), zone.getPoints().get(0)));

		menu(OPEN_SEA, "Remove last Excl Zone");
		assertTrue(scn.getExclusionZones().isEmpty());
		// Removing the zone hides the polygon, so its visibility is checked rather than the map's
		// polygon list.
		assertFalse(zone.isVisible());
	}

	@Test
	public void j12EditorMenus() {
		Scenario scn = edit("Sandy Hook");
		player.longPress(OPEN_SEA);
		assertEquals("Scenario Menu", menuTitle());
		assertEquals(Arrays.asList("Change Title..", "Change Description..", "Visibility..", "God Mode..", "Save As..",
				"Delete", "Remove last Excl Zone", "Map: Normal", "Map: Satellite", "Map: Hybrid"), menuItems());
		player.chooseMenuItem("Change Title..");
		player.typeAndOk("Harbor Fight");
		menu(OPEN_SEA, "Change Description..");
		player.typeAndOk("Night action");
		menu(OPEN_SEA, "Visibility..");
		player.typeAndOk("25");
		menu(OPEN_SEA, "God Mode..");
		assertEquals("God Mode: Active !", text(R.id.txtMessage));
		player.press(R.id.btnNegative);
		menu(OPEN_SEA, "Map: Satellite");
		assertEquals("Harbor Fight", scn.getName());
		assertEquals("Night action", scn.desc);
		assertEquals(25, scn.kmVisibility);
		assertTrue(scn.godMode);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, scn.mapType);

		// Deleting a side's flagship passes the role to the first ship left.
		Ship yamato = scn.getEnemyShips().get(0);
		player.longPress(YAMATO);
		assertEquals("Yamato Menu", menuTitle());
		assertEquals(Arrays.asList("Add WayPoints", "Clear WayPoints", "Set Speed..", "Set Bearing", "Set Orders",
				"Set as Flagship", "Delete Ship"), menuItems());
		player.chooseMenuItem("Delete Ship");
		assertEquals(Arrays.asList("Takao", "Akizuki"), names(scn.getEnemyShips()));
		assertTrue(scn.getEnemyShips().get(0).isFlagShip());
		assertFalse(map.getGroundOverlays().contains(yamato.getOverlay()));

		Ship iowa = scn.getFriendlyShips().get(0);
		menu(IOWA, "Add WayPoints");
		taps(W1, W2);
		button(9);
		player.longPress(IOWA); // waypoint 0 lies under the ship
		assertEquals("USS Iowa Menu", menuTitle());
		// Closes the menu without choosing an item, so the next long press opens a new one.
		player.dialog().dismiss();
		player.longPress(W2);
		assertEquals("USS Iowa WayPoint Menu", menuTitle());
		// Insert WayPoint Before waits for the next tap, which puts W3 ahead of W2.
		player.chooseMenuItem("Insert WayPoint Before");
		player.tap(W3);
		assertRoute(iowa, IOWA, W1, W3, W2);
		menu(W1, "Remove WayPoint");
		assertRoute(iowa, IOWA, W3, W2);
		menu(W3, "Clear All WayPoints");
		assertRoute(iowa);
	}

	@Test
	public void j13SaveSaveAsAndDelete() throws Exception {
		Scenario scn = edit("New Scenario");
		button(0);
		player.addShip(ShipClass.NATIONALITY.UK, ShipClass.CLASS_TYPE.BATTLESHIP, Ship.ShipType.NELSON, "HMS Rodney", IOWA);
		menu(OPEN_SEA, "Change Title..");
		// An empty title is saved as "Saved Scenario", which is also the name of the file below.
		player.typeAndOk("");
		back(R.id.btnPositive);
		Scenario saved = player.act.db.getScenario(scn.id);
		assertEquals("Saved Scenario", saved.getName());
		assertEquals(Arrays.asList("HMS Rodney"), names(saved.getFriendlyShips()));
		File file = new File(Environment.getExternalStorageDirectory(), "fleetcommander/Saved Scenario.scn");
		assertEquals(scn.id, ((Scenario) Serializer.deserializeObject(Files.readAllBytes(file.toPath()))).id);
		player.welcome();

		String hookId = edit("Sandy Hook").id;
		menu(OPEN_SEA, "Save As..");
		player.typeAndOk("Sandy Hook 2");
		player.passTime(200);
		Scenario copy = player.act.currentScenario;
		assertFalse(hookId.equals(copy.id));
		assertEquals("Sandy Hook 2", player.act.db.getScenario(copy.id).getName());
		assertEquals("Sandy Hook", player.act.db.getScenario(hookId).getName());
		// Three scenarios: Sandy Hook, Saved Scenario and Sandy Hook 2; after the delete, two are
		// left.
		assertEquals(3, player.act.db.getAllScenarios().size());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "fleetcommander/Sandy Hook 2.scn").exists());
		player.welcome();

		edit("Sandy Hook 2");
		menu(OPEN_SEA, "Delete");
		player.press(R.id.btnPositive);
		player.passTime(200);
		assertNull(player.act.db.getScenario(copy.id));
		assertEquals(2, player.act.db.getAllScenarios().size());
		// Deleting a scenario also leaves the editor for the welcome view.
		assertEquals(MainActivity.VIEW.WELCOME, player.act.curFrag);
	}

	@Test
	public void backNoLeavesUnsavedAndCancelStays() {
		Scenario scn = edit("New Scenario");
		back(R.id.btnCancel);
		assertEquals(MainActivity.VIEW.EDIT, player.act.curFrag);
		back(R.id.btnNegative);
		assertEquals(MainActivity.VIEW.WELCOME, player.act.curFrag);
		assertNull(player.act.db.getScenario(scn.id));
	}
}
