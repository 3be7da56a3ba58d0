// Stand-in for the Google Maps Android API, written for this project from the game's calls.
// It draws nothing; it keeps the state the game sets and reads back.
package com.google.android.gms.maps.model;

/** Builder for a line through points; the points are set later on the Polyline. */
public final class PolylineOptions {
	public PolylineOptions width(float width) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}

	public PolylineOptions zIndex(float zIndex) {
		return this;
	}
}
