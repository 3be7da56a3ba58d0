/*
 * Pins the units of SphericalUtil: distances come back in kilometres, and headings are initial
 * great-circle bearings kept in 0 to 360.
 */
package ralravan.fleetcommander.utils;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

public class SphericalUtilTest {

	@Test
	public void distanceIsInKilometres() {
		// One degree of latitude is about 111.2 km; at 60 N, one degree of longitude is half that,
		// since cos 60° = 0.5.
		assertEquals(111.2, SphericalUtil.computeDistanceBetween(new LatLng(40, -74), new LatLng(41, -74)), 0.05);
		assertEquals(55.6, SphericalUtil.computeDistanceBetween(new LatLng(60, 10), new LatLng(60, 9)), 0.05);
	}

	@Test
	public void headingIsTheInitialGreatCircleBearingFromZeroTo360() {
		LatLng origin = new LatLng(0, 0);
		assertEquals(0, SphericalUtil.computeHeading(origin, new LatLng(1, 0)), 1e-9);
		assertEquals(90, SphericalUtil.computeHeading(origin, new LatLng(0, 1)), 1e-9);
		assertEquals(180, SphericalUtil.computeHeading(origin, new LatLng(-1, 0)), 1e-9);
		assertEquals(270, SphericalUtil.computeHeading(origin, new LatLng(0, -1)), 1e-9);
		// 0.017455 is about tan 1°, so the point lies 1° west of north and the heading is 359
		// rather than −1.
		assertEquals(359.0, SphericalUtil.computeHeading(origin, new LatLng(1, -0.017455)), 0.01);
		// New York to London starts out at about 51 degrees
		assertEquals(51.2, SphericalUtil.computeHeading(new LatLng(40.71, -74.01), new LatLng(51.51, -0.13)), 0.5);
	}
}
