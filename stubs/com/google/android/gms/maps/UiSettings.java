// Stand-in for the Google Maps Android API, written for this project from the game's calls.
// It draws nothing; it keeps the state the game sets and reads back.
package com.google.android.gms.maps;

/** Map control settings. Nothing reads them: taps reach the map listeners either way. */
public final class UiSettings {
	UiSettings() {
	}

	public void setMapToolbarEnabled(boolean enabled) {
	}

	public void setAllGesturesEnabled(boolean enabled) {
	}
}
