/*
 * Robolectric tests of the MapaFiles map screen against the fixture's server. setUp seeds, through
 * protocol lines, two users with fixes, a friendship, one location request and one message. Each
 * test starts the activity once through myMarker and opens the user's own or the friend's
 * info-window dialog. It then clicks buttons and checks the server lines, the served pages,
 * markers, polygons, dialogs and toasts. A custom shadow delivers injected key events to the
 * newest window, and tearDown stops the fixture after every test.
 */
package com.garnorex.myloc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.input.InputManagerGlobal;
import android.location.Address;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** MapaFiles' map jobs: markers, their windows and map taps, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapJobsTest.ShadowOwnWindowKeys.class)
public class MapJobsTest {

	/** As on a device of the app's time, a key the app injects (simulateKey) reaches its own top window. */
	@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
	public static class ShadowOwnWindowKeys extends ShadowInputManagerGlobal {
		/**
		 * The key is posted to the main looper rather than dispatched at once, so it arrives after
		 * the current click handler returns; the last entry of mViews, read by reflection, is the
		 * window that receives it.
		 */
		@Implementation
		protected boolean injectInputEvent(InputEvent event, int mode) {
			new Handler(Looper.getMainLooper()).post(() -> {
				List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
				windows.get(windows.size() - 1).dispatchKeyEvent((KeyEvent) event);
			});
			// Reports success regardless, so the caller treats the injection as done.
			return true;
		}
	}

	/**
	 * The friend's IMEI differs from Phone.IMEI, and SITE is the base against which the tests
	 * compare every page URL the app builds.
	 */
	static final String ME = "ana@example.com", BOB = "bob@example.com", BOB_IMEI = "490154203237518",
			IMEI = Phone.IMEI, SITE = "http://www.geo-app.example/app/";

	Phone phone;
	/**
	 * activity and map stay null until myMarker first runs; every helper that reads map needs that
	 * call first.
	 */
	MapaFiles activity;
	GoogleMap map;

	/** Me and my friend Bob, each with a position; Bob has asked for my location and sent me a message. */
	@Before
	public void setUp() throws Exception {
		phone = new Phone(true).registered(ME);
		// Each fix uses the same GPS and network coordinates and the time 10:00:00, which the
		// snippet assertions rely on.
		fix(IMEI, -23.5505, -46.6333, "2026-12-16");
		phone.send("999,999,MYLOCNEW,USER5678," + BOB_IMEI + "," + BOB + ",3;");
		fix(BOB_IMEI, -23.5605, -46.6433, "2026-12-13");
		// A MYLOCFYF request followed by the friend's MYLOCFRI line makes the two users friends;
		// then the friend sends one location request and one message, which produce the counts of
		// 1 that the window tests read.
		phone.send("999,999,MYLOCFYF," + BOB + "," + IMEI + ";");
		phone.send("999,999,MYLOCFRI," + BOB_IMEI + "," + IMEI + "*,1*;");
		phone.send("999,999,MYLOCNRL," + ME + "," + BOB_IMEI + ",0;");
		phone.send("999,999,MYLOCNMG," + ME + "," + BOB_IMEI + ",99,Hello;");
	}

	@After
	public void tearDown() {
		phone.stop();
	}

	@Test
	public void friendWindowDeletesTheFriend() throws Exception {
		AlertDialog window = friendWindow();
		window.findViewById(R.id.DeleteUser).performClick();
		assertEquals("999,999,MYLOCNDU," + BOB + "," + IMEI + ";", phone.line("MYLOCNDU"));
		assertEquals(activity.getString(R.string.Delete_User), ShadowToast.getTextOfLatestToast());
		assertTrue(Phone.until(() -> !window.isShowing()));
	}

	@Test
	public void friendWindowRequestsTheLocation() throws Exception {
		AlertDialog window = friendWindow();
		window.findViewById(R.id.RequestLoc).performClick();
		// Index 1 skips the MYLOCNRL line sent in setUp, so this is the line the button produced.
		assertEquals("999,999,MYLOCNRL," + BOB + "," + IMEI + ",0;", line("MYLOCNRL", 1));
		assertTrue(Phone.until(() -> !window.isShowing()));
		// The friend's notification page then shows one pending item of type 0.
		assertTrue(page("Android_Noti_My.php?imei=" + BOB_IMEI).contains("{\"tipo\":0,\"cantidad\":1}"));
	}

