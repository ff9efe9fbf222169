// Plain stand-in for the Google Maps library (Play services, old com.google.android.gms API),
// not the library itself: it keeps what the app puts on the map and calls the app back.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

// Inflated from <fragment class="com.google.android.gms.maps.SupportMapFragment" .../>.
// Nothing is drawn: the view is an empty frame and the map only keeps its contents.
public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(getActivity());
	}

	// One map per fragment; null only while the fragment has no activity.
	public final GoogleMap getMap() {
		if (map == null && getActivity() != null) {
			map = new GoogleMap(getActivity());
		}
		return map;
	}
}
