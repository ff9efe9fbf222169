// Plain stand-in for the Google Maps library (Play services, old com.google.android.gms API),
// not the library itself: it keeps what the app puts on the map and calls the app back.
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
