/*
 * Reads device position from the network and GPS location providers and keeps the latest
 * coordinates in fields. The constructor runs getLocation, which checks which providers are on,
 * registers this object for updates and seeds the network or GPS fields from each provider's last
 * known fix. onLocationChanged is empty, so the fields change only in getLocation and in the
 * getters. Each getter re-queries its provider's cached fix and returns the previously stored
 * value when there is none. stopUsingGPS removes the registrations made by getLocation.
 */
package com.garnorex.myloc;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.TextView;

import java.io.IOException;

public class GPSAdmin extends Service implements LocationListener {

	final String CATEGORIA = "MyLoc";
	/**
	 * Source of the LocationManager. Instances are built with a caller's Context and do not use
	 * the service's own.
	 */
	private final Context mContext;
	boolean isGPSEnabled = false;
	boolean isNetworkEnabled = false;
	/**
	 * Set true in getLocation once either provider is enabled, and never set back to false.
	 */
	boolean canGetLocation = false;
	Location location;
	double GPSaltitude;
	double GPSlatitude;
	double GPSlongitude;
	long GPSTime;
	double GPSbearing;
	double NETlatitude;
	double NETlongitude;
	long NETTime;
	/**
	 * In meters: updates are requested only after moving at least 10 m.
	 */
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
	/**
	 * 1000 * 5 * 1 = 5000 ms, so updates come at most every 5 seconds.
	 */
	private static final long MIN_TIME_BW_UPDATES = 1000 * 5 * 1;
	protected LocationManager locationManager;
	
	

	public GPSAdmin(Context context) {
		this.mContext = context;
		// Runs immediately, so locationManager and the seeded fields are set before the
		// constructor returns.
		getLocation();
	}

