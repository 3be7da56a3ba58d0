/*
 * Checks Shell hit detection. A shell fired from HOME on a bearing and range flies for its flight
 * time and then lands. It hits when the landing point lies inside the quadrilateral formed by the
 * target's four hull corners, which are passed as latitude and longitude lists.
 */
package ralravan.fleetcommander.data;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import ralravan.fleetcommander.Utilities;

import java.util.ArrayList;
import java.util.List;

public class ShellTest {
	private static final LatLng HOME = new LatLng(40.5, -74.1);

	@Test
	public void aShellLandingInsideTheFourCornersHitsAndOutsideMisses() {
		Ship source = new Ship("USS Iowa", Ship.ShipType.IOWA, HOME, 60);
		// 10 km off on bearing 60, heading along the line of fire: its hull spans 10 km +- 131 m
		Ship target = new Ship("Yamato", Ship.ShipType.YAMATO, Utilities.calculateNewPostionFromBearingDistance(HOME, 60, 10), 60);
		List<Double> lat = new ArrayList<Double>();
		List<Double> lon = new ArrayList<Double>();
		// The corners are taken in order around the hull, so the two lists trace its outline
		// without crossing.
		for (Ship.SECTION corner : new Ship.SECTION[] {Ship.SECTION.BOW_PORT, Ship.SECTION.BOW_STARBOARD,
				Ship.SECTION.AFT_STARBOARD, Ship.SECTION.AFT_PORT}) {
			lat.add(target.GetPositionOnShip(corner).latitude);
			lon.add(target.GetPositionOnShip(corner).longitude);
		}

		Shell onTarget = new Shell(Shell.SIZE.INCH_16, HOME, source, "t1", target, 60, 10100, 12000, 0);
		// After 11999 of the 12000 flight time the shell still flies; one more unit lands it.
		assertEquals(Shell.STATUS.FLYING, onTarget.UpdateShell(11999, lat, lon));
		assertEquals(Shell.STATUS.HIT, onTarget.UpdateShell(1, lat, lon));
		// GetDistance returns kilometres, so the 10100 m shot lands 10.1 km out.
		assertEquals(10.1, Utilities.GetDistance(HOME, onTarget.endPos), 1e-6);

		// 10200 m is 200 m past the target's centre, beyond the hull's 131 m half-length, so the
		// shot misses; 9900 m is only 100 m short, so it hits.
		assertEquals(Shell.STATUS.MISS, fire(source, target, 60, 10200).UpdateShell(12000, lat, lon));
		// A 0.2-degree error at 10 km moves the landing point about 35 m to the side (10000 × 0.2
		// × π / 180 ≈ 34.9), which the test expects to fall outside the hull.
		assertEquals(Shell.STATUS.MISS, fire(source, target, 59.8, 10000).UpdateShell(12000, lat, lon));
		assertEquals(Shell.STATUS.HIT, fire(source, target, 60, 9900).UpdateShell(12000, lat, lon));
	}

	private static Shell fire(Ship source, Ship target, double bearing, double metres) {
		return new Shell(Shell.SIZE.INCH_16, HOME, source, "t1", target, bearing, metres, 12000, 0);
	}
}
