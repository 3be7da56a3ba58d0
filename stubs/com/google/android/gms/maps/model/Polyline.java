// Stand-in for the Google Maps Android API, written for this project from the game's calls.
// It draws nothing; it keeps the state the game sets and reads back.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line on the map. setPoints copies the list and getPoints returns a copy. */
public final class Polyline {
	private List<LatLng> points = new ArrayList<LatLng>();
	private boolean visible = true;

	/** Made by GoogleMap.addPolyline. */
	public Polyline(PolylineOptions options) {
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}

	public void setPoints(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
