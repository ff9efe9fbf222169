package com.garnorex.myloc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MapaFilesOK2 extends FragmentActivity implements
		LocationSource, LocationListener,
		OnMapClickListener,OnMapLongClickListener {

	private static Integer numero_solicitaciones = 0;
	private static Integer numero_solicitaciones_loc = 0;
	private static Integer numero_solicitaciones_ami = 0;
	private static Integer numero_solicitaciones_mess = 0;
	private static Boolean click_zona_amigo = null;
	private static String email_click_amigo_zona = null;
	private static Boolean click_icon_my = null;
	// Base URL of the server pages
	private static String path_site = "https://location-service.example/Service/";
	private static Integer saveinstant = 0;
	private String Browser_Launch;
	private LocationManager locationManager;
	private LocationSource.OnLocationChangedListener mListener;
	private GoogleMap map;
	boolean markerClicked;
	Polyline polyline;
	PolylineOptions rectOptions;
	private ArrayList<LatLng> arrayPoints = null;
	Boolean isIniciarPressed;
	Location lastLoc;
	Boolean my_first_time;
	Boolean HaveShownPrefs;

	// Fotos
	public Bitmap screenShot(View view) {
		// The view must already be laid out. A width or height of 0 makes createBitmap throw
		// IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);

		return bitmap;
	}

	// POlygon
	public void poligono(final Marker myMarker) {

		// A polygon needs at least three vertices. With fewer points nothing is drawn, no dialog
		// opens, and the collected points are kept.
		if (arrayPoints.size() >= 3) {
			PolygonOptions polygonOptions = new PolygonOptions();
			polygonOptions.addAll(arrayPoints);
			polygonOptions.strokeColor(Color.RED);
			polygonOptions.strokeWidth(7);
			polygonOptions.fillColor(Color.GREEN);
			map.addPolygon(polygonOptions);
			arrayPoints.toString();

			AlertDialog.Builder dialog_poligono = new AlertDialog.Builder(this);
			dialog_poligono.setTitle("Zones");
			dialog_poligono.setMessage("Ingrese Nombre ZOna");

			// Use an EditText view to get user input.
			final EditText zona_name = new EditText(this);
			dialog_poligono.setView(zona_name);

			dialog_poligono.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							// Builds the vertex list. For points (1.5,2.0), (3.0,4.0), (5.0,6.0)
							// the loop yields "(1.5*2.0;3.0*4.0;5.0*6.0" and the closing line adds
							// ")".
							String coordenadas_final = "(";

							int cantidad_coordenadas = arrayPoints.size();
							for (int i = 0; i < cantidad_coordenadas; i++) {
								LatLng lng = arrayPoints.get(i);
								final double lat0 = arrayPoints.get(i).latitude;
								final double lng0 = arrayPoints.get(i).longitude;

								// The last vertex gets no trailing ';', so the replace below does
								// not leave an empty "()" pair at the end.
								if (i == cantidad_coordenadas - 1) {
									coordenadas_final = coordenadas_final
											+ lat0 + "*" + lng0;
								} else {
									coordenadas_final = coordenadas_final
											+ lat0 + "*" + lng0 + ";";
								}
							}

							coordenadas_final = coordenadas_final + ")";
							// Turns every separator into a pair boundary, giving
							// "(1.5*2.0)(3.0*4.0)(5.0*6.0)". This is safe because a double's text
							// never contains ';'.
							coordenadas_final = coordenadas_final
									.replace(";", ")(");

							// String reemplazados coordenadas
							String para_quien = myMarker.getSnippet();

							String imei_para_avisar = imei();

							// The message is comma-separated and ends with ';'. Fields after the
							// fixed prefix are coordinates, recipient, zone name, then imei.
							String TextoZona = "999,999,MYLOCZONA,0,"
									+ coordenadas_final + "," + para_quien
									+ "," + zona_name.getText().toString() + ","
									+ imei_para_avisar + ";";

							// Enviar por socket
							try {
								MapaFiles.envia_socket(TextoZona);
								// Borrar zona del comienzo
								arrayPoints = null;
								arrayPoints = new ArrayList<LatLng>();
								click_zona_amigo = false;
								email_click_amigo_zona = null;
								click_icon_my = false;

								// Mostrar poligono/zona nuevo
								map.clear();
								// Desencadenar el onPostExecute
								String IMEI = imei();
								String pageactual = path_site
										+ "Android_Actual.php?imei=" + IMEI;
								new JSONParse().execute(pageactual);

							} catch (IOException e) {
								e.printStackTrace();
							}

						}
					});

			dialog_poligono.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Cancel discards the collected points and the drawn zone, but leaves
							// click_icon_my unchanged, unlike OK.
							arrayPoints = null;
							arrayPoints = new ArrayList<LatLng>();
							map.clear();
							click_zona_amigo = false;
							email_click_amigo_zona = null;
							// Desencadenar el onPostExecute
							String IMEI = imei();
							String pageactual = path_site
									+ "Android_Actual.php?imei=" + IMEI;
							new JSONParse().execute(pageactual);

						}
					});

			dialog_poligono.show();
		}

	}

	@Override
	public void onPause() {
		// Stops fix delivery while paused. The null check covers the case where no manager was
		// ever assigned.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
		super.onPause();

		SharedPreferences settings = getSharedPreferences(
				"MyPrefsFile", 0);
		settings.edit().putBoolean("my_first_time", false);

		if (my_first_time) {
			Log.i("Comments", "my_first_time on pause TRUE");
		} else {
			Log.i("Comments", "my_first_time  on pause FALSE");
		}

		SharedPreferences pref1 = getSharedPreferences("myapp", 0); // 0 -
		// for
		// private
		// mode
		Editor ed = pref1.edit();

		// isIniciarPressed is a Boolean, so a null value throws NullPointerException on unboxing.
		// The button state is stored as the string "1" or "0".
		if (isIniciarPressed) {
			ed.putString("Boton_Iniciar", "1");
		} else {
			ed.putString("Boton_Iniciar", "0");
		}
		ed.commit();

		SharedPreferences prefs = getSharedPreferences("MyPreferences", 0);
		Editor ed3 = prefs.edit();
		ed3.putBoolean("HaveShownPrefs", true);
		ed3.commit();

	}

	@Override
	public void onResume() {
		super.onResume();

		if (my_first_time) {
			Log.i("Comments", "my_first_time on RESUME TRUE");
		} else {
			Log.i("Comments", "my_first_time  on RESUME FALSE");
		}

		if (locationManager != null) {
			// The map is only touched when a location manager exists.
			map.setMyLocationEnabled (true);
			map.setTrafficEnabled(true);
			map.setBuildingsEnabled(false);
		}
		SharedPreferences prefs = getSharedPreferences("MyPreferences", 0);
		Editor ed = prefs.edit();
		ed.putBoolean("HaveShownPrefs", true);
		ed.commit();

	}

	@Override
	public void onStart() {
		super.onStart();
		SharedPreferences prefs = getSharedPreferences("MyPreferences", 0);
		Editor ed = prefs.edit();
		ed.putBoolean("HaveShownPrefs", true);
		ed.commit();

	}

	@Override
	public void onStop() {
		super.onStop();

		SharedPreferences prefs = getSharedPreferences("MyPreferences", 0);
		Editor ed = prefs.edit();
		ed.putBoolean("HaveShownPrefs", true);
		ed.commit();

	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		// saveinstant is static and set to 1 in onSaveInstanceState. Only after a saved state is
		// HaveShownPrefs reset to false on destroy.
		if (saveinstant == 1) {

			SharedPreferences prefs = getSharedPreferences("MyPreferences", 0);
			Editor ed = prefs.edit();
			HaveShownPrefs = false;
			ed.putBoolean("HaveShownPrefs", false);
			ed.commit();
		}

	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		Log.e("myloc", "OnLocationChangedListener");
		mListener = listener;
		SharedPreferences prefs = getSharedPreferences("MyPreferences", 0);
		Editor ed = prefs.edit();
		ed.putBoolean("HaveShownPrefs", true);
		ed.commit();
	}

	@Override
	public void deactivate() {
		mListener = null;

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onLocationChanged(Location location) {

		String loc_provider;
		double loc_lat;
		double loc_long;
		String result = null;

		loc_provider = location.getProvider();
		loc_lat = location.getLatitude();
		loc_long = location.getLongitude();

		TextView Location_msg = (TextView) findViewById(R.id.locmsg);
		TextView Speed_msg = (TextView) findViewById(R.id.buttonspeed);

		// The label is reset to 0 on every fix and is overwritten below only while moving.
		Speed_msg.setText("0 KM/h");

		// "##.####" keeps at most four decimals, e.g. 40.41678 shows as "40.4168". While moving,
		// five decimals are shown instead.
		Location_msg.setText(loc_provider + ": Lat:"
				+ new DecimalFormat("##.####").format(location.getLatitude())
				+ " Lon:"
				+ new DecimalFormat("##.####").format(location.getLongitude()));

		Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
		try {
			// Asks for at most one address. An empty list leaves the previous address text on
			// screen.
			List<Address> list = geocoder.getFromLocation(loc_lat, loc_long, 1);


			if (!list.isEmpty()) {
				Address DirCalle = list.get(0);
				StringBuilder sb = new StringBuilder();
				sb.append(DirCalle.getAddressLine(0)).append(",");
				sb.append(DirCalle.getAddressLine(1)).append(", ");
				sb.append(DirCalle.getLocality()).append(", ");
				sb.append(DirCalle.getCountryCode());
				result = sb.toString();
				TextView addressmsg = (TextView) findViewById(R.id.addlocmsg);
				addressmsg.setText(result);

			}


		} catch (IOException e) {
			e.printStackTrace();
		}

		if (mListener != null && Browser_Launch != "1") {
			Log.e("myloc", "mListener");
			mListener.onLocationChanged(location);

			if (isIniciarPressed) {
				LatLng move = new LatLng(location.getLatitude(), location
						.getLongitude());

				String TextoTracker = "";

				float speed = 0;

				// Speed is read only when there is a previous fix, so the first fix always counts
				// as stationary.
				if (lastLoc != null) {
					speed = location.getSpeed();
				}
				if (speed > 0) {
					// Format String
					float w = 3600;
					// Converts m/s to km/h: 12.345 * 3600 / 1000 = 44.442, shown as "44.44".
					String speed_format = new DecimalFormat("###.##")
							.format((speed * w) / 1000);
					String vel = String.valueOf(lastLoc.getSpeed() * 3600 / 1000);
					TextoTracker = getString(R.string.Speed) + vel
							+ " Km/H";
					Location_msg
							.setText(loc_provider
									+ ": Lat:"
									+ new DecimalFormat("##.#####").format(location.getLatitude())
									+ " Lon:"
									+ new DecimalFormat("##.#####").format(location.getLongitude()));

					Speed_msg.setText(String.valueOf(speed_format) + " KM/h");

					try {
						String setdevelocidad = Config.cfg_speed();
						int ivelocidadrojo;
						try {
							// Parsed with the default locale's number format. intValue truncates,
							// so "80.7" becomes 80. The raw location speed is compared against it.
							ivelocidadrojo = NumberFormat.getInstance().parse(setdevelocidad).intValue();
							if (speed > ivelocidadrojo) {
								Log.e("myloc", "Velocidad mayor" +speed);
								Speed_msg
										.setBackgroundDrawable(getResources().getDrawable(
												R.drawable.layout_shape_red));
							} else {
								Log.e("myloc", "Velocidad menor"+speed);
								Speed_msg
										.setBackgroundDrawable(getResources().getDrawable(
												R.drawable.layout_shape_green));
							}

						} catch (ParseException e) {
							e.printStackTrace();
						}

					} catch (IOException e) {
						e.printStackTrace();
					}

					marcadores(map, move, TextoTracker);
				} else if (speed == 0) {
					Speed_msg
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.layout_shape));

				}

				marcadores(map, move, TextoTracker);

			}

			// Move the camera when the new position is outside the visible area
			VisibleRegion vr = map.getProjection().getVisibleRegion();
			LatLngBounds bounds = vr.latLngBounds;

			LatLng NuevaPosicion = new LatLng(location.getLatitude(),
					location.getLongitude());

			if (!bounds.contains(NuevaPosicion)) {
				map.animateCamera(CameraUpdateFactory.newLatLng(NuevaPosicion));
			}

		}

		// Updated for every fix, even when no listener is active.
		lastLoc = location;

	}

	public void back_button_web_view  (View v)
	{

		v.destroyDrawingCache();
		numero_solicitaciones_loc = 0;
		numero_solicitaciones_ami = 0;
		numero_solicitaciones_mess= 0;
		numero_solicitaciones = 0;

		Toast.makeText(getApplicationContext(), getString(R.string.onMapLongClick), Toast.LENGTH_SHORT).show();
		// Desencadenar el onPostExecute
		String IMEI = imei();
		String pageactual = path_site + "Android_Actual.php?imei=" + IMEI;

		new JSONParse().execute(pageactual);

	}



	public void clear_mess_my  (View v)
	{
	}



	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Both Booleans are unboxed here, and a null value throws NullPointerException.
		savedInstanceState.putBoolean("BotonIniciar", isIniciarPressed);
		savedInstanceState.putBoolean("my_first_time", my_first_time);
		super.onSaveInstanceState(savedInstanceState);

		if (my_first_time) {
			Log.i("Comments", "my_first_time on SAVE INST TRUE");
		} else {
			Log.i("Comments", "my_first_time  on SAVE INST FALSE");
		}

		SharedPreferences prefs = getSharedPreferences("MyPreferences", 0);
		Editor ed = prefs.edit();
		ed.putBoolean("HaveShownPrefs", false);
		// The saved-state flag is kept both in preferences and in the static field that onDestroy
		// checks.
		ed.putInt("saveinstant", 1);
		ed.commit();
		saveinstant = 1;

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);

		// Restore state members from saved instance
		isIniciarPressed = savedInstanceState.getBoolean("BotonIniciar");
		my_first_time = savedInstanceState.getBoolean("my_first_time");
		if (my_first_time) {
			Log.i("Comments", "my_first_time on RESTORE INST TRUE");
		} else {
			Log.i("Comments", "my_first_time  on RESTORE INST FALSE");
		}

		SharedPreferences prefs = getSharedPreferences("MyPreferences", 0);
		Editor ed = prefs.edit();
		ed.putBoolean("HaveShownPrefs", true);
		ed.commit();

	}

	@Override
	public void onMapClick(LatLng point) {
		// click_zona_amigo starts as null. Taps are recorded only when it is true, and null or
		// false ignores them.
		if (click_zona_amigo != null) {
			if (click_zona_amigo) {

				// Aca dibujar
				Marker marker = map.addMarker(new MarkerOptions().position(
						point).title("ZONE").snippet(email_click_amigo_zona));

				markerClicked = false;
				// Agregar al array

				arrayPoints.add(point);

			}
		}

	}

	/**
	 * The first marker click starts a new line at that marker, and each later click extends it.
	 * Returning true consumes the event.
	 */
	public boolean onMarkerClick(Marker marker) {

		if(markerClicked){

			if(polyline != null){

				polyline.remove();

				polyline = null;

			}

			// rectOptions keeps every point so far. The old polyline is removed and the whole line
			// is redrawn with the new point.
			rectOptions.add(marker.getPosition());
			rectOptions.color(Color.RED);
			polyline = map.addPolyline(rectOptions);

		}else{

			if(polyline != null){
				polyline.remove();
				polyline = null;
			}


			rectOptions = new PolylineOptions().add(marker.getPosition());
			markerClicked = true;
		}

		return true;
	}
	
	@Override
	public void onMapLongClick(LatLng arg0) {
		// A long press resets Browser_Launch and all request counters before reloading.
		Browser_Launch = "0";

		numero_solicitaciones_loc = 0;
		numero_solicitaciones_ami = 0;
		numero_solicitaciones_mess= 0;
		numero_solicitaciones = 0;

		Toast.makeText(getApplicationContext(), getString(R.string.onMapLongClick), Toast.LENGTH_SHORT).show();
		// Desencadenar el onPostExecute
		String IMEI = imei();
		String pageactual = path_site + "Android_Actual.php?imei=" + IMEI;

		new JSONParse().execute(pageactual);

	}

}
