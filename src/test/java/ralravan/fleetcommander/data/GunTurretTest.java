/*
 * Drives the bow turret of an Iowa through traverse, firing arc, range limits, reload and magazine
 * use. setUp gives every turret a ground overlay, so the tests can read the overlay's bearing and
 * image after UpdateTurret and Fire. settle aims the turret and steps it until it stops. enemyAt
 * places a Yamato on bearing 60 from HOME at a given distance in km.
 */
package ralravan.fleetcommander.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ralravan.fleetcommander.R;
import ralravan.fleetcommander.Utilities;

@RunWith(RobolectricTestRunner.class)
public class GunTurretTest {
	private static final LatLng HOME = new LatLng(40.5, -74.1);
	private Ship ship;
	private GunTurret bow;

	@Before
	public void setUp() {
		GoogleMap map = new MapView(RuntimeEnvironment.getApplication(), null).getMap();
		ship = new Ship("USS Iowa", Ship.ShipType.IOWA, HOME, 0);
		ship.setVisibleToFriendly(true);
		for (GunTurret gt : ship.getGunTurrets()) {
			// Each turret gets its overlay before any UpdateTurret or Fire call, because later
			// assertions read the overlay's bearing and image.
			gt.setOverlay(map.addGroundOverlay(new GroundOverlayOptions().position(HOME, 16, 90)));
		}
		bow = ship.getGunTurrets().get(0); // "#1-16inch": 3 guns, 16 inch, 300 rounds, reload 30
	}

	/** Aims the bow turret at an absolute bearing and lets it traverse until it settles. */
	private double settle(double shipBearing, double aim) {
		bow.setTarget_bearing(aim);
		// One call with 15 moves the turret 3 degrees, as turnsTheShortWayAcrossNorth shows, so 80
		// calls allow 240 degrees, more than any half-turn.
		for (int i = 0; i < 80; i++) {
			bow.UpdateTurret(shipBearing, 15);
		}
		return bow.getBearing();
	}

	private static Ship enemyAt(double km) {
		// The enemy heads 180 and sits on bearing 60, the direction settle(0, 60) trains the
		// turret toward.
		return new Ship("Yamato", Ship.ShipType.YAMATO, Utilities.calculateNewPostionFromBearingDistance(HOME, 60, km), 180);
	}

	@Test
	public void bowTurretArcWrapsThroughZeroAndItsBlindArcSendsItHome() {
		// heading 90: relative 130 and 230 are the arc's ends, 131..229 is blind
		assertEquals(130, settle(90, 220), 0);
		// With the ship heading 90, aim 220 is relative 130, the arc's edge, where the turret
		// stops; aim 221 is relative 131, inside the blind arc, and the turret returns to relative
		// 0.
		assertEquals(0, settle(90, 221), 0);
		assertEquals(230, settle(90, 320), 0);
		assertEquals(0, settle(90, 319), 0);
		// Aim 80 is relative 350 (80 − 90 + 360). The turret's bearing is kept relative to the
		// ship, while the overlay shows the absolute 80.
		assertEquals(350, settle(90, 80), 0);
		assertEquals(80, bow.getOverlay().getBearing(), 0);
	}

	@Test
	public void turnsTheShortWayAcrossNorth() {
		bow.setBearing(350);
		bow.setTarget_bearing(10);
		bow.UpdateTurret(0, 15);
		// From 350 toward 10, the turret steps up to 353 through north, a 20-degree swing, rather
		// than 340 degrees the other way.
		assertEquals(353, bow.getBearing(), 1e-9);
		assertEquals(10, settle(0, 10), 0);
		bow.setTarget_bearing(350);
		bow.UpdateTurret(0, 15);
		// Aiming back at 350 from 10 moves it down to 7, again the short way across north.
		assertEquals(7, bow.getBearing(), 1e-9);
	}

