// Plain stand-in for the Google Maps library (Play services, old com.google.android.gms API),
// not the library itself: it keeps what the app puts on the map and calls the app back.
package com.google.android.gms.maps.model;

public final class VisibleRegion {

	public final LatLngBounds latLngBounds;

	// The stand-in keeps only the bounds (the real one also has the four corners).
	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
