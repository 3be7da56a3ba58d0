/*
 * Robolectric tests drive the whole app through Player, the same way a user would, and check the
 * battle as it runs. One test plays the shipped Sandy Hook scenario. The others build small
 * scenarios in the editor with editNew, addShip and zone, save them and play them with
 * saveAndPlay. Each run then checks ship logs, toasts, map overlays and the alerts that were
 * raised. Every test builds a new Player, so no state carries over from one test to the next.
 */
package ralravan.fleetcommander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;

import ralravan.fleetcommander.data.GunTurret;
import ralravan.fleetcommander.data.LogEntry;
import ralravan.fleetcommander.data.Ship;
import ralravan.fleetcommander.data.Ship.ShipType;
import ralravan.fleetcommander.data.ShipClass.CLASS_TYPE;
import ralravan.fleetcommander.data.ShipClass.NATIONALITY;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J4: the battle as time passes on the map. */
@RunWith(RobolectricTestRunner.class)
public class BattleJobTest {

	/**
	 * Indexed by the engagement-distance id of a ship's orders; it scales a turret's maximum range
	 * to the reach that salvo ranges are checked against.
	 */
	private static final double[] ORDERS_SCALE = {1, .8, .6, .4}; // EXTREME, LONG, MEDIUM, SHORT

	/**
	 * The prompt shown on leaving the editor, so every test that goes through saveAndPlay expects
	 * it first among the alerts.
	 */
	private static final String SAVE = "Quit Editing: Save Scenario ?";

	/**
	 * Set again in each test, either directly or through editNew.
	 */
	private Player player;

	/**
	 * Plays Sandy Hook at x16 for 100 steps and checks, on every step, that each new salvo was
	 * fired within its turret's reach. At the end it checks sightings, formation orders, the
	 * torpedo run, damage, and that no alert was raised.
	 */
	@Test
	public void sandyHookBattle() {
		player = Player.toWelcome();
		player.press(R.id.btnPlay);
		player.pickScenario("Sandy Hook");
		x16();
		List<Ship> ships = ships();
		Map<Ship, Integer> read = new HashMap<>();
		int salvos = 0;
		boolean landed = false;
		for (int turn = 0; turn < 100; turn++) {
			// Reach is computed before each step, from the orders as they stand at that moment;
			// the long cast truncates it. For example, a maximum range of 23 at MEDIUM gives 23 *
			// .6 = 13.8, which becomes 13, so a logged range above 13 * 1020 = 13260 fails.
			Map<GunTurret, Long> reach = new HashMap<>();
			for (Ship s : ships) {
				for (GunTurret gt : s.getGunTurrets()) {
					reach.put(gt, (long) (gt.getMaxRange() * ORDERS_SCALE[s.getShipOrders().getEngageDistance().getId()]));
				}
			}
			player.play(1, 63);
			for (Ship s : ships) {
				// The read map holds how many entries of each ship's log were already checked,
				// starting at 0, so each step checks only the new ones.
				for (LogEntry e : s.shipLog.subList(read.getOrDefault(s, 0), s.shipLog.size())) {
					String m = e.getMessage();
					int at = m.indexOf(" Turret: Firing salvo at ");
					if (at < 0) continue;
					salvos++;
					// The number lies between the last " range " (7 characters including both
					// spaces) and the one trailing character, which is dropped.
					long range = Long.parseLong(m.substring(m.lastIndexOf(" range ") + 7, m.length() - 1));
					// the shells lead a moving target by 3/4 of its run during their flight, under 2% of the range
					assertTrue(s.getName() + ": " + m, range <= reach.get(turret(s, m.substring(0, at))) * 1020);
				}
				read.put(s, s.shipLog.size());
			}
			// Checked on every step rather than only at the end, so a hit or splash seen on any
			// step counts.
			landed |= !overlays(R.drawable.hit, R.drawable.splash_1, R.drawable.splash_2, R.drawable.splash_3).isEmpty();
		}
		assertEquals("Time acceleration (x16)", ((TextView) player.act.findViewById(R.id.txtStatus)).getText().toString());
		// ships() lists the friendly ships first and then the enemy ones, in the scenario's own
		// order, which these indexes rely on.
		Ship iowa = ships.get(0), baltimore = ships.get(1), fletcher = ships.get(2), yamato = ships.get(3), takao = ships.get(4);
		assertTrue(logged(iowa, "Yamato sighted!"));
		assertTrue(ShadowToast.showedToast("USS Iowa reports: Yamato sighted!"));
		assertTrue(logged(yamato, "USS Iowa sighted!"));
		assertTrue(logged(iowa, "Turret: Firing salvo at Yamato"));
		assertTrue(logged(yamato, "Turret: Firing salvo at USS Iowa"));
		assertTrue(salvos + " salvos, shells landed: " + landed, salvos > 0 && landed);
		assertTrue(logged(baltimore, "Matching course of Flagship at 56\u00b0"));
		assertTrue(logged(fletcher, "Matching course of Flagship at 56\u00b0"));
		assertTrue(logged(takao, "Starting torpedo run at USS Iowa"));
		for (Ship s : ships) {
			checkDamage(s);
		}
		assertEquals(Collections.emptyList(), player.alerts());
	}

