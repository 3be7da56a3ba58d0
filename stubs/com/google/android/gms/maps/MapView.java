// Stand-in for the Google Maps Android API, written for this project from the game's calls.
// It draws nothing; it keeps the state the game sets and reads back.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

/**
 * The view that holds one GoogleMap. A tap on it goes to the map's OnMapClickListener and a long
 * press to its OnMapLongClickListener, with the point under the finger. That point comes from the
 * Web Mercator projection: the world is 256 px wide at zoom 0 and doubles with each zoom level,
 * and the camera target sits at the view's centre (width / 2, height / 2).
 * A tap on a visible marker's icon goes to the OnMarkerClickListener instead; unless that returns
 * true, the camera moves to the marker and its info window opens above the icon. A tap first
 * closes an open info window.
 */
public class MapView extends FrameLayout {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final GoogleMap map = new GoogleMap(handler);
	private final GestureDetector gestures;
	private View infoWindow;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (infoWindow != null) {
					removeView(infoWindow);
					infoWindow = null;
				}
				Marker marker = markerAt(e.getX(), e.getY());
				if (marker != null) {
					if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(marker)) {
						map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), map.getCameraPosition().zoom));
						showInfoWindow(marker);
					}
				} else if (map.mapClickListener != null)
					map.mapClickListener.onMapClick(pointAt(e.getX(), e.getY()));
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (map.mapLongClickListener != null)
					map.mapLongClickListener.onMapLongClick(pointAt(e.getX(), e.getY()));
			}
		});
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/** Drops the map's callbacks still waiting on the looper. */
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
	}

	public void onLowMemory() {
	}

	public GoogleMap getMap() {
		return map;
	}

	/** Hands the map to the callback on a later pass of the main looper. */
	public void getMapAsync(final OnMapReadyCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestures.onTouchEvent(event);
		return true;
	}

	/** The topmost visible marker whose icon covers view pixel (x, y), or null. */
	private Marker markerAt(float x, float y) {
		List<Marker> markers = map.getMarkers();
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			if (!marker.isVisible() || marker.getIcon() == null)
				continue;
			Drawable icon = getContext().getDrawable(marker.getIcon().getResourceId());
			float[] at = pixelOf(marker.getPosition());
			float left = at[0] - marker.getAnchorU() * icon.getIntrinsicWidth();
			float top = at[1] - marker.getAnchorV() * icon.getIntrinsicHeight();
			if (x >= left && x < left + icon.getIntrinsicWidth() && y >= top && y < top + icon.getIntrinsicHeight())
				return marker;
		}
		return null;
	}

	/** Shows the adapter's view for the marker, centred above the top of its icon. */
	private void showInfoWindow(Marker marker) {
		GoogleMap.InfoWindowAdapter adapter = map.infoWindowAdapter;
		if (adapter == null)
			return;
		View window = adapter.getInfoWindow(marker);
		if (window == null)
			window = adapter.getInfoContents(marker);
		if (window == null)
			return;
		window.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		float[] at = pixelOf(marker.getPosition());
		int iconHeight = getContext().getDrawable(marker.getIcon().getResourceId()).getIntrinsicHeight();
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = Math.round(at[0] - window.getMeasuredWidth() / 2f);
		params.topMargin = Math.round(at[1] - marker.getAnchorV() * iconHeight - window.getMeasuredHeight());
		addView(window, params);
		infoWindow = window;
	}

	/** The view pixel where pos is shown. */
	private float[] pixelOf(LatLng pos) {
		CameraPosition camera = map.getCameraPosition();
		double world = 256 * Math.pow(2, camera.zoom);
		double x = (worldX(pos) - worldX(camera.target)) * world + getWidth() / 2.0;
		double y = (worldY(pos) - worldY(camera.target)) * world + getHeight() / 2.0;
		return new float[] {(float) x, (float) y};
	}

	/** The point shown at view pixel (x, y). */
	private LatLng pointAt(float x, float y) {
		CameraPosition camera = map.getCameraPosition();
		double world = 256 * Math.pow(2, camera.zoom);
		double px = worldX(camera.target) * world + x - getWidth() / 2.0;
		double py = worldY(camera.target) * world + y - getHeight() / 2.0;
		double lng = px / world * 360 - 180;
		lng = ((lng + 180) % 360 + 360) % 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py / world))));
		return new LatLng(lat, lng);
	}

	/** Web Mercator x of pos, as a fraction of the world's width. */
	private static double worldX(LatLng pos) {
		return (pos.longitude + 180) / 360;
	}

	/** Web Mercator y of pos, as a fraction of the world's height, 0 at the top. */
	private static double worldY(LatLng pos) {
		double sinLat = Math.sin(Math.toRadians(pos.latitude));
		return 0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI);
	}
}
