// Plain stand-in for the Google Maps library (Play services, old com.google.android.gms API),
// not the library itself: it keeps what the app puts on the map and calls the app back.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final GoogleMap map;
	private final List<LatLng> points;

	// Made by GoogleMap.addPolyline.
	public Polyline(GoogleMap map, List<LatLng> points) {
		this.map = map;
		this.points = new ArrayList<LatLng>(points);
	}

	public void remove() {
		map.getPolylines().remove(this);
	}

	// Test hook.
	public List<LatLng> getPoints() {
		return points;
	}
}
