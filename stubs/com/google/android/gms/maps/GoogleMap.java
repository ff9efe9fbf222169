// Plain stand-in for the Google Maps library (Play services, old com.google.android.gms API),
// not the library itself: it keeps what the app puts on the map and calls the app back.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	// Half the width and height, in degrees, of the region the stand-in treats as on screen.
	private static final double HALF_SPAN = 0.01;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	private final Context context;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polygon> polygons = new ArrayList<Polygon>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);

	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnMapClickListener onMapClickListener;
	private OnMapLongClickListener onMapLongClickListener;
	private Marker infoWindowMarker;
	private View infoWindowView;

	private boolean myLocationEnabled;
	private LocationSource locationSource;
	private LocationSource activeSource;
	// The blue my-location dot is not drawn: the fixes the app hands on are taken and dropped.
	private final LocationSource.OnLocationChangedListener myLocationListener =
			new LocationSource.OnLocationChangedListener() {
				public void onLocationChanged(Location location) {
				}
			};

	GoogleMap(Context context) {
		this.context = context;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public Polygon addPolygon(PolygonOptions options) {
		Polygon polygon = new Polygon(options.getPoints());
		polygons.add(polygon);
		return polygon;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(this, options.getPoints());
		polylines.add(polyline);
		return polyline;
	}

	public void clear() {
		markers.clear();
		polygons.clear();
		polylines.clear();
		closeInfoWindow();
	}

	// Map type, traffic and buildings only change how a map is drawn, and nothing is drawn here.
	public void setMapType(int type) {
	}

	public void setTrafficEnabled(boolean enabled) {
	}

	public void setBuildingsEnabled(boolean enabled) {
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.applyTo(camera);
	}

	// No animation is drawn: the camera is where the animation would end.
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		LatLng t = camera.target;
		LatLngBounds bounds = new LatLngBounds(
				new LatLng(t.latitude - HALF_SPAN, t.longitude - HALF_SPAN),
				new LatLng(t.latitude + HALF_SPAN, t.longitude + HALF_SPAN));
		return new Projection(new VisibleRegion(bounds));
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		updateLocationSource();
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
		updateLocationSource();
	}

	// The source is active exactly while my-location is enabled and a source is set.
	private void updateLocationSource() {
		LocationSource wanted = myLocationEnabled ? locationSource : null;
		if (wanted == activeSource) {
			return;
		}
		if (activeSource != null) {
			activeSource.deactivate();
		}
		activeSource = wanted;
		if (wanted != null) {
			wanted.activate(myLocationListener);
		}
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		onMapLongClickListener = listener;
	}

	// Called by Marker.showInfoWindow(): the adapter's window, else its contents, else (null)
	// the map's default window: the marker's title over its snippet.
	public void showInfoWindow(Marker marker) {
		View view = null;
		if (infoWindowAdapter != null) {
			view = infoWindowAdapter.getInfoWindow(marker);
			if (view == null) {
				view = infoWindowAdapter.getInfoContents(marker);
			}
		}
		if (view == null) {
			TextView window = new TextView(context);
			window.setText(marker.getTitle() + "\n" + marker.getSnippet());
			view = window;
		}
		infoWindowMarker = marker;
		infoWindowView = view;
	}

	private void closeInfoWindow() {
		infoWindowMarker = null;
		infoWindowView = null;
	}

	// ---- Test hooks: the user looking at and tapping the map ----

	public List<Marker> getMarkers() {
		return markers;
	}

	public List<Polygon> getPolygons() {
		return polygons;
	}

	public List<Polyline> getPolylines() {
		return polylines;
	}

	// A tap on the map closes the open info window, then tells the app.
	public void performMapClick(LatLng point) {
		closeInfoWindow();
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(point);
		}
	}

	public void performMapLongClick(LatLng point) {
		if (onMapLongClickListener != null) {
			onMapLongClickListener.onMapLongClick(point);
		}
	}

	// The app sets no marker-click listener, so the map does its default: it moves the camera
	// to the marker and shows its info window. Returns false: no listener consumed the click.
	public boolean performMarkerClick(Marker marker) {
		moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
		marker.showInfoWindow();
		return false;
	}

	public void performInfoWindowClick(Marker marker) {
		if (onInfoWindowClickListener != null) {
			onInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}

	public View getInfoWindowView() {
		return infoWindowView;
	}
}
