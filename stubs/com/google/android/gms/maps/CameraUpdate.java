// Stand-in for the Google Maps Android API, written for this project from the game's calls.
// It draws nothing; it keeps the state the game sets and reads back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move, made by CameraUpdateFactory and done by GoogleMap.animateCamera. */
public final class CameraUpdate {
	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
