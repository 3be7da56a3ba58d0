// Stand-in for the Google Maps Android API, written for this project from the game's calls.
// It draws nothing; it keeps the state the game sets and reads back.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * The view that holds one GoogleMap. A tap on it goes to the map's OnMapClickListener and a long
 * press to its OnMapLongClickListener, with the point under the finger. That point comes from the
 * Web Mercator projection: the world is 256 px wide at zoom 0 and doubles with each zoom level,
 * and the camera target sits at the view's centre (width / 2, height / 2).
 */
public class MapView extends FrameLayout {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final GoogleMap map = new GoogleMap(handler);
	private final GestureDetector gestures;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (map.mapClickListener != null)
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

	/** The point shown at view pixel (x, y). */
	private LatLng pointAt(float x, float y) {
		CameraPosition camera = map.getCameraPosition();
		double world = 256 * Math.pow(2, camera.zoom);
		double sinLat = Math.sin(Math.toRadians(camera.target.latitude));
		double centreX = (camera.target.longitude + 180) / 360 * world;
		double centreY = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * world;
		double px = centreX + x - getWidth() / 2.0;
		double py = centreY + y - getHeight() / 2.0;
		double lng = px / world * 360 - 180;
		lng = ((lng + 180) % 360 + 360) % 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py / world))));
		return new LatLng(lat, lng);
	}
}
