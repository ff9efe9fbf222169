// Plain stand-in for the Google Maps library (Play services, old com.google.android.gms API),
// not the library itself: it keeps what the app puts on the map and calls the app back.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public final class MapsInitializer {

	private MapsInitializer() {
	}

	// Nothing to load: the stand-in needs no Play services.
	public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
	}
}