	@Test
	public void friendWindowChats() throws Exception {
		friendWindow().findViewById(R.id.SendMessage).performClick();
		// The chat opens inside the activity itself, addressed to the friend.
		assertEquals(BOB, text(activity.getWindow().getDecorView(), R.id.Mssg_To));
		((EditText) activity.findViewById(R.id.msg_edit)).setText("See you at 5");
		activity.findViewById(R.id.send_btn).performClick();
		assertEquals("999,999,MYLOCNMG," + BOB + "," + IMEI + ",99,See you at 5;", line("MYLOCNMG", 1));
		// A sent message shows on the friend's page as type 2, just as a location request shows as
		// type 0.
		assertTrue(page("Android_Noti_My.php?imei=" + BOB_IMEI).contains("{\"tipo\":2,\"cantidad\":1}"));
		// Exit: the map screen again, with my marker
		activity.findViewById(R.id.exit).performClick();
		assertTrue(activity.isFinishing());
		// Exit finishes the activity and starts a new MapaFiles; the test builds it from that
		// intent to check that the user's marker comes back.
		Intent again = shadowOf(activity).getNextStartedActivity();
		assertEquals(MapaFiles.class.getName(), again.getComponent().getClassName());
		activity = Robolectric.buildActivity(MapaFiles.class, again).setup().get();
		map = Phone.map(activity);
		assertTrue(Phone.until(() -> marker(ME) != null));
	}

	@Test
	public void friendWindowShowsThePathWithDayColouredIcons() throws Exception {
		// A second GPS fix on a later day, then a fix with zero GPS coordinates, gives three path
		// markers in the order the server returns them.
		fix(BOB_IMEI, -23.5610, -46.6440, "2026-12-14");
		// no GPS fix: the network position, with the cel_verd icon
		phone.send("123,999,MYLOC584_LOAD,0,0,0," + BOB_IMEI + ",-23.5620,-46.6450,2026-12-15,10:00:00,760;");
		friendWindow().findViewById(R.id.Path).performClick();
		assertTrue(Phone.until(() -> map.getMarkers().size() == 3));
		List<Marker> path = map.getMarkers();
		// the icon fetched for a fix has its day's colour: day % 4 gives 0 blue, 1 green, 2 red, 3 yellow
		assertEquals(Color.GREEN, path.get(0).getIcon().getBitmap().getPixel(0, 0));
		assertEquals(Color.RED, path.get(1).getIcon().getBitmap().getPixel(0, 0));
		assertEquals(-23.5620, path.get(2).getPosition().latitude, 1e-9);
		assertEquals(R.drawable.cel_verd, path.get(2).getIcon().getResourceId());
	}

	@Test
	public void friendWindowDrawsAZone() throws Exception {
		friendWindow().findViewById(R.id.Zone).performClick();
		// Zone mode starts with all markers cleared from the map.
		assertTrue(map.getMarkers().isEmpty());
		LatLng[] points = { new LatLng(-23.55, -46.63), new LatLng(-23.56, -46.63), new LatLng(-23.56, -46.64) };
		// Each map tap adds a corner marker, so the third tap's marker is at index 2.
		map.performMapClick(points[0]);
		map.performMapClick(points[1]);
		// a ZONE marker keeps the map's own window; two corners make no zone
		map.performMarkerClick(map.getMarkers().get(0));
		assertEquals("ZONE\n" + BOB, ((TextView) map.getInfoWindowView()).getText().toString());
		assertTrue(map.getPolygons().isEmpty());
		map.performMapClick(points[2]);
		// Tapping the third corner's marker closes the polygon, with the corners in tap order, and
		// opens a dialog asking for its name.
		map.performMarkerClick(map.getMarkers().get(2));
		assertEquals(Arrays.asList(points), map.getPolygons().get(0).getPoints());
		AlertDialog name = Phone.dialog();
		((EditText) shadowOf(name).getView()).setText("School");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the work posted from the positive button runs before the line
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Corners are sent as (lat*lon) groups in tap order, followed by the friend, the zone name
		// and the user's IMEI.
		assertEquals("999,999,MYLOCZONA,0,(-23.55*-46.63)(-23.56*-46.63)(-23.56*-46.64)," + BOB + ",School," + IMEI + ";",
				phone.line("MYLOCZONA"));
	}