	@Test
	public void collisionExclusionZoneAndVictory() {
		LatLng at = editNew();
		// Editor button 0 adds a friendly ship and button 1 adds an enemy ship.
		player.pressOnScreen(R.id.btnEdit0);
		player.addShip(NATIONALITY.UNITED_STATES, CLASS_TYPE.BATTLESHIP, ShipType.IOWA, "USS Iowa", at);
		player.pressOnScreen(R.id.btnEdit0 + 1); // dead ahead, under the Iowa's bow
		player.addShip(NATIONALITY.JAPAN, CLASS_TYPE.DESTROYER, ShipType.AKIZUKI, "Akizuki", away(at, 180, .1));
		zone(away(at, 180, 5)); // 5 km ahead
		saveAndPlay();
		player.play(3, 20);
		Ship iowa = ships().get(0), akizuki = ships().get(1);
		// Recorded after the collision; the later equality check shows that the sinking ship no
		// longer moves.
		LatLng wreck = akizuki.getPos();
		player.play(2, 20);
		assertTrue(logged(iowa, "Collision with Akizuki, heavy damage"));
		assertTrue(logged(akizuki, "Collision with USS Iowa, heavy damage"));
		assertTrue(akizuki.isSinking());
		assertTrue(ShadowToast.showedToast("Akizuki: On Fire and Sinking"));
		assertEquals(wreck, akizuki.getPos());
		checkDamage(iowa);
		checkDamage(akizuki);
		assertTrue(iowa.getMaxSpeed() < 33);
		assertTrue(logged(iowa, "Changing course to 190\u00b0 to avoid exclusion zone"));
		// The save prompt comes first, from leaving the editor, and the victory alert follows once
		// the only enemy has sunk.
		assertEquals(List.of(SAVE, "Fleet Commander Alert: Congratulations!  All Enemy Ships have been Sunk"), player.alerts());
		assertTrue(player.act.currentScenario.godMode);
	}

	@Test
	public void shipInAZoneHoldsOnlyItself() {
		LatLng at = editNew();
		player.pressOnScreen(R.id.btnEdit0);
		player.addShip(NATIONALITY.UNITED_STATES, CLASS_TYPE.BATTLESHIP, ShipType.IOWA, "USS Iowa", at);
		player.pressOnScreen(R.id.btnEdit0);
		// 3 km west lies well outside the zone, whose corners are 0.7 km from the Iowa.
		player.addShip(NATIONALITY.UNITED_STATES, CLASS_TYPE.HEAVY_CRUISER, ShipType.BALTIMORE, "USS Baltimore", away(at, 270, 3));
		player.pressOnScreen(R.id.btnEdit0 + 1);
		player.addShip(NATIONALITY.JAPAN, CLASS_TYPE.BATTLESHIP, ShipType.YAMATO, "Yamato", away(at, 0, 10));
		zone(at); // around the Iowa
		saveAndPlay();
		player.play(3, 20);
		Ship iowa = ships().get(0), baltimore = ships().get(1), yamato = ships().get(2);
		assertEquals(0, iowa.getSpeed(), 0); // stopped in the zone
		assertEquals(0, iowa.getTarget_Speed());
		assertTrue(logged(iowa, "Yamato sighted!"));
		assertSame("the Baltimore, outside the zone, still fights", yamato, baltimore.gunneryTarget);
		assertEquals(List.of(SAVE), player.alerts());
	}

