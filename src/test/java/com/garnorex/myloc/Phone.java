/*
 * Prepares a Robolectric device for MapaFiles: mounted external storage with a download folder of
 * settings files, a fixed IMEI, enabled GPS and network providers with a fix at LAT, LON, and
 * optionally a ReplacementServer whose socket port goes into the settings. A test builds one
 * Phone, then uses setting and read on the settings files, send to push protocol lines through
 * MapaFiles.envia_socket, line to wait for what the server received, and stop in tearDown. The
 * static helpers poll the main looper, find the map and read the latest dialog, and Contacts
 * answers the contact queries of the invitation flow.
 */
package com.garnorex.myloc;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import server.ReplacementServer;

/** Test helper: a phone set up as a real one would be, pointed at the server replacement. */
public class Phone {

	/**
	 * Set as the TelephonyManager's device id, and part of the lines the tests expect from this
	 * phone.
	 */
	static final String IMEI = "356938035643809";
	/**
	 * Where the constructor's fix puts the phone; TrackingTest expects its first report here.
	 */
	static final double LAT = -23.5505, LON = -46.6333;

	final Application app = RuntimeEnvironment.getApplication();
	final ReplacementServer server;
	/**
	 * External-storage folder that holds the app's .ok settings files.
	 */
	final File download;

	/** A phone with storage, IMEI and a GPS fix, and a server on socket port (any) and HTTP port 80 (null: none). */
	Phone(boolean withServer) throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		download = new File(Environment.getExternalStorageDirectory(), "download");
		download.mkdirs();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Sets the last known location before any activity starts, so a start has a position.
		fix(LAT, LON, 0);
		// The geocoder list is static, so each Phone clears what earlier tests added.
		ShadowGeocoderAddresses.addresses.clear();
		if (withServer) {
			// Socket port 0 lets the system pick a free one; socketPort() then reports it for the
			// port file.
			server = new ReplacementServer(0, 80);
			server.start();
			setting("myloc_PORT.ok", String.valueOf(server.socketPort()));
		} else {
			server = null;
			// Port 1 with no server, so connections to it are expected to fail.
			setting("myloc_PORT.ok", "1");
		}
		setting("myloc_IP.ok", "127.0.0.1");
	}

	/** A registered user: the e-mail and IMEI files the first start writes. */
	Phone registered(String email) throws Exception {
		setting("myloc_EMAIL.ok", email);
		setting("myloc_IMEI.ok", IMEI);
		// Tells the server of the user as a first start would, with fixed USER and trailing
		// fields.
		send("999,999,MYLOCNEW,USER1234," + IMEI + "," + email + ",3;");
		return this;
	}

	/** A GPS (and network) fix, as the last known location and as an update. */
	Location fix(double lat, double lon, float speed) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		loc.setAltitude(760);
		loc.setTime(System.currentTimeMillis());
		loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// Speed is set only when positive, so a zero-speed fix has hasSpeed() false.
		if (speed > 0) {
			loc.setSpeed(speed);
		}
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
		// The network provider gets a copy with the same values, so either provider gives the same
		// last location.
		Location net = new Location(loc);
		net.setProvider(LocationManager.NETWORK_PROVIDER);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, net);
		// Also delivered as an update to registered listeners, which is how a running activity or
		// service sees the move.
		shadowOf(lm).simulateLocation(loc);
		return loc;
	}

	void setting(String name, String value) throws IOException {
		// Overwrites the whole file; tests change settings while the app runs, such as the port in
		// TrackingTest.
		FileWriter w = new FileWriter(new File(download, name));
		w.write(value);
		w.close();
	}

	String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(download, name).toPath()), "UTF-8");
	}

	/** A line as another phone would send it. */
	void send(String line) throws Exception {
		MapaFiles.envia_socket(line);
	}

	String line(String word) throws InterruptedException {
		// Waits up to 5 s; the tests treat a null result as no such line.
		return server.awaitLine(word, 5000);
	}

	void stop() {
		// A Phone built without a server has nothing to stop.
		if (server != null) {
			server.stop();
		}
	}

	/** Runs the main looper, letting background tasks finish, until the condition holds (or 10 s pass). */
	static boolean until(BooleanSupplier condition) {
		// A wall-clock deadline, since background threads run in real time while the main looper
		// only runs when idled.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				// Gives other threads time between looper runs; with 20 ms sleeps, about 500
				// rounds at most fit in the 10 s.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a failure.
				return false;
			}
		}
		return false;
	}

	static GoogleMap map(FragmentActivity activity) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.layout_map)).getMap();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog dialog) {
		// String.valueOf turns a missing message into the text "null" instead of throwing.
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** A phone's contacts: contact 1 (Bob) has an e-mail, any other has none. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Both columns are on every cursor, so callers can look either up by name even when no
			// row comes back.
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts.DISPLAY_NAME, Email.DATA });
			// Only the e-mail query for contact 1 gets a row: the URI, selection and first
			// argument must all match exactly.
			if (uri.equals(Email.CONTENT_URI) && "contact_id=?".equals(selection) && "1".equals(args[0])) {
				c.addRow(new Object[] { "Bob", "bob@example.com" });
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