	@Test
	public void myWindowAcceptsAFriendRequest() throws Exception {
		String carl = "carl@example.com", carlImei = "352099001761481";
		// A third user asks the user for friendship, which shows as a count of 1 on the
		// notifications view of the user's own window.
		phone.send("999,999,MYLOCNEW,USER9012," + carlImei + "," + carl + ",3;");
		fix(carlImei, -23.5405, -46.6233, "2026-12-16");
		phone.send("999,999,MYLOCFYF," + ME + "," + carlImei + ";");
		AlertDialog window = myWindow();
		assertEquals("1", text(window.getWindow().getDecorView(), R.id.notifications));
		window.findViewById(R.id.notifications).performClick();
		// The request list loads in the background, so the test waits until the newest dialog has
		// items.
		assertTrue(Phone.until(() -> shadowOf(Phone.dialog()).getItems() != null));
		AlertDialog requests = Phone.dialog();
		assertEquals(1, shadowOf(requests).getItems().length);
		// Each item ends with **Email: followed by the requester's address.
		assertTrue(shadowOf(requests).getItems()[0].toString().endsWith("**Email:" + carl));
		shadowOf(requests).clickOnItem(0);
		requests.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting sends MYLOCFRI with the user's IMEI first, then the requester's IMEI and the
		// code 2, each ending in *.
		assertEquals("999,999,MYLOCFRI," + IMEI + "," + carlImei + "*,2*;", line("MYLOCFRI", 1));
		// Refreshing the friends menu then adds a marker for the new friend.
		shadowOf(activity).clickMenuItem(R.id.Menu_FR);
		assertTrue(Phone.until(() -> marker(carl) != null));
	}

	@Test
	public void myWindowWebViewsShowAndClearMessagesAndLocationRequests() throws Exception {
		AlertDialog window = myWindow();
		assertEquals("1", text(window.getWindow().getDecorView(), R.id.SendMessageMy));
		window.findViewById(R.id.SendMessageMy).performClick();
		Dialog web = ShadowDialog.getLatestDialog();
		String url = shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertEquals(SITE + "consultar_mess_android.php?imei=" + IMEI, url);
		// The message view loads the page with JavaScript off, and the same URL fetched directly
		// lists the friend's message.
		assertFalse(((WebView) web.findViewById(R.id.webView1)).getSettings().getJavaScriptEnabled());
		assertTrue(new JSONParser_Noti_My().getJSONFromUrl(url).contains("<li>" + BOB + ": Hello</li>"));
		web.findViewById(R.id.clear_mess_my).performClick();
		// The type codes in MYLOCCLEAR match the tipo values on the notification page: 2 clears
		// messages here and 0 clears location requests below.
		assertEquals("999,999,MYLOCCLEAR," + IMEI + ",2,;", phone.line("MYLOCCLEAR"));
		assertFalse(web.isShowing());

		assertEquals("1", text(window.getWindow().getDecorView(), R.id.RequestLocMy));
		window.findViewById(R.id.RequestLocMy).performClick();
		web = ShadowDialog.getLatestDialog();
		url = shadowOf((WebView) web.findViewById(R.id.webViewLocReq)).getLastLoadedUrl();
		assertEquals(SITE + "consultar_locreq_android.php?imei=" + IMEI, url);
		assertTrue(new JSONParser_Noti_My().getJSONFromUrl(url).contains("<li>" + BOB + "</li>"));
		// The old marker object is kept so the wait below can tell when the user's marker has been
		// redrawn.
		Marker before = marker(ME);
		web.findViewById(R.id.ok).performClick();
		assertEquals("999,999,MYLOCCLEAR," + IMEI + ",0,;", line("MYLOCCLEAR", 1));
		// my marker comes back with the counts the server now gives
		assertTrue(Phone.until(() -> marker(ME) != null && marker(ME) != before));
		View again = myWindow().getWindow().getDecorView();
		// A freshly opened window shows both counts back at 0.
		assertEquals("0", text(again, R.id.RequestLocMy));
		assertEquals("0", text(again, R.id.SendMessageMy));
	}

