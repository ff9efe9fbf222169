// Plain stand-in for the Google Maps library (Play services, old com.google.android.gms API),
// not the library itself: it keeps what the app puts on the map and calls the app back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

// Either a whole camera position, or a new target that keeps zoom, tilt and bearing.
public final class CameraUpdate {

	final CameraPosition position;
	final LatLng target;

	CameraUpdate(CameraPosition position, LatLng target) {
		this.position = position;
		this.target = target;
	}

	CameraPosition applyTo(CameraPosition camera) {
		if (position != null) {
			return position;
		}
		return new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
	}
}
