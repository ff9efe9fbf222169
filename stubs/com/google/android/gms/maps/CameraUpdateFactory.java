// Plain stand-in for the Google Maps library (Play services, old com.google.android.gms API),
// not the library itself: it keeps what the app puts on the map and calls the app back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
		return new CameraUpdate(cameraPosition, null);
	}

	public static CameraUpdate newLatLng(LatLng latLng) {
		return new CameraUpdate(null, latLng);
	}
}
