/*
 * Drives the play screen the way a player does, through Player's taps, long presses, button
 * presses and menu choices, and then checks what the activity, its map and its dialogs show. Each
 * test starts from play(), which goes to the welcome dialog, picks the shipped Sandy Hook scenario
 * and lets a second of looper time pass. menu opens the scenario menu with a long press on open
 * water. Ships are looked up by name in the current scenario, and tap points are derived from
 * their positions, so the tests follow wherever the scenario places them.
 */
package ralravan.fleetcommander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ralravan.fleetcommander.data.Scenario;
import ralravan.fleetcommander.data.Ship;
import ralravan.fleetcommander.data.ShipClass;

import java.util.List;

/** J3 Play a scenario, J6 Play taps and menu, J7 Leave play: the play screen as the player uses it. */
@RunWith(RobolectricTestRunner.class)
public class PlayScreenJobsTest {

	@Test
	public void playingSandyHookShowsShipsAndSelectsFirstFriendly() {
		Player player = play();
		assertEquals("Scenario: Sandy Hook", player.act.getTitle().toString());
		assertTrue(text(player, R.id.txtLine1).startsWith("USS Iowa (flag)"));
		assertEquals("Speed: 20kts\t\tTarget: 20kts", text(player, R.id.txtLine3));
		// The whole map holds six markers once Sandy Hook is loaded.
		assertEquals(6, player.mapView().getMap().getMarkers().size());
		LatLng camera = player.mapView().getMap().getCameraPosition().target;
		// The camera centres on the flagship, to within 0.01 degrees of latitude.
		assertEquals(friendly(player, "USS Iowa").getPos().latitude, camera.latitude, 0.01);
		// An empty list means no alert with a message, such as an error report, has been shown so
		// far.
		assertEquals(List.of(), player.alerts());
	}

	@Test
	public void scenarioWithoutFriendlyShipsIsRefused() {
		Player player = Player.toWelcome();
		player.press(R.id.btnEdit);
		player.pickScenario("New Scenario");
		// btnEdit0 + 1 is button 1, which opens the ship picker that addShip works in.
		player.pressOnScreen(R.id.btnEdit0 + 1);
		LatLng at = player.mapView().getMap().getCameraPosition().target;
		// The only ship added is the Japanese Yamato, so the saved scenario has no friendly ship.
		player.addShip(ShipClass.NATIONALITY.JAPAN, ShipClass.CLASS_TYPE.BATTLESHIP, Ship.ShipType.YAMATO, "Yamato", at);
		player.act.onBackPressed();
		// The edited scenario is saved, because the test finds it in the Play list afterwards.
		player.press(R.id.btnPositive);
		// welcome() recreates the welcome surface and waits until Play is enabled again before
		// pressing it.
		player.welcome();
		player.press(R.id.btnPlay);
		player.pickScenario("New Scenario");
		// alerts() joins the dialog title and message with ": ".
		assertTrue(player.alerts().contains("Fleet Commander: Unfinished Scenario:  No Friendly Ships"));
		assertTrue(player.act.isFinishing());
	}

	@Test
	public void tapNearShipSelectsIt() {
		Player player = play();
		// 0.003 degrees north is about 0.33 km, still close enough to select Baltimore.
		player.tap(offset(friendly(player, "USS Baltimore").getPos(), 0.003));
		assertEquals("Active Ship: USS Baltimore", text(player, R.id.txtStatus));
		assertTrue(text(player, R.id.txtLine1).startsWith("USS Baltimore"));
		// 0.01 degrees, about 1.1 km, is too far from Fletcher, so the active ship stays
		// Baltimore.
		player.tap(offset(friendly(player, "USS Fletcher").getPos(), 0.01));
		assertEquals("Active Ship: USS Baltimore", text(player, R.id.txtStatus));
	}

	@Test
	public void tapOnAShipsMarkerShowsItsInfoWindow() {
		Player player = play();
		for (int i = 0; i < 3; i++) {
			player.pressOnScreen(R.id.button0 + 5); // zoom out to 12, where ships show as markers
		}
		// One loop turn after 20 ms of wall time, so the zoomed-out markers are refreshed.
		player.play(1, 20);
		Ship baltimore = friendly(player, "USS Baltimore");
		assertTrue(baltimore.shipMarker.isVisible());
		// Tapping right on the marker opens its info window inside the map view.
		player.tap(baltimore.getPos());
		assertEquals("Active Ship: USS Baltimore", text(player, R.id.txtStatus));
		assertEquals("USS Baltimore", ((TextView) player.mapView().findViewById(R.id.txtShipName)).getText().toString());
		assertTrue(text(player, R.id.txtSnippet).matches("Speed: \\d+ knots"));
		assertTrue(text(player, R.id.txtSnippet2).matches("Course: \\d+\u00b0"));
		// A tap on open water closes the info window but keeps the selection.
		player.tap(new LatLng(40.56, -74.05));
		assertNull(player.mapView().findViewById(R.id.txtShipName));
		assertEquals("Active Ship: USS Baltimore", text(player, R.id.txtStatus));
	}

