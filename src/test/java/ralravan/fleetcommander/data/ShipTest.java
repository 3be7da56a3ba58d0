/*
 * Checks several Ship behaviours: speed loss and log entries from damage, flag transfer and the
 * sinking threshold, and danger value falling with damage. It also covers torpedo firing with the
 * turn away after the last mount, turning across north, and bow and stern geometry. Tests that
 * need a running game play Sandy Hook through Player and use the MapFragment it shows; the others
 * build ships directly.
 */
package ralravan.fleetcommander.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ralravan.fleetcommander.MapFragment;
import ralravan.fleetcommander.Player;
import ralravan.fleetcommander.R;
import ralravan.fleetcommander.Utilities;
import ralravan.fleetcommander.utils.SphericalUtil;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShipTest {
	private static final LatLng HOME = new LatLng(40.5, -74.1);

	@Test
	public void damageCutsMaxSpeedFromTheClassSpeed() {
		Ship ship = new Ship("USS Iowa", Ship.ShipType.IOWA, HOME, 0); // 33 knots, maxDamage 120, target 20
		// ApplyDamage accepts a null fragment here.
		ship.ApplyDamage(null, 30);
		// 30 of 120 damage leaves three quarters: 33 × 0.75 = 24.75 gives 25; at 60 damage, 33 ×
		// 0.5 = 16.5 gives 17.
		assertEquals(25, ship.getMaxSpeed());
		// The target speed of 20 is still under the new maximum of 25, so it is kept and nothing
		// is logged.
		assertEquals(20, ship.getTarget_Speed());
		assertTrue(ship.shipLog.isEmpty());
		ship.ApplyDamage(null, 30);
		assertEquals(17, ship.getMaxSpeed());
		// Once the maximum drops to 17, the target speed is capped to it and the cut is logged.
		assertEquals(17, ship.getTarget_Speed());
		assertEquals("Speed reduced to 17 due to ship damage", ship.shipLog.get(0).getMessage());
	}

	@Test
	public void flagPassesAtThreeQuartersAndTheShipSinksOnceAtNineTenths() {
		Player player = Player.toWelcome();
		MapFragment frag = playSandyHook(player);
		List<Ship> friends = player.act.currentScenario.getFriendlyShips();
		Ship iowa = friends.get(0);
		assertEquals("USS Iowa", iowa.getName());
		assertTrue(iowa.isFlagShip());

		// 0.76 of maxDamage is just over three quarters, enough to pass the flag.
		iowa.ApplyDamage(frag, 0.76 * iowa.getMaxDamage());
		Ship newFlag = null;
		for (Ship s : friends) {
			// The new flagship is found by scanning the friendly list, since the test does not fix
			// which ship takes the flag.
			if (s.isFlagShip()) newFlag = s;
		}
		assertNotNull(newFlag);
		assertEquals("Damage too severe, transferring Flag to " + newFlag.getName(), last(iowa));
		assertEquals("Assuming Flag of the Fleet", last(newFlag));

		// 0.76 + 0.15 = 0.91 of maxDamage crosses nine tenths and sinks the ship.
		iowa.ApplyDamage(frag, 0.15 * iowa.getMaxDamage());
		assertEquals("USS Iowa: On Fire and Sinking", ShadowToast.getTextOfLatestToast());
		assertEquals("Ship on fire and sinking", last(iowa));
		assertEquals(R.drawable.iowa_sunk, iowa.getOverlay().getImage().getResourceId());
		assertEquals(0, iowa.getMaxSpeed());
		for (GunTurret gt : iowa.getGunTurrets()) {
			// Each turret's status becomes 1 after sinking.
			assertEquals(1, gt.status);
		}
		int logged = iowa.shipLog.size();
		int toasts = ShadowToast.shownToastCount();
		// Further damage after sinking adds no log entry and no toast, so sinking is announced
		// once.
		iowa.ApplyDamage(frag, 1);
		assertEquals(logged, iowa.shipLog.size());
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void dangerFallsWithDamage() {
		Ship yamato = new Ship("Yamato", Ship.ShipType.YAMATO, HOME, 0);
		int intact = yamato.getDangerValue();
		assertTrue(intact > 0);
		yamato.setDamage(yamato.getMaxDamage() / 2);
		// Half damage halves the danger value, using integer division of the intact value.
		assertEquals(intact / 2, yamato.getDangerValue());
	}

	@Test
	public void everyTorpedoIsFiredAndTheLastMountsSalvoTurnsTheShipAway() {
		MapFragment frag = playSandyHook(Player.toWelcome());
		LatLng target = Utilities.calculateNewPostionFromBearingDistance(HOME, 0, 2);
		Ship gangut = new Ship("Marat", Ship.ShipType.GANGUT, HOME, 0); // single tubes, 5 torpedoes each
		gangut.gunneryTarget = new Ship("Yamato", Ship.ShipType.YAMATO, target, 90);
		TorpedoMount tube = gangut.getTorpedoMounts().get(0);
		int salvos = 0;
		for (int i = 0; i < 10; i++) {
			// Each pass adds 300001 ms, so the tube is ready whenever it still has torpedoes: five
			// torpedoes give five salvos out of ten passes.
			tube.UpdateTime(300001);
			if (tube.isReadyToFire()) {
				tube.Fire(frag);
				salvos++;
			}
		}
		assertEquals(5, salvos);

		Ship fletcher = new Ship("USS Fletcher", Ship.ShipType.FLETCHER, HOME, 0); // two mounts
		fletcher.gunneryTarget = gangut.gunneryTarget;
		for (TorpedoMount mount : fletcher.getTorpedoMounts())
			mount.UpdateTime(1000); // a second of the battle has passed
		// The first call fires mount 1 and leaves rejoin formation off.
		assertTrue(fletcher.FigureTorpedoFiring(frag));
		assertFalse(fletcher.getShipOrders().isRejoinFormation());
		// The second call fires the last mount, which turns the ship to 180, away from a target
		// lying due north, and orders it to rejoin formation.
		assertTrue(fletcher.FigureTorpedoFiring(frag));
		assertEquals("Mnt #2: Torpedoes away", last(fletcher));
		assertEquals(180, fletcher.getTarget_bearing(), 0);
		assertTrue(fletcher.getShipOrders().isRejoinFormation());
	}

	@Test
	public void turnsTheShortWayAcrossNorth() {
		GoogleMap map = new MapView(RuntimeEnvironment.getApplication(), null).getMap();
		Ship ship = new Ship("USS Iowa", Ship.ShipType.IOWA, HOME, 350);
		for (GunTurret gt : ship.getGunTurrets()) {
			gt.setOverlay(map.addGroundOverlay(new GroundOverlayOptions().position(HOME, 16, 90)));
		}
		ship.setSpeed(20);
		ship.setTarget_bearing(10);
		// At most 60 steps of 1000 ms are allowed, stopping once the bearing reaches 10; every
		// step must stay in the 20-degree sector across north.
		for (int i = 0; i < 60 && ship.getBearing() != 10; i++) {
			ship.UpdateShip(null, map, 1000, 15);
			double b = ship.getBearing();
			assertTrue("bearing " + b, b > 350 || b <= 10);
		}
		assertEquals(10, ship.getBearing(), 0);

		ship.setTarget_bearing(350);
		ship.UpdateShip(null, map, 1000, 15);
		// From 10 with a target of 350, the first step goes below 10, the short way back across
		// north.
		assertTrue(ship.getBearing() < 10);
	}

	@Test
	public void bowAndSternLieHalfTheLengthAlongTheBearing() {
		Ship ship = new Ship("USS Iowa", Ship.ShipType.IOWA, HOME, 300); // length 271
		LatLng bow = ship.GetPositionOnShip(Ship.SECTION.BOW);
		LatLng stern = ship.GetPositionOnShip(Ship.SECTION.STERN);
		// Length 271 m puts bow and stern 135.5 m, or 0.1355 km, from the centre.
		assertEquals(0.1355, Utilities.GetDistance(HOME, bow), 1e-6);
		assertEquals(0.1355, Utilities.GetDistance(HOME, stern), 1e-6);
		assertEquals(300, SphericalUtil.computeHeading(HOME, bow), 0.01);
		// The stern lies on the reverse bearing: 300 − 180 = 120.
		assertEquals(120, SphericalUtil.computeHeading(HOME, stern), 0.01);
	}

	/** Plays the shipped scenario; returns the map's fragment. */
	private static MapFragment playSandyHook(Player player) {
		// The play button opens the scenario list, and the map fragment is found by its "map" tag.
		player.press(R.id.btnPlay);
		player.pickScenario("Sandy Hook");
		return (MapFragment) player.act.getFragmentManager().findFragmentByTag("map");
	}

	private static String last(Ship ship) {
		// Returns the newest entry in the ship's log.
		return ship.shipLog.get(ship.shipLog.size() - 1).getMessage();
	}
}
