// Plain stand-in for the Google Maps library (Play services, old com.google.android.gms API),
// not the library itself: it keeps what the app puts on the map and calls the app back.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

	public static final float HUE_RED = 0f;
	public static final float HUE_GREEN = 120f;

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(hue, 0, null);
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(-1, resourceId, null);
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor(-1, 0, image);
	}
}