	@Test
	public void aTargetAcrossNorthIsInRangeOnceTrainedOnIt() {
		Ship target = new Ship("Yamato", Ship.ShipType.YAMATO, Utilities.calculateNewPostionFromBearingDistance(HOME, 0.2, 20), 180);
		// The relative aim is 0.2 − 350.5 + 360 = 9.7, so the turret's absolute bearing 360.2
		// wraps to 0.2; isInRange must match bearings on either side of north.
		settle(350.5, 0.2);
		assertTrue(bow.isInRange(target));
	}

	@Test
	public void engageDistanceOrdersLimitTheRange() {
		Ship target = enemyAt(35); // 16 inch: 38 km at EXTREME, 30 LONG, 22 MEDIUM, 15 SHORT
		Orders orders = ship.getShipOrders();
		orders.setEngageDistance(Orders.ENGAGE_DISTANCE.EXTREME);
		bow.setTarget_bearing(60);
		// A target bearing that is set but not yet reached is not enough; the turret must be
		// trained on the target.
		assertFalse("not yet trained on it", bow.isInRange(target));
		settle(0, 60);
		assertTrue(bow.isInRange(target));
		orders.setEngageDistance(Orders.ENGAGE_DISTANCE.LONG);
		// 35 km is within EXTREME's 38 km but beyond LONG's 30 km.
		assertFalse(bow.isInRange(target));

		target = enemyAt(20);
		orders.setEngageDistance(Orders.ENGAGE_DISTANCE.MEDIUM);
		assertTrue(bow.isInRange(target));
		orders.setEngageDistance(Orders.ENGAGE_DISTANCE.SHORT);
		// 20 km is within MEDIUM's 22 km but beyond SHORT's 15 km.
		assertFalse(bow.isInRange(target));

		orders.setEngageDistance(Orders.ENGAGE_DISTANCE.EXTREME);
		assertFalse(bow.isInRange(enemyAt(39)));
		target.setDamage(target.getMaxDamage());
		// Full damage removes a target from range even though 20 km is within EXTREME.
		assertFalse("sinking", bow.isInRange(target));
	}

	@Test
	public void fireSendsOneShellPerGunAndWaitsForTheReload() {
		Ship target = enemyAt(20);
		ship.gunneryTarget = target;
		settle(0, 60);
		bow.UpdateTime(30000);
		// After exactly 30000 ms the turret is not ready, and one more millisecond makes it ready,
		// so the reload of 30 needs more than 30000 ms.
		assertFalse(bow.isReadyToFire(target));
		bow.UpdateTime(1);
		assertTrue(bow.isReadyToFire(target));

		bow.Fire();
		assertEquals("#1-16inch Turret: Firing salvo at Yamato bearing 60\u00B0 range 20000m",
				ship.shipLog.get(ship.shipLog.size() - 1).getMessage());
		// Three guns give three shells on the target, and rounds fall from 300 to 297, one per
		// gun.
		assertEquals(3, target.shellsTargetedOn.size());
		assertEquals(297, bow.getRoundsAvailable());
		assertEquals(R.drawable.turret_3_fire, bow.getOverlay().getImage().getResourceId());

		assertFalse(bow.isReadyToFire(target));
		bow.UpdateTime(30000);
		// Firing restarts the reload, so the same 30000 ms + 1 ms pattern holds again.
		assertFalse(bow.isReadyToFire(target));
		bow.UpdateTime(1);
		assertTrue(bow.isReadyToFire(target));
	}

	@Test
	public void anEmptyMagazineStopsTheFiring() {
		Ship target = enemyAt(20);
		ship.gunneryTarget = target;
		settle(0, 60);
		int salvos = 0;
		// Each pass adds 30001 ms, just past the reload, so the turret fires whenever it has
		// rounds: 300 rounds ÷ 3 per salvo = 100 salvos, and the last 20 passes fire nothing.
		for (int i = 0; i < 120; i++) {
			bow.UpdateTime(30001);
			if (bow.isReadyToFire(target)) {
				bow.Fire();
				salvos++;
			}
		}
		assertEquals(100, salvos);
		assertEquals(0, bow.getRoundsAvailable());
	}
}
