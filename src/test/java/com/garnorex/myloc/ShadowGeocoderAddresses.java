/*
 * Robolectric shadow for Geocoder that reports a geocoder as present and answers getFromLocation
 * from one static list the tests fill, whatever the coordinates.
 */
package com.garnorex.myloc;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The phone's geocoder: every Geocoder answers with the addresses a test gives. */
@Implements(Geocoder.class)
public class ShadowGeocoderAddresses {

	static final List<Address> addresses = new ArrayList<Address>();

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		// Returns a copy of at most maxResults entries; two stored and maxResults 5 give both.
		return new ArrayList<Address>(addresses.subList(0, Math.min(maxResults, addresses.size())));
	}
}
