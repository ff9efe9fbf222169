// Plain stand-in for the Google Maps library (Play services, old com.google.android.gms API),
// not the library itself: it keeps what the app puts on the map and calls the app back.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

// Keeps what the icon was made from: a hue, a drawable resource or a bitmap.
public final class BitmapDescriptor {

	private final float hue;
	private final int resourceId;
	private final Bitmap bitmap;

	BitmapDescriptor(float hue, int resourceId, Bitmap bitmap) {
		this.hue = hue;
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}

	// Test hooks.

	public float getHue() {
		return hue;
	}

	public int getResourceId() {
		return resourceId;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