	@Test
	public void playerTorpedoRunHitsTheTarget() {
		LatLng at = editNew();
		player.pressOnScreen(R.id.btnEdit0);
		player.addShip(NATIONALITY.UNITED_STATES, CLASS_TYPE.DESTROYER, ShipType.FLETCHER, "USS Fletcher", at);
		player.pressOnScreen(R.id.btnEdit0 + 1);
		player.addShip(NATIONALITY.JAPAN, CLASS_TYPE.BATTLESHIP, ShipType.YAMATO, "Yamato", away(at, 0, 2));
		saveAndPlay();
		Ship fletcher = ships().get(0), yamato = ships().get(1);
		// Play button 9 orders a torpedo run for the active ship, which is the Fletcher because it
		// is the only friendly ship.
		player.pressOnScreen(R.id.button9);
		x16();
		player.play(2, 63);
		assertTrue(logged(fletcher, "Starting torpedo run at Yamato"));
		assertTrue(logged(fletcher, "Mnt #1: Torpedoes away"));
		assertTrue(ShadowToast.showedToast("USS Fletcher: Mnt #1 -Torpedoes away!"));
		long torpedoes = torpedoes();
		assertTrue(torpedoes + " torpedoes", torpedoes >= 5);
		// Stops as soon as the hit is logged; the cap of 120 steps makes the test end even if no
		// hit comes.
		for (int turn = 0; turn < 120 && !logged(yamato, "Hit by Torpedo!"); turn++) {
			player.play(1, 63);
		}
		assertTrue(logged(yamato, "Hit by Torpedo!"));
		checkDamage(yamato);
		checkDamage(fletcher);
		// the Yamato's guns may sink the Fletcher and end the game, but no error is reported
		assertTrue(player.alerts().toString(), player.alerts().stream().allMatch(a -> a.equals(SAVE) || a.startsWith("Fleet Commander Alert: ")));
	}

	@Test
	public void enemyTorpedoRunFiresItsTorpedoes() {
		LatLng at = editNew();
		player.pressOnScreen(R.id.btnEdit0);
		player.addShip(NATIONALITY.UNITED_STATES, CLASS_TYPE.BATTLESHIP, ShipType.IOWA, "USS Iowa", at);
		player.pressOnScreen(R.id.btnEdit0 + 1);
		player.addShip(NATIONALITY.JAPAN, CLASS_TYPE.HEAVY_CRUISER, ShipType.TAKAO, "Takao", away(at, 0, 5));
		saveAndPlay();
		Ship takao = ships().get(1);
		x16();
		// Capped at 60 steps, and stops once any mount of the Takao logs its torpedoes.
		for (int turn = 0; turn < 60 && !logged(takao, "Torpedoes away"); turn++) {
			player.play(1, 63);
		}
		assertTrue(logged(takao, "Mnt #1: Torpedoes away"));
		assertTrue(ShadowToast.showedToast("Takao: Mnt #1 -Torpedoes away!"));
		assertTrue(torpedoes() > 0); // the Iowa has no tubes
	}

	@Test
	public void outmatchedShipFightsOnWhenTheEnemyHasNoFlagship() {
		LatLng at = editNew();
		player.pressOnScreen(R.id.btnEdit0);
		player.addShip(NATIONALITY.UNITED_STATES, CLASS_TYPE.DESTROYER, ShipType.FLETCHER, "USS Fletcher", at);
		player.pressOnScreen(R.id.btnEdit0 + 4);
		// Editor button 4 opens the orders dialog of the selected ship.
		player.dialog().findViewById(R.id.chkOnlyWithAdvantage).performClick();
		player.press(R.id.btnClose);
		player.pressOnScreen(R.id.btnEdit0 + 1);
		player.addShip(NATIONALITY.JAPAN, CLASS_TYPE.BATTLESHIP, ShipType.YAMATO, "Yamato", away(at, 0, 15));
		player.act.currentScenario.getEnemyShips().get(0).setFlagShip(false); // a scenario made without one
		saveAndPlay();
		player.play(3, 20);
		assertTrue(logged(ships().get(0), "Yamato sighted!"));
		assertEquals(List.of(SAVE), player.alerts());
	}

