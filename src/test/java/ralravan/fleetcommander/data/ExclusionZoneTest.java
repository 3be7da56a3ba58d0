/*
 * Checks ExclusionZone.ContainsPoint against an L-shaped zone with a concave notch. It also checks
 * that a copy restored through Serializer holds no polygon until Init places it on a map again.
 */
package ralravan.fleetcommander.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ralravan.fleetcommander.physics.Serializer;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExclusionZoneTest {

	@Test
	public void containsPointsInsideTheZoneOnlyOnceItIsOnTheMap() {
		// The map comes from a MapView built on the Robolectric application, and the zone is
		// created on it.
		GoogleMap map = new MapView(RuntimeEnvironment.getApplication(), null).getMap();
		// an L: the square 40.50..40.52 N, 74.10..74.08 W without its north-east quarter
		ExclusionZone zone = new ExclusionZone("shoal", map, Arrays.asList(new LatLng(40.50, -74.10),
				new LatLng(40.52, -74.10), new LatLng(40.52, -74.09), new LatLng(40.51, -74.09),
				new LatLng(40.51, -74.08), new LatLng(40.50, -74.08)));
		LatLng inside = new LatLng(40.515, -74.095);
		LatLng notch = new LatLng(40.515, -74.085);
		assertTrue(zone.ContainsPoint(inside));
		assertTrue(zone.ContainsPoint(new LatLng(40.505, -74.085)));
		// The notch point lies inside the box spanned by all six vertices but outside the L, so
		// this shows the concave corner is honoured.
		assertFalse(zone.ContainsPoint(notch));
		// 40.53 N is north of the zone's top edge at 40.52.
		assertFalse(zone.ContainsPoint(new LatLng(40.53, -74.095)));

		ExclusionZone saved = (ExclusionZone) Serializer.deserializeObject(Serializer.serializeObject(zone));
		// updateSerializable runs on the restored copy before Init; until Init, the copy answers
		// false even for the inside point.
		saved.updateSerializable();
		assertFalse("no polygon before Init", saved.ContainsPoint(inside));
		// Init with the same map restores the polygon, and containment works again for both the
		// inside and the notch point.
		saved.Init(map, true);
		assertTrue(saved.ContainsPoint(inside));
		assertFalse(saved.ContainsPoint(notch));
	}
}
