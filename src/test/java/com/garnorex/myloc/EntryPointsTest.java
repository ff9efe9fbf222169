/*
 * Robolectric tests that drive several activities and page readers end to end. Each test builds a
 * Phone fixture, starts an activity, clicks views or menu items, and then checks one of three
 * results: the protocol line the fake server received, the text or markers shown, or the intent
 * started. The weather test uses its own local sockets instead of the fixture. tearDown restores
 * the static menu-key setting that one test changes, and it stops the fixture only when a test
 * assigned phone.
 */
package com.garnorex.myloc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewConfiguration;

/** The other entry points: AmiOptions, GPSPrincipal, MapaFilesOLD, MapaFilesOK2 and ColocoTempo. */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {

	/**
	 * This is the IMEI of a second, followed phone; it differs from Phone.IMEI so that its marker
	 * and lines can be told apart from the user's own.
	 */
	static final String BOB_IMEI = "356938035643810";

	Phone phone;

	@After
	public void tearDown() {
		// One test turns the permanent menu key off; the shadow setting is static and would
		// otherwise carry over into later tests.
		ShadowViewConfiguration.setHasPermanentMenuKey(true);
		if (phone != null) {
			phone.stop();
		}
	}

	/** The action bar's menu view, which holds the options menu. */
	private static ActionMenuView menuView(View view) {
		// Searches the view tree depth first, in child order, and returns the first ActionMenuView
		// found, or null when the tree has none.
		if (view instanceof ActionMenuView) {
			return (ActionMenuView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ActionMenuView found = menuView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private AmiOptions amiOptions() {
		// The EmailMarker extra names the friend the options screen acts on; it shows in Email_Ami
		// and is the second field of every line sent.
		Intent intent = new Intent(phone.app, AmiOptions.class).putExtra("EmailMarker", "bob@example.com");
		return Robolectric.buildActivity(AmiOptions.class, intent).setup().get();
	}

	/**
	 * Each tested action finishes AmiOptions, so a fresh activity is built before every button.
	 */
	@Test
	public void amiOptionsDeletesRequestsLocationMessagesAndCloses() throws Exception {
		phone = new Phone(true).registered("ana@example.com");
		AmiOptions ami = amiOptions();
		assertEquals("bob@example.com", ((TextView) ami.findViewById(R.id.Email_Ami)).getText().toString());
		ami.findViewById(R.id.DeleteUser).performClick();
		assertEquals("999,999,MYLOCNDU,bob@example.com," + Phone.IMEI + ";", phone.line("MYLOCNDU"));
		assertTrue(ami.isFinishing());

		ami = amiOptions();
		ami.findViewById(R.id.RequestLoc).performClick();
		assertEquals("999,999,MYLOCNRL,bob@example.com," + Phone.IMEI + ",0;", phone.line("MYLOCNRL"));
		assertTrue(ami.isFinishing());

		ami = amiOptions();
		ami.findViewById(R.id.SendMessage).performClick();
		EditText msg = (EditText) ami.findViewById(R.id.msg_edit);
		msg.setText("see you at 8, ok?");
		ami.findViewById(R.id.send_btn).performClick();
		// The message field keeps the commas typed by the user, so "see you at 8, ok?" is sent
		// unchanged after the 99 field, and the edit box is emptied afterwards.
		assertEquals("999,999,MYLOCNMG,bob@example.com," + Phone.IMEI + ",99,see you at 8, ok?;", phone.line("MYLOCNMG"));
		assertEquals("", msg.getText().toString());

		// Path and Ok are only required to close the screen; no line is checked for them.
		for (int button : new int[] { R.id.Path, R.id.Ok }) {
			ami = amiOptions();
			ami.findViewById(button).performClick();
			assertTrue(ami.isFinishing());
		}
	}

	@Test
	public void gpsPrincipalShowsTheGpsFixOrNothingWithoutLocation() throws Exception {
		phone = new Phone(false);
		GPSPrincipal gps = Robolectric.buildActivity(GPSPrincipal.class).setup().get();
		gps.findViewById(R.id.btIniciarS).performClick();
		// The label has a leading space and no comma, e.g. with LAT 1.5 and LON 2.5 it reads "
		// Lat:1.5 Lon:2.5".
		assertEquals(" Lat:" + Phone.LAT + " Lon:" + Phone.LON, ((TextView) gps.findViewById(R.id.locmsg)).getText().toString());

		// location off: nothing to show
		LocationManager lm = phone.app.getSystemService(LocationManager.class);
		// Both providers are switched off before a second GPSPrincipal is built, so that activity
		// has no provider to read and its label must stay empty.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		gps = Robolectric.buildActivity(GPSPrincipal.class).setup().get();
		gps.findViewById(R.id.btIniciarS).performClick();
		assertEquals("", ((TextView) gps.findViewById(R.id.locmsg)).getText().toString());
	}

	@Test
	public void mapaFilesOldSends584LoadAndUnloadForCm584() throws Exception {
		phone = new Phone(true).registered("ana@example.com");
		MapaFilesOLD old = Robolectric.buildActivity(MapaFilesOLD.class).setup().get();
		Menu menu = menuView(old.getWindow().getDecorView()).getMenu();
		// The options menu is filled after setup, so the test waits until it has items before
		// looking any up.
		assertTrue(Phone.until(() -> menu.size() > 0));
		assertNotNull(menu.findItem(R.id.Menu_ADD));
		// With the registered account the normal items appear without the 584 items; after the
		// stored email is changed to one under the cm584 host, a newly built activity offers both.
		assertNull(menu.findItem(R.id.Menu_584_LOAD));

		phone.setting("myloc_EMAIL.ok", "ana@cm584.example.com");
		MapaFilesOLD old584 = Robolectric.buildActivity(MapaFilesOLD.class).setup().get();
		Menu menu584 = menuView(old584.getWindow().getDecorView()).getMenu();
		assertTrue(Phone.until(() -> menu584.size() > 0));
		assertNotNull(menu584.findItem(R.id.Menu_584_LOAD));
		assertNotNull(menu584.findItem(R.id.Menu_584_UNLOAD));

		// Date and time come from the clock when the item is pressed, so they are matched by
		// pattern; 760.0 is the last field, where ServicoGPS places the altitude.
		String dateTime = "\\d{4}-\\d\\d-\\d\\d,\\d\\d:\\d\\d:\\d\\d";
		shadowOf(old584).clickMenuItem(R.id.Menu_584_LOAD);
		assertTrue(phone.line("MYLOC584_LOAD").matches("123,999,MYLOC584_LOAD," + Phone.LAT + "," + Phone.LON + ",0," + Phone.IMEI
				+ "," + Phone.LAT + "," + Phone.LON + "," + dateTime + ",760.0;"));
		// Moves the fix so that the UNLOAD line carries different coordinates from the LOAD line.
		phone.fix(-23.56, -46.64, 0);
		shadowOf(old584).clickMenuItem(R.id.Menu_584_UNLOAD);
		assertTrue(phone.line("MYLOC584_UNLOAD").matches("123,999,MYLOC584_UNLOAD,-23.56,-46.64,0," + Phone.IMEI
				+ ",-23.56,-46.64," + dateTime + ",760.0;"));

		// the server keeps both: the last is the current position, both are the path
		String actual = new JSONParser().getJSONFromUrl("http://tracker.example/Myloc/Android_Actual.php?imei=" + Phone.IMEI);
		// The current-position page starts with the newest fix; only the prefix is compared,
		// because the data field follows.
		assertTrue(actual, actual.startsWith("[{\"latitude\":\"-23.56\",\"longitude\":\"-46.64\",\"data\""));
		String path = new JSONParser().getJSONFromUrl("http://tracker.example/Myloc/PercursosMy.php?imei=" + Phone.IMEI);
		// The path page lists oldest first: the LOAD fix opens the array and the UNLOAD fix
		// follows as a later object.
		assertTrue(path, path.startsWith("[{\"latitude\":\"" + Phone.LAT + "\""));
		assertTrue(path, path.contains("},{\"latitude\":\"-23.56\""));
	}

	@Test
	public void mapaFilesOk2ShowsMyPositionOrTheFollowedPhones() throws Exception {
		phone = new Phone(true).registered("ana@example.com");
		// Installs the fixture's contacts provider under the contacts authority before the map
		// activity is built.
		Robolectric.setupContentProvider(Phone.Contacts.class, ContactsContract.AUTHORITY);
		// Seeds the server with the user's own fix, a new user record for the second phone, and
		// that phone's fix.
		phone.send("123,999,MYLOC584_LOAD,-23.55,-46.63,0," + Phone.IMEI + ",-23.55,-46.63,2026-12-16,10:00:00,760;");
		phone.send("999,999,MYLOCNEW,USER5678," + BOB_IMEI + ",bob@example.com,3;");
		phone.send("123,999,MYLOC584_LOAD,-22.90,-43.17,0," + BOB_IMEI + ",-22.90,-43.17,2026-12-16,11:00:00,10;");

		MapaFilesOK2 ok2 = Robolectric.buildActivity(MapaFilesOK2.class).setup().get();
		GoogleMap map = Phone.map(ok2);
		// Markers appear only after background fetches, so the test waits for them; the first
		// marker is the user's own.
		assertTrue(Phone.until(() -> !map.getMarkers().isEmpty()));
		Marker my = map.getMarkers().get(0);
		assertEquals(ok2.getString(R.string.Title_Marker) + "ana@example.com", my.getTitle());
		assertEquals(-23.55, my.getPosition().latitude, 1e-9);

		// as the browser opens it from a follow link
		Intent browser = new Intent("com.garnorex.launchfrombrowser").putExtra("imeifollow", BOB_IMEI);
		// Started with the browser action and an imeifollow extra, the screen shows only the
		// followed phone: exactly one marker, at its seeded fix, with the twitter drawable.
		MapaFilesOK2 follow = Robolectric.buildActivity(MapaFilesOK2.class, browser).setup().get();
		GoogleMap followMap = Phone.map(follow);
		assertTrue(Phone.until(() -> !followMap.getMarkers().isEmpty()));
		assertEquals(1, followMap.getMarkers().size());
		Marker bob = followMap.getMarkers().get(0);
		assertEquals(-22.90, bob.getPosition().latitude, 1e-9);
		assertEquals(-43.17, bob.getPosition().longitude, 1e-9);
		assertEquals(R.drawable.twitter, bob.getIcon().getResourceId());
	}

	@Test
	public void mapaFilesOk2MenuButtonAndItemsShareLinkAndHome() throws Exception {
		phone = new Phone(true).registered("ana@example.com");
		Robolectric.setupContentProvider(Phone.Contacts.class, ContactsContract.AUTHORITY);
		MapaFilesOK2 ok2 = Robolectric.buildActivity(MapaFilesOK2.class).setup().get();

		// a phone without a menu key: the on-screen button opens the action bar's menu
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
		// The view is looked up before the click, so the wait below checks the overflow state of
		// this same view.
		ActionMenuView menu = menuView(ok2.getWindow().getDecorView());
		ok2.findViewById(R.id.btMenu).performClick();
		assertTrue(Phone.until(() -> menu.isOverflowMenuShowing()));
		assertNotNull(menu.getMenu().findItem(R.id.Menu_SHARE));

		shadowOf(ok2).clickMenuItem(R.id.Menu_SHARE);
		// The share password is the fourth comma field of the MYLOCPASS line: PASSW followed by
		// twelve digits, which must also end the shared link.
		String pass = phone.line("MYLOCPASS").split(",")[3];
		assertTrue(pass.matches("PASSW\\d{12}"));
		// Sharing goes through a chooser, and the actual share intent is carried in its
		// EXTRA_INTENT.
		Intent chooser = shadowOf(ok2).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(ok2.getString(R.string.text_share) + "  http://www.tracker.example/Myloc/share.php?share=" + pass,
				share.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(ok2).clickMenuItem(R.id.Menu_CUST);
		// 356938035643809 with 0-9 as s,m,y,l,o,c,t,r,a,k
		assertEquals("http://www.tracker.example/Myloc/share_path.php?info=lctklaslctolask",
				shadowOf(ok2).getNextStartedActivity().getDataString());
		shadowOf(ok2).clickMenuItem(R.id.Menu_Home);
		Intent home = shadowOf(ok2).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, home.getAction());
		assertEquals("http://www.tracker.example", home.getDataString());
	}

	@Test
	public void mapaFilesOk2SpeedButtonStoresTheLimitAndRejectsAnEmptyOne() throws Exception {
		phone = new Phone(true).registered("ana@example.com");
		Robolectric.setupContentProvider(Phone.Contacts.class, ContactsContract.AUTHORITY);
		MapaFilesOK2 ok2 = Robolectric.buildActivity(MapaFilesOK2.class).setup().get();
		// The speed file already holds 60 right after start, before any button is pressed.
		assertEquals("60", phone.read("myloc_SPEED.ok"));
		ok2.findViewById(R.id.buttonspeed).performClick();
		AlertDialog dialog = Phone.dialog();
		// The prompt shows the current limit on a line of its own.
		assertTrue(Phone.message(dialog).contains("\n60\n"));
		((EditText) shadowOf(dialog).getView()).setText("");
		// An empty entry is refused with the Invalid_Speed toast and leaves the file at 60; a new
		// dialog then replaces the first one.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Phone.until(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals(ok2.getString(R.string.Invalid_Speed), ShadowToast.getTextOfLatestToast());
		assertEquals("60", phone.read("myloc_SPEED.ok"));

		AlertDialog again = Phone.dialog();
		assertTrue(again != dialog && again.isShowing());
		((EditText) shadowOf(again).getView()).setText("80");
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The result of the wait is not asserted; it only lets the dialog's handler run before the
		// file is read.
		Phone.until(() -> !again.isShowing());
		assertEquals("80", phone.read("myloc_SPEED.ok"));

		// with no speed file the button writes the default one
		new File(phone.download, "myloc_SPEED.ok").delete();
		ok2.findViewById(R.id.buttonspeed).performClick();
		assertEquals("60", phone.read("myloc_SPEED.ok"));
	}

	@Test
	public void colocoTempoGivesMainOrNoInternet() throws Exception {
		// A local server on a free port returns a fixed JSON object; ColocoTempo must reduce it to
		// a one-element array holding just the main object.
		HttpServer weather = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		weather.createContext("/", exchange -> {
			byte[] body = "{\"name\":\"Lisbon\",\"main\":{\"temp\":21}}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		weather.start();
		try {
			String url = "http://127.0.0.1:" + weather.getAddress().getPort() + "/weather?q=Lisbon";
			assertEquals("[{\"temp\":21}]", new ColocoTempo().getJSONFromUrl(url));
		} finally {
			weather.stop(0);
		}
		// Binds a socket and then closes it to get a port with nothing listening, so the next
		// connection is refused.
		ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int closed = free.getLocalPort();
		free.close();
		assertEquals("NoInternet", new ColocoTempo().getJSONFromUrl("http://127.0.0.1:" + closed + "/weather"));
		// a connection lost in the middle of the answer is no internet either
		ServerSocket cutter = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"));
		// Serves two connections, one for each reader below. For each one it reads the request
		// headers up to the blank line, promises 100 bytes but writes fewer, and then closes the
		// socket.
		new Thread(() -> {
			for (int i = 0; i < 2; i++) {
				try (Socket s = cutter.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
					// readLine returns an empty string at the blank line that ends the headers,
					// which stops the loop.
					while (!request.readLine().isEmpty()) {
					}
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"main\":".getBytes("UTF-8"));
				} catch (IOException e) {
					return;
				}
			}
		}).start();
		String cut = "http://127.0.0.1:" + cutter.getLocalPort() + "/weather";
		assertEquals("NoInternet", new ColocoTempo().getJSONFromUrl(cut));
		// JSONParser is checked against the same cut answer and must also give NoInternet rather
		// than partial text.
		assertEquals("NoInternet", new JSONParser().getJSONFromUrl(cut));
		cutter.close();
	}
}
