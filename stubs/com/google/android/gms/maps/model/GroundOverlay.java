// Stand-in for the Google Maps Android API, written for this project from the game's calls.
// It draws nothing; it keeps the state the game sets and reads back.
package com.google.android.gms.maps.model;

import java.util.List;

/** A ground overlay on the map. It copies its options, so later changes to them do not reach it. */
public final class GroundOverlay {
	private static final double EARTH_RADIUS_M = 6371000;

	private final List<GroundOverlay> owner;
	private BitmapDescriptor image;
	private LatLng position;
	private float width;
	private float height;
	private float bearing;
	private float transparency;
	private boolean visible;

	/** Made by GoogleMap.addGroundOverlay; owner is the map's list, which remove leaves. */
	public GroundOverlay(GroundOverlayOptions options, List<GroundOverlay> owner) {
		this.owner = owner;
		image = options.image;
		position = options.position;
		width = options.width;
		height = options.height;
		bearing = options.bearing;
		transparency = options.transparency;
		visible = options.visible;
	}

	public void remove() {
		owner.remove(this);
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public void setDimensions(float width, float height) {
		this.width = width;
		this.height = height;
	}

	/** The unrotated box around the position: height along latitude, width along longitude. */
	public LatLngBounds getBounds() {
		double dLat = Math.toDegrees(height / 2 / EARTH_RADIUS_M);
		double dLng = Math.toDegrees(width / 2 / (EARTH_RADIUS_M * Math.cos(Math.toRadians(position.latitude))));
		return new LatLngBounds(new LatLng(position.latitude - dLat, position.longitude - dLng),
				new LatLng(position.latitude + dLat, position.longitude + dLng));
	}

	public float getBearing() {
		return bearing;
	}

	public void setBearing(float bearing) {
		this.bearing = bearing;
	}

	public float getTransparency() {
		return transparency;
	}

	public void setTransparency(float transparency) {
		this.transparency = transparency;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public BitmapDescriptor getImage() {
		return image;
	}

	public void setImage(BitmapDescriptor image) {
		this.image = image;
	}
}
