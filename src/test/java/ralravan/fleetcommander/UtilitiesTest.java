/*
 * Checks the geographic helpers in Utilities from a fixed home point. The checks cover moving by
 * bearing and distance and then measuring back, the range of bearings, the point-in-quadrilateral
 * test and collision with a ship's hull. It runs as plain JUnit, without Robolectric.
 */
package ralravan.fleetcommander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import ralravan.fleetcommander.data.Ship;

import java.util.Arrays;
import java.util.List;

public class UtilitiesTest {
	private static final LatLng HOME = new LatLng(40.5, -74.1);

	private static LatLng move(LatLng from, double bearing, double km) {
		return Utilities.calculateNewPostionFromBearingDistance(from, bearing, km);
	}

	@Test
	public void aPointMovedByBearingAndDistanceLiesAtThatDistance() {
		for (double bearing : new double[] {0, 45, 90, 135, 180, 225, 270, 350}) {
			LatLng p = move(HOME, bearing, 12.5);
			// A 1e-6 km tolerance means the move and the distance agree almost exactly, for each
			// of the eight bearings.
			assertEquals("distance at " + bearing, 12.5, Utilities.GetDistance(HOME, p), 1e-6);
		}
	}

	@Test
	public void bearingRunsFromAboveZeroToThreeSixty() {
		// Due north is reported as 360, never 0.
		assertEquals(360, Utilities.GetBearing(HOME, move(HOME, 0, 5)), 1e-6);
		// Same latitude, 0.1 degrees further east, so the bearing is exactly 90.
		assertEquals(90, Utilities.GetBearing(HOME, new LatLng(40.5, -74.0)), 1e-6);
		assertEquals(180, Utilities.GetBearing(HOME, move(HOME, 180, 5)), 1e-6);
		assertEquals(270, Utilities.GetBearing(HOME, new LatLng(40.5, -74.2)), 1e-6);
	}

	@Test
	public void pointInBoundsTakesTheFourCornersInOrder() {
		// a diamond: (lat, lon) = (0,5), (5,10), (10,5), (5,0)
		List<Double> lat = Arrays.asList(0.0, 5.0, 10.0, 5.0);
		// The corners are listed in order around the diamond; each index pairs a lat with a lon.
		List<Double> lon = Arrays.asList(5.0, 10.0, 5.0, 0.0);
		assertTrue(Utilities.PointInBounds(new LatLng(5, 5), lat, lon));
		// (4.9, 9.8) has lat + lon = 14.7 < 15 and lat - lon = -4.9 > -5, so it lies just inside
		// both edges at the (5,10) corner.
		assertTrue(Utilities.PointInBounds(new LatLng(4.9, 9.8), lat, lon));
		// lat + lon = 2 is below 5, which puts (1, 1) outside the edge from (0,5) to (5,0).
		assertFalse(Utilities.PointInBounds(new LatLng(1, 1), lat, lon));
		assertFalse(Utilities.PointInBounds(new LatLng(5, 10.1), lat, lon));
	}

	@Test
	public void collisionWithShipFollowsTheHull() {
		Ship ship = new Ship("USS Iowa", Ship.ShipType.IOWA, HOME, 30); // 271 m long
		assertTrue(Utilities.collisionWithShip(HOME, ship));
		// The tests treat the constructor's 30 as the hull's heading: 0.12 km along 30° is within
		// half of 271 m, about 135 m, so it hits.
		assertTrue(Utilities.collisionWithShip(move(HOME, 30, 0.12), ship));
		assertTrue(Utilities.collisionWithShip(move(HOME, 210, 0.12), ship));
		// 0.15 km along the hull is past the roughly 135 m half-length, so it misses.
		assertFalse(Utilities.collisionWithShip(move(HOME, 30, 0.15), ship));
		// 120° is across the hull, and 30 m to the side is already outside the beam.
		assertFalse(Utilities.collisionWithShip(move(HOME, 120, 0.03), ship));
		assertFalse(Utilities.collisionWithShip(move(HOME, 30, 0.6), ship));
	}
}
