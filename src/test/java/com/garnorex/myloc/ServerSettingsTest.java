/*
 * Covers the start of MapaFiles on a fresh phone and the two connection settings. A first start
 * with no e-mail file must ask for one, reject a bad one with a new dialog and, for a good one,
 * send MYLOCEMAIL, MYLOCNEW and MYLOCVER; a start with no reachable server must show the
 * NoInternet dialog. The IP and port menu items must store valid values and send the next line to
 * them, and must reject bad values without touching the stored ones. tearDown stops phone and,
 * where set, the second server other.
 */
package com.garnorex.myloc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import java.net.BindException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

/** The first start's registration, the NoInternet path, and the IP/port settings. */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingsTest {

	Phone phone;
	/**
	 * A second server, set only by the IP and port test.
	 */
	ReplacementServer other;

	@After
	public void tearDown() {
		phone.stop();
		if (other != null) {
			other.stop();
		}
	}

	/** Types text into the dialog's EditText and taps OK. */
	private static void answer(AlertDialog dialog, String text) {
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstStartAsksEmailRejectsInvalidOneAndRegistersValidOne() throws Exception {
		// Not registered: with no e-mail file, the start asks for one.
		phone = new Phone(true);
		MapaFiles activity = Robolectric.buildActivity(MapaFiles.class).setup().get();
		AlertDialog ask = Phone.dialog();
		assertEquals(activity.getString(R.string.EnterEmail), Phone.message(ask));

		// No dot after the @, so it counts as invalid.
		answer(ask, "ana@example");
		assertEquals(activity.getString(R.string.Invalid_Email), ShadowToast.getTextOfLatestToast());
		AlertDialog again = Phone.dialog();
		assertNotSame(ask, again);
		assertEquals(activity.getString(R.string.EnterEmail), Phone.message(again));

		// a country domain is as valid as .com
		answer(again, "ana@example.pt");
		assertEquals("999,999,MYLOCEMAIL,ana@example.pt," + Phone.IMEI + ",0;", phone.line("MYLOCEMAIL"));
		// The password is USER plus 12 digits, captured to compare with the dialog; the last field
		// is one digit that depends on the locale.
		Matcher user = Pattern.compile("999,999,MYLOCNEW,(USER\\d{12})," + Phone.IMEI + ",ana@example.pt,\\d;")
				.matcher(phone.line("MYLOCNEW"));
		assertTrue(user.matches());
		// The final dialog shows the e-mail as user and the generated USER code as password.
		assertEquals("User:ana@example.pt / Passw:" + user.group(1), Phone.message(Phone.dialog()));
		assertEquals("999,999,MYLOCVER," + activity.getString(R.string.app_ver) + "," + Phone.IMEI + ";",
				phone.line("MYLOCVER"));
		assertEquals("ana@example.pt", phone.read("myloc_EMAIL.ok"));
	}

	@Test
	public void startWithServerDownShowsNoInternetDialog() throws Exception {
		// Phone(false) points the port file at 1, where nothing listens.
		phone = new Phone(false);
		// The files are written but no MYLOCNEW is sent: the start skips the e-mail dialog and
		// tries the server.
		phone.setting("myloc_EMAIL.ok", "ana@example.com");
		phone.setting("myloc_IMEI.ok", Phone.IMEI);
		MapaFiles activity = Robolectric.buildActivity(MapaFiles.class).setup().get();
		String title = activity.getString(R.string.INTERNET_Set);
		// The title is polled for, since the failed connection is not known right after setup.
		assertTrue(Phone.until(() -> title.equals(String.valueOf(shadowOf(Phone.dialog()).getTitle()))));
		assertEquals(activity.getString(R.string.INTERNET_Set1), Phone.message(Phone.dialog()));
	}

	@Test
	public void enteredIpAndPortAreStoredAndTakeTheNextLine() throws Exception {
		phone = new Phone(true).registered("ana@example.com");
		// The port dialog takes four digits, and a system-picked port usually has five, so the
		// second server uses fourDigitPortServer.
		other = fourDigitPortServer();
		String port = String.valueOf(other.socketPort());
		MapaFiles activity = Robolectric.buildActivity(MapaFiles.class).setup().get();

		shadowOf(activity).clickMenuItem(R.id.Menu_IP);
		assertTrue(Phone.message(Phone.dialog()).contains("\n127.0.0.1\n"));
		// localhost still reaches the same machine, so the next line can arrive.
		answer(Phone.dialog(), "localhost");
		shadowOf(activity).clickMenuItem(R.id.Menu_PORT);
		assertTrue(Phone.message(Phone.dialog()).contains("\n" + phone.server.socketPort() + "\n"));
		answer(Phone.dialog(), port);
		assertEquals("localhost", phone.read("myloc_IP.ok"));
		assertEquals(port, phone.read("myloc_PORT.ok"));

		shadowOf(activity).clickMenuItem(R.id.Menu_FM); // follow me: sends MYLOCPASS
		// The new IP and port take effect for the very next line: other receives MYLOCPASS, the
		// first server nothing.
		assertNotNull(other.awaitLine("MYLOCPASS", 5000));
		assertNull(phone.server.awaitLine("MYLOCPASS", 0));
	}

	@Test
	public void badIpOrPortGivesToastAndAsksAgain() throws Exception {
		phone = new Phone(true).registered("ana@example.com");
		String port = String.valueOf(phone.server.socketPort());
		MapaFiles activity = Robolectric.buildActivity(MapaFiles.class).setup().get();

		shadowOf(activity).clickMenuItem(R.id.Menu_IP);
		AlertDialog ip = Phone.dialog();
		// A bare 1 is rejected as an address.
		answer(ip, "1");
		assertEquals(activity.getString(R.string.Invalid_Ad), ShadowToast.getTextOfLatestToast());
		assertNotSame(ip, Phone.dialog());
		assertTrue(Phone.message(Phone.dialog()).startsWith(activity.getString(R.string.EnterIp)));

		// Three digits, five digits and an empty answer are all rejected.
		for (String bad : new String[] { "123", "12345", "" }) {
			shadowOf(activity).clickMenuItem(R.id.Menu_PORT);
			AlertDialog dialog = Phone.dialog();
			answer(dialog, bad);
			assertEquals(bad, activity.getString(R.string.Invalid_Port), ShadowToast.getTextOfLatestToast());
			assertNotSame(bad, dialog, Phone.dialog());
			assertTrue(Phone.message(Phone.dialog()).startsWith(activity.getString(R.string.EnterPort)));
		}
		// Nothing rejected reaches the files.
		assertEquals("127.0.0.1", phone.read("myloc_IP.ok"));
		assertEquals(port, phone.read("myloc_PORT.ok"));
	}

	/** A second server whose socket port has the 4 digits the port dialog takes. */
	private static ReplacementServer fourDigitPortServer() throws Exception {
		// Starts at 7071 and climbs one port at a time; the loop has no upper bound and ends only
		// when start() succeeds or throws something other than BindException.
		for (int port = 7071;; port++) {
			ReplacementServer server = new ReplacementServer(port, 0);
			try {
				server.start();
				return server;
			} catch (BindException e) {
				// taken: try the next one
			}
		}
	}
}