	@Test
	public void scenarioMenuChangesTitleDescriptionAndVisibility() {
		Player player = play();
		menu(player, "Change Title..");
		assertEquals("Sandy Hook", field(player));
		player.typeAndOk("Night Action");
		menu(player, "Change Description..");
		player.typeAndOk("At dusk");
		menu(player, "Change Visibility..");
		// The visibility dialog is prefilled with the current value, 40.
		assertEquals("40", field(player));
		player.typeAndOk("12");
		Scenario scn = player.act.currentScenario;
		assertEquals("Night Action", scn.getName());
		assertEquals("At dusk", scn.desc);
		// The typed text "12" is stored as the number 12.
		assertEquals(12, scn.kmVisibility);
	}

	@Test
	public void scenarioMenuTogglesGodModeSoundAndMapType() {
		Player player = play();
		LatLng yamato = enemy(player, "Yamato").getPos();
		player.tap(yamato);
		// Without god mode, tapping an enemy ship does not select it.
		assertFalse(text(player, R.id.txtStatus).contains("Yamato"));
		menu(player, "Set God Mode..");
		assertEquals("God Mode: Active !", message(player));
		player.press(R.id.btnNegative);
		player.tap(yamato);
		assertEquals("Active Ship: Yamato", text(player, R.id.txtStatus));
		menu(player, "Toggle Sound");
		assertEquals("Sound Off", message(player));
		assertFalse(player.act.sounds);
		menu(player, "Toggle Sound");
		assertEquals("Sound On", message(player));
		assertTrue(player.act.sounds);
		// The map is fetched once, and each menu choice changes the type of that same map.
		GoogleMap map = player.mapView().getMap();
		menu(player, "Map: Satellite");
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		menu(player, "Map: Hybrid");
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
		menu(player, "Map: Normal");
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
	}

	@Test
	public void backThenYesSavesGameInProgressAndReturnsToWelcome() {
		Player player = play();
		String id = player.act.currentScenario.id;
		player.act.onBackPressed();
		assertEquals("Save Game for Later ?", message(player));
		player.press(R.id.btnPositive);
		player.welcome();
		// The saved game is stored under the scenario id with "**" appended.
		Scenario saved = player.act.db.getScenario(id + "**");
		assertEquals("Sandy Hook", saved.getName());
		assertTrue(saved.desc.startsWith("Scenario In-Progress:- Saved on: "));
		// Two scenarios: the shipped one plus the saved copy.
		assertEquals(2, player.act.db.getScenarioCount());
	}

	@Test
	public void backThenCancelStaysAndNoLeavesWithoutSaving() {
		Player player = play();
		player.act.onBackPressed();
		player.press(R.id.btnCancel);
		// Taps still select ships after Cancel, so play carries on; 0.001 degrees is about 0.11
		// km.
		player.tap(offset(friendly(player, "USS Fletcher").getPos(), 0.001));
		assertEquals("Active Ship: USS Fletcher", text(player, R.id.txtStatus));
		player.act.onBackPressed();
		player.press(R.id.btnNegative);
		player.welcome();
		// Still only the shipped scenario, so No left without saving.
		assertEquals(1, player.act.db.getScenarioCount());
	}

	@Test
	public void turningTheDeviceInPlayStartsOverOnTheWelcomeScreen() {
		Player player = play();
		player.controller.recreate();
		player.idle();
		// After recreate the controller holds a new activity, while player.act still refers to the
		// old one.
		MainActivity act = player.controller.get();
		assertEquals(MainActivity.VIEW.WELCOME, act.curFrag);
		act.onBackPressed();
		// A back press that asks to quit shows that the new activity is on the welcome screen.
		assertEquals("Quit Fleet Commander ?", message(player));
	}

	/** Starts the game and plays the shipped scenario. */
	private static Player play() {
		Player player = Player.toWelcome();
		player.press(R.id.btnPlay);
		player.pickScenario("Sandy Hook");
		// Gives the screen a second of looper time to settle after the scenario is picked.
		player.passTime(1000);
		return player;
	}

	/** Opens the scenario menu with a long press on open water and chooses the item. */
	private static void menu(Player player, String item) {
		// This point is open water in Sandy Hook; the same point closes an info window in the tap
		// test.
		player.longPress(new LatLng(40.56, -74.05));
		player.chooseMenuItem(item);
	}

	private static Ship friendly(Player player, String name) {
		return find(player.act.currentScenario.getFriendlyShips(), name);
	}

	private static Ship enemy(Player player, String name) {
		return find(player.act.currentScenario.getEnemyShips(), name);
	}

	private static Ship find(List<Ship> ships, String name) {
		for (Ship ship : ships) {
			if (ship.getName().equals(name)) return ship;
		}
		// A missing name fails the test with that name, and null is never returned.
		throw new AssertionError("no ship " + name);
	}

	/** The point north of pos by the given degrees of latitude (0.001 is about 0.11 km). */
	private static LatLng offset(LatLng pos, double degrees) {
		// Only latitude changes, so the point lies due north; 0.003 degrees is about 0.33 km.
		return new LatLng(pos.latitude + degrees, pos.longitude);
	}

	private static String text(Player player, int id) {
		// Reads a view of the activity's own screen, not of a dialog.
		return ((TextView) player.act.findViewById(id)).getText().toString();
	}

	private static String field(Player player) {
		// Reads the edit field of the latest dialog, which is where the menu's text prompts
		// appear.
		return ((EditText) player.dialog().findViewById(R.id.editText1)).getText().toString();
	}

	private static String message(Player player) {
		return ((TextView) player.dialog().findViewById(R.id.txtMessage)).getText().toString();
	}
}
