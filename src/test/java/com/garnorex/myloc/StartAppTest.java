/*
 * Starts MapaFiles on a registered phone whose position the server holds, then checks the map, the
 * buttons, the own marker, the version line, GCM registration and how the camera follows fixes
 * across pause and resume. It then draws the window to target/mapafiles.png and prints the server
 * lines, markers and last toast. Two more tests check the GPS prompt when GPS is off and that each
 * other declared activity starts without finishing.
 */
package com.garnorex.myloc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's start: MapaFiles against the server replacement; leaves target/mapafiles.png and prints what happened. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

	Phone phone;

	@After
	public void tearDown() {
		phone.stop();
	}

	@Test
	public void mapaFilesStartsWithMapButtonsAndMyMarker() throws Exception {
		phone = new Phone(true).registered("ana@example.com");
		// The position goes in before the activity is built, so the start can load it as the first
		// marker.
		phone.send("123,999,MYLOC584_LOAD,-23.55,-46.63,0," + Phone.IMEI + ",-23.55,-46.63,2026-12-16,10:00:00,760;");

		ActivityController<MapaFiles> controller = Robolectric.buildActivity(MapaFiles.class).setup();
		MapaFiles activity = controller.get();
		GoogleMap map = Phone.map(activity);
		assertNotNull(map);
		assertEquals(activity.getString(R.string.Start), ((Button) activity.findViewById(R.id.btIniciarS)).getText().toString());
		assertEquals(activity.getString(R.string.Stop1), ((Button) activity.findViewById(R.id.btPararS)).getText().toString());
		assertTrue(Phone.until(() -> !map.getMarkers().isEmpty()));
		// The first marker is the phone's own, titled with its e-mail.
		Marker my = map.getMarkers().get(0);
		assertEquals(activity.getString(R.string.Title_Marker) + "ana@example.com", my.getTitle());
		assertEquals(-23.55, my.getPosition().latitude, 1e-9);
		// The start must have sent MYLOCVER.
		assertNotNull(phone.line("MYLOCVER"));
		// GCM registration must have left a non-empty id.
		assertTrue(GCMRegistrar.getRegistrationId(activity).length() > 0);

		// the map follows a GPS fix that leaves the screen
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// 3 s of looper time pass first, as TrackingTest.move does between fixes; a fix off the
		// screen must bring the camera target onto it.
		phone.fix(-22.9, -43.2, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new LatLng(-22.9, -43.2), map.getCameraPosition().target);
		// the screen goes off and on again: the pause is saved and the map still follows
		controller.pause();
		// Pausing stores my_first_time as false in MyPrefsFile.
		assertFalse(activity.getSharedPreferences("MyPrefsFile", 0).getBoolean("my_first_time", true));
		controller.resume();
		// After resume, the same 3 s and a new fix must still move the camera.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		phone.fix(-22.95, -43.25, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new LatLng(-22.95, -43.25), map.getCameraPosition().target);

		View root = activity.getWindow().getDecorView();
		// Sized from the laid-out decor view: 360x640 dp at xhdpi's factor of 2 gives 720x1280
		// pixels, drawn with native graphics.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		new File("target").mkdirs();
		FileOutputStream png = new FileOutputStream("target/mapafiles.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();

		System.out.println("MapaFiles started; screenshot: target/mapafiles.png");
		// The printouts are for reading the run; nothing asserts on them.
		System.out.println("Lines the server received: " + phone.server.lines());
		for (Marker m : map.getMarkers()) {
			System.out.println("Marker: " + m.getTitle() + " | " + m.getSnippet() + " | " + m.getPosition());
		}
		System.out.println("Last toast: " + ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gpsOffAsksToTurnItOn() throws Exception {
		phone = new Phone(true).registered("ana@example.com");
		LocationManager lm = (LocationManager) phone.app.getSystemService(Context.LOCATION_SERVICE);
		// GPS is switched off after Phone enabled it, before the activity starts.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MapaFiles activity = Robolectric.buildActivity(MapaFiles.class).setup().get();
		boolean asked = false;
		// All shown dialogs are scanned, since a later one can be the latest; |= keeps any match.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			asked |= d instanceof AlertDialog && activity.getString(R.string.GPS_Set).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()));
		}
		assertTrue(asked);
	}

	@Test
	public void everyOtherDeclaredActivityStarts() throws Exception {
		phone = new Phone(true).registered("ana@example.com");
		// Every class gets the same EmailMarker extra, so those that read it have a value.
		Class<?>[] others = { MapaFilesOLD.class, MapaFilesOK2.class, GPSPrincipal.class, HelpActivity.class,
				HelpActivity2.class, LongPress.class, AmiOptions.class };
		for (Class<?> cls : others) {
			Intent intent = new Intent(phone.app, cls).putExtra("EmailMarker", "bob@example.com");
			@SuppressWarnings("unchecked")
			Activity activity = Robolectric.buildActivity((Class<Activity>) cls, intent).setup().get();
			// Passes if the content view exists and the activity has not finished itself during
			// setup.
			assertNotNull(cls.getSimpleName(), activity.getWindow().getDecorView().findViewById(android.R.id.content));
			assertTrue(cls.getSimpleName(), !activity.isFinishing());
		}
	}
}