	/** Speed lost to damage; a sinking ship is stopped, shows its sunk image and has lost its guns. */
	private static void checkDamage(Ship s) {
		if (s.isSinking()) {
			assertEquals(0, s.getSpeed(), 0);
			assertEquals(s.sunkimageId, s.getOverlay().getImage().getResourceId());
			assertTrue(logged(s, "Ship on fire and sinking"));
			for (GunTurret gt : s.getGunTurrets()) {
				assertNotEquals(0, gt.status);
			}
		} else {
			// The expected maximum speed is the original speed minus the damage fraction of it,
			// cast to int; damage equal to maxDamage leaves 0.
			int speed = s.getOrig_maxSpeed();
			assertEquals(s.getName(), speed - (int) (s.getDamage() / s.getMaxDamage() * speed), s.getMaxSpeed());
		}
	}

	private static boolean logged(Ship s, String text) {
		// Matches a substring anywhere in the log, so one entry from any mount is enough.
		for (LogEntry e : s.shipLog) {
			if (e.getMessage().contains(text)) return true;
		}
		return false;
	}

	private static GunTurret turret(Ship s, String name) {
		for (GunTurret gt : s.getGunTurrets()) {
			if (gt.getName().equals(name)) return gt;
		}
		// A turret name that is not found fails with a message, instead of reaching reach.get with
		// null.
		throw new AssertionError(s.getName() + " has no turret " + name);
	}

	private List<Ship> ships() {
		// Builds a new list on each call from the current scenario: the friendly ships first, then
		// the enemy ones.
		List<Ship> list = new ArrayList<>(player.act.currentScenario.getFriendlyShips());
		list.addAll(player.act.currentScenario.getEnemyShips());
		return list;
	}

	private List<GroundOverlay> overlays(int... images) {
		List<GroundOverlay> list = new ArrayList<>();
		// Each overlay is compared with every given image id, so every overlay whose id matches
		// one of them is collected.
		for (GroundOverlay o : player.mapView().getMap().getGroundOverlays()) {
			for (int image : images) {
				if (o.getImage().getResourceId() == image) list.add(o);
			}
		}
		return list;
	}

	/** Torpedoes running on the map: a torpedo's wake is 5 m wide. */
	private long torpedoes() {
		// The 5 m width tells torpedo wakes apart from the other overlays that use the wake image.
		return overlays(R.drawable.wake).stream().filter(o -> o.getWidth() == 5).count();
	}

	private void x16() {
		// Each press of play button 1 doubles the time acceleration from real time up to x16; a
		// fifth press would go back to real time.
		for (int i = 0; i < 4; i++) {
			player.pressOnScreen(R.id.button0 + 1);
		}
	}

	/** In the editor, makes an exclusion zone 1 km across around centre. */
	private void zone(LatLng centre) {
		// Editor button 12 starts a zone and button 13 closes it. Corners 0.7 km away on the
		// diagonals make a square with a side of 0.7 * √2 ≈ 1 km.
		player.pressOnScreen(R.id.btnEdit0 + 12);
		for (int b = 45; b < 360; b += 90) {
			player.tap(away(centre, b, .7));
		}
		player.pressOnScreen(R.id.btnEdit0 + 13);
	}

	/** Opens a new scenario in the editor; returns the map's centre. */
	private LatLng editNew() {
		// Builds a new Player here, so every test that uses editNew starts fresh.
		player = Player.toWelcome();
		player.press(R.id.btnEdit);
		player.pickScenario("New Scenario");
		// Ships are placed relative to this camera target, so the test scenarios do not depend on
		// fixed coordinates.
		return player.mapView().getMap().getCameraPosition().target;
	}

	/** Saves the edited scenario (Back, Yes) and plays it. */
	private void saveAndPlay() {
		// Back opens the save prompt, and the positive button saves the scenario.
		player.act.onBackPressed();
		player.press(R.id.btnPositive);
		player.welcome();
		player.press(R.id.btnPlay);
		// In the play list no extra "New Scenario" row is added, so this name picks the scenario
		// that was just saved.
		player.pickScenario("New Scenario");
	}

	private static LatLng away(LatLng from, double bearing, double km) {
		return Utilities.calculateNewPostionFromBearingDistance(from, bearing, km);
	}
}
