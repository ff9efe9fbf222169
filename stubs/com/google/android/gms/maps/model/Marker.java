// Plain stand-in for the Google Maps library (Play services, old com.google.android.gms API),
// not the library itself: it keeps what the app puts on the map and calls the app back.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final GoogleMap map;
	private final LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;

	// Made by GoogleMap.addMarker.
	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		position = options.getPosition();
		title = options.getTitle();
		snippet = options.getSnippet();
		icon = options.getIcon();
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	// Test hook; null when the marker has the map's default icon.
	public BitmapDescriptor getIcon() {
		return icon;
	}
}
