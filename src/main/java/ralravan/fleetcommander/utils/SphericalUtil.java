package ralravan.fleetcommander.utils;

import com.google.android.gms.maps.model.LatLng;

import ralravan.fleetcommander.Utilities;

/**
 * Great-circle helpers on the sphere. Distances are in kilometres, like Utilities.GetDistance, so
 * callers multiply by 1000 for metres.
 */
public class SphericalUtil {

	public static double computeDistanceBetween(LatLng from, LatLng to) {
		return Utilities.GetDistance(from, to);
	}

	/**
	 * Initial great-circle bearing from the first point to the second, in degrees clockwise from
	 * north, in the range [0, 360).
	 */
	public static double computeHeading(LatLng from, LatLng to) {
		double lat1 = Math.toRadians(from.latitude);
		double lat2 = Math.toRadians(to.latitude);
		double dLon = Math.toRadians(to.longitude - from.longitude);
		double y = Math.sin(dLon) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
		double heading = Math.toDegrees(Math.atan2(y, x));
		return (heading + 360) % 360;
	}
}
