// Plain stand-in for the Google Maps library (Play services, old com.google.android.gms API),
// not the library itself: it keeps what the app puts on the map and calls the app back.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

// Colours and widths only change the drawing, which the stand-in does not do.
public final class PolygonOptions {

	private final List<LatLng> points = new ArrayList<LatLng>();

	public PolygonOptions addAll(Iterable<LatLng> points) {
		for (LatLng point : points) {
			this.points.add(point);
		}
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		return this;
	}

	public PolygonOptions strokeWidth(float width) {
		return this;
	}

	public PolygonOptions fillColor(int color) {
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
