// Plain stand-in for the Google Maps library (Play services, old com.google.android.gms API),
// not the library itself: it keeps what the app puts on the map and calls the app back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

	private final VisibleRegion visibleRegion;

	Projection(VisibleRegion visibleRegion) {
		this.visibleRegion = visibleRegion;
	}

	public VisibleRegion getVisibleRegion() {
		return visibleRegion;
	}
}
