// Stand-in for the Google Maps Android API, written for this project from the game's calls.
// It draws nothing; it keeps the state the game sets and reads back.
package com.google.android.gms.maps.model;

/** Builder for a ground overlay: an image laid on the map, sized in metres. */
public final class GroundOverlayOptions {
	BitmapDescriptor image;
	LatLng position;
	float width;
	float height;
	float bearing;
	float transparency;
	boolean visible = true;

	public GroundOverlayOptions image(BitmapDescriptor image) {
		this.image = image;
		return this;
	}

	/** Centre, width (east-west) and height (north-south) in metres. */
	public GroundOverlayOptions position(LatLng position, float width, float height) {
		this.position = position;
		this.width = width;
		this.height = height;
		return this;
	}

	public GroundOverlayOptions bearing(float bearing) {
		this.bearing = bearing;
		return this;
	}

	public GroundOverlayOptions transparency(float transparency) {
		this.transparency = transparency;
		return this;
	}

	public GroundOverlayOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public GroundOverlayOptions zIndex(float zIndex) {
		return this;
	}

	public boolean isVisible() {
		return visible;
	}
}