	public Location getLocation() {
		// Any exception, such as a SecurityException without location permission, lands here, and
		// the current location is returned.
		try {

			locationManager = (LocationManager) mContext
					.getSystemService(Context.LOCATION_SERVICE);
			Log.i(CATEGORIA, "Entre en getLocation() ");
			// GPS STAUS
			isGPSEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			Log.i(CATEGORIA, "GPS STATUS: " + isGPSEnabled);
			// NET STATUS
			isNetworkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			Log.i(CATEGORIA, "Network Statussss: " + isNetworkEnabled);

			// With both providers off, nothing is registered and canGetLocation keeps its previous
			// value.
			if (!isGPSEnabled && !isNetworkEnabled) {
				Log.i(CATEGORIA, "Sin NET e GPS");
			} else {
				Log.i(CATEGORIA, "CON ALGO DE LOCALIZACION");
				this.canGetLocation = true;

				if (isNetworkEnabled) {
					Log.i(CATEGORIA, "CON NET SOLICITO POSICION");
					locationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER,
							MIN_TIME_BW_UPDATES,
							MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
					LocationListener locationListener = new LocationListener() {
						public void onLocationChanged(Location location) {
							NETlatitude = location.getLatitude();
							NETlongitude = location.getLongitude();
							Log.i(CATEGORIA, "Network Latitude:"+NETlatitude);
							Log.i(CATEGORIA, "Network Longitude:"+NETlongitude);
							Log.i(CATEGORIA, "CON NET FIM SOLICITO POSICION");
						}

						public void onStatusChanged(String provider, int status,
								Bundle extras) {
						}

						public void onProviderEnabled(String provider) {
						}

						public void onProviderDisabled(String provider) {
						}
					};

					if (locationManager != null) {
						// The fix is kept in the shared location field, which the GPS branch below
						// then tests.
						location = locationManager
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (location != null) {
							NETlatitude = location.getLatitude();
							NETlongitude = location.getLongitude();
							Log.i(CATEGORIA, "Network Latitude:" + NETlatitude);
							Log.i(CATEGORIA, "Network Longitude:" + NETlongitude);
						}
					}
				}

				if (isGPSEnabled) {
					// GPS updates are requested only when the network branch found no cached fix.
					// Otherwise the GPS fields keep their earlier values, 0.0 at first.
					if (location == null) {
						locationManager.requestLocationUpdates(
								LocationManager.GPS_PROVIDER,
								MIN_TIME_BW_UPDATES,
								MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
						if (locationManager != null) {
							location = locationManager
									.getLastKnownLocation(LocationManager.GPS_PROVIDER);
							if (location != null) {
								GPSlatitude = location.getLatitude();
								GPSlongitude = location.getLongitude();
								GPSbearing = location.getBearing();
								Log.i(CATEGORIA, "GPS Latitude:" + GPSlatitude);
								Log.i(CATEGORIA, "GPS Longitude:" + GPSlongitude);
								Log.i(CATEGORIA, "GPS Bearing:" + GPSbearing);
								
								TextView Location_msg = (TextView) findViewById(R.id.locmsg);
								Location_msg.setText(String.valueOf(" Lat:"
										+ GPSlatitude + " Lon:" + GPSlongitude));
								
								
							}
						}
					}
				} else {
					Log.i(CATEGORIA, "GPS NAO ");
					// showSettingsAlert has an empty body, so a disabled GPS only produces the log
					// line.
					showSettingsAlert();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// May be null, the network fix or the GPS fix, depending on which branch found a cached
		// location.
		return location;
	}

	// A service has no view hierarchy, so there is no view to look up
	private TextView findViewById(int locmsg) {
		return null;
	}

	public void onLocationChanged(Location location) {
		

	}

	public void stopUsingGPS() {
		if (locationManager != null) {
			// One call covers both providers because this same listener was registered for each.
			locationManager.removeUpdates(GPSAdmin.this);
		}
	}

	public Boolean TenhoGps() {
		// Reads the current GPS state without changing canGetLocation.
		locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		isGPSEnabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		return isGPSEnabled;
	}

	public double getLatitudeGPS() {
		Log.i(CATEGORIA, "Entre en GetLatitudeGPS");
		// Uses the manager set by the constructor. Each getter also overwrites the shared location
		// field with its provider's fix.
		location = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// With no cached GPS fix, this returns the earlier value, 0.0 if none was ever stored.
		if (location != null) {
			GPSlatitude = location.getLatitude();
			Log.i(CATEGORIA, "Get Latitude:" + GPSlatitude);
		}
		return GPSlatitude;
	}

	public double getAltitudeGPS() {
		Log.i(CATEGORIA, "Entre en GetAltitudeGPS");
		location = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location != null) {
			// Location reports 0.0 when the fix carries no altitude.
			GPSaltitude = location.getAltitude();
			Log.i(CATEGORIA, "Get getAltitudeGPS:" + GPSaltitude);
		}
		return GPSaltitude;
	}
	
	public double getLongitudeGPS() {
		location = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location != null) {
			GPSlongitude = location.getLongitude();
			Log.i(CATEGORIA, "GPS Lon:" + GPSlongitude);
		}
		return GPSlongitude;
	}

	public double getBearingGPS() {
		location = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location != null) {
			// Bearing is in degrees from 0 to 360, and 0.0 when the fix has none.
			GPSbearing = location.getBearing();
			Log.i(CATEGORIA, "GPS Bear:" + GPSbearing);
		}
		return GPSbearing;
	}

	public double getLatitudeNET() {
		location = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location != null) {
			NETlatitude = location.getLatitude();
			Log.i(CATEGORIA, "Get Latitude NET:" + NETlatitude);
		}
		return NETlatitude;
	}

	public double getLongitudeNET() {
		location = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location != null) {
			NETlongitude = location.getLongitude();
			Log.i(CATEGORIA, "Get Lon NET:" + NETlongitude);
		}
		return NETlongitude;
	}

	public double getTimeNET() {
		location = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location != null) {
			// Milliseconds since the epoch, UTC. The long is widened to double on return.
			NETTime = location.getTime();
		}
		return NETTime;
	}

	public double getTimeGPS() {
		location = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location != null) {
			GPSTime = location.getTime();
		}
		return GPSTime;
	}

	public boolean canGetLocation() {
		return this.canGetLocation;
	}

	/**
	 * Declared to throw IOException, so callers must catch it even though the body is empty.
	 */
	public void showSettingsAlert() throws IOException {
			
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
	public IBinder onBind(Intent arg0) {
		// Returning null means no client can bind to this service.
		return null;
	}

}
