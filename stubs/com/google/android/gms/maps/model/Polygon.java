// Plain stand-in for the Google Maps library (Play services, old com.google.android.gms API),
// not the library itself: it keeps what the app puts on the map and calls the app back.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

	private final List<LatLng> points;

	// Made by GoogleMap.addPolygon.
	public Polygon(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
	}

	// Test hook.
	public List<LatLng> getPoints() {
		return points;
	}
}