	@Test
	public void myWindowShowsMyPath() throws Exception {
		// A later fix gives a two-marker path, oldest first.
		fix(IMEI, -23.5510, -46.6340, "2026-12-17");
		myWindow().findViewById(R.id.Path).performClick();
		assertTrue(Phone.until(() -> map.getMarkers().size() == 2));
		assertEquals(-23.5505, map.getMarkers().get(0).getPosition().latitude, 1e-9);
		assertEquals(-23.5510, map.getMarkers().get(1).getPosition().latitude, 1e-9);
	}

	@Test
	public void myWindowSharesAFollowMeLink() throws Exception {
		myWindow().findViewById(R.id.Share).performClick();
		String pass = phone.line("MYLOCPASS").split(",")[3];
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(activity.getString(R.string.text_share) + "  " + SITE + "share.php?share=" + pass,
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void myWindowCloses() throws Exception {
		AlertDialog window = myWindow();
		window.findViewById(R.id.Close_My).performClick();
		assertTrue(Phone.until(() -> !window.isShowing()));
	}

	@Test
	public void infoWindowsShowNameEmailDateAddressAndDistance() throws Exception {
		Address address = new Address(Locale.US);
		// Queued for the geocoder shadow; the direccion view joins the two address lines with a
		// comma and a space.
		address.setAddressLine(0, "Avenida Paulista, 1000");
		address.setAddressLine(1, "Sao Paulo");
		ShadowGeocoderAddresses.addresses.add(address);
		String where = "Avenida Paulista, 1000, Sao Paulo";
		// For the user's own marker, with no name stored the window shows the No_Name text, and
		// notifications_loc_nro shows setUp's single location request.
		View own = contents(myMarker());
		assertEquals(activity.getString(R.string.Name) + activity.getString(R.string.No_Name), text(own, R.id.nome));
		assertEquals(activity.getString(R.string.Title_Marker) + ME, text(own, R.id.email));
		assertEquals("GPS *Date: 2026-12-16 Time: 10:00:00", text(own, R.id.snippet));
		assertEquals(where, text(own, R.id.direccion));
		assertEquals("1", text(own, R.id.notifications_loc_nro));

		shadowOf(activity).clickMenuItem(R.id.Menu_FR);
		assertTrue(Phone.until(() -> marker(BOB) != null));
		View friend = contents(marker(BOB));
		// the friends' rows as the app rebuilds them: a valid array, one row per friend
		assertEquals(1, new JSONArray(new JSONParser().getJSONFromUrl(SITE + "Android_Amigos.php?imei=" + IMEI)).length());
		assertEquals(activity.getString(R.string.Title_Marker) + BOB, text(friend, R.id.email));
		assertEquals(where, text(friend, R.id.direccion));
		// The distance text is the metres from the friend's fix to the user's, checked against
		// Location.distanceBetween to within 0.01, followed by the metros and fromyou strings.
		float[] metres = new float[1];
		Location.distanceBetween(-23.5605, -46.6433, -23.5505, -46.6333, metres);
		String[] distance = text(friend, R.id.distancia).split(" ", 2);
		assertEquals(metres[0], Double.parseDouble(distance[0]), 0.01);
		assertEquals(activity.getString(R.string.metros) + " " + activity.getString(R.string.fromyou), distance[1]);

		// Path from the friend's window redraws the friend as a path marker; its window has no
		// nome view and shows that fix's own date.
		map.performInfoWindowClick(marker(BOB));
		Phone.dialog().findViewById(R.id.Path).performClick();
		assertTrue(Phone.until(() -> marker(BOB) != null));
		View path = contents(marker(BOB));
		assertNull(path.findViewById(R.id.nome));
		assertEquals("GPS *Date: 2026-12-13 Time: 10:00:00", text(path, R.id.snippet));
		assertEquals(where, text(path, R.id.direccion));
	}

	@Test
	public void longPressResetsTheCountsAndReloadsMyPosition() throws Exception {
		myMarker();
		// meanwhile I moved and Bob asked again
		fix(IMEI, -23.5700, -46.6500, "2026-12-16");
		phone.send("999,999,MYLOCNRL," + ME + "," + BOB_IMEI + ",0;");
		// A long press shows the onMapLongClick toast and reloads the user's marker from the
		// server, now at the new fix and with the request count at 2.
		map.performMapLongClick(new LatLng(-23.55, -46.63));
		assertEquals(activity.getString(R.string.onMapLongClick), ShadowToast.getTextOfLatestToast());
		assertTrue(Phone.until(() -> marker(ME) != null && marker(ME).getPosition().latitude == -23.57));
		assertEquals("2", text(contents(marker(ME)), R.id.notifications_loc_nro));
	}

	@Test
	public void withTheServerGoneMyPathAndFriendRequestsShowNoInternet() throws Exception {
		AlertDialog window = myWindow();
		// The server is stopped while the window is still open, so both Path and notifications
		// must fall back to the INTERNET_Set1 dialog, with a NoInternet toast.
		phone.stop();
		window.findViewById(R.id.Path).performClick();
		assertTrue(Phone.until(() -> activity.getString(R.string.INTERNET_Set1).equals(Phone.message(Phone.dialog()))));
		assertEquals(activity.getString(R.string.NoInternet), ShadowToast.getTextOfLatestToast());
		AlertDialog first = Phone.dialog();
		window.findViewById(R.id.notifications).performClick();
		// The second dialog must differ from the first, so the notifications button is shown to
		// open its own dialog.
		assertTrue(Phone.until(() -> Phone.dialog() != first
				&& activity.getString(R.string.INTERNET_Set1).equals(Phone.message(Phone.dialog()))));
	}

	/** Starts MapaFiles, once, and waits for my marker from Android_Actual.php. */
	private Marker myMarker() {
		// The activity is built only on the first call, so repeated helper calls within one test
		// share the same activity and map.
		if (activity == null) {
			activity = Robolectric.buildActivity(MapaFiles.class).setup().get();
			map = Phone.map(activity);
			assertTrue(Phone.until(() -> marker(ME) != null));
		}
		return marker(ME);
	}

	/** Taps my marker's info window: the layout_info_my_noti3 dialog. */
	private AlertDialog myWindow() {
		Marker me = myMarker();
		map.performInfoWindowClick(me);
		return Phone.dialog();
	}

	/** Shows my friends (Menu_FR) and taps Bob's info window: the layout_info_amigo_noti3 dialog. */
	private AlertDialog friendWindow() {
		myMarker();
		shadowOf(activity).clickMenuItem(R.id.Menu_FR);
		assertTrue(Phone.until(() -> marker(BOB) != null));
		map.performInfoWindowClick(marker(BOB));
		return Phone.dialog();
	}

	/** Taps a marker: the view the app's info-window adapter gives. */
	private View contents(Marker marker) {
		map.performMarkerClick(marker);
		return map.getInfoWindowView();
	}

	private Marker marker(String email) {
		for (Marker m : map.getMarkers()) {
			// Matches on ':' plus the email, so it relies on the Title_Marker text ending in a
			// colon; it returns the first matching marker, or null if none matches.
			if (m.getTitle().endsWith(":" + email)) {
				return m;
			}
		}
		return null;
	}

	private String line(String word, int index) throws InterruptedException {
		// Waits up to 5000 ms for the server's line with this word at the given index.
		return phone.server.awaitLine(word, index, 5000);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private void fix(String imei, double lat, double lon, String date) throws Exception {
		phone.send("123,999,MYLOC584_LOAD," + lat + "," + lon + ",0," + imei + "," + lat + "," + lon + "," + date + ",10:00:00,760;");
	}

	/** A server page as the app reads it. */
	private static String page(String name) {
		// Fetches the page with the same POST reader the app uses, so a stopped server gives
		// NoInternet instead of an exception.
		return new JSONParser_Noti_My().getJSONFromUrl("http://geo-app.example/app/" + name);
	}
}
