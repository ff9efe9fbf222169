/*
 * Drives the options menu of MapaFiles under Robolectric and checks, item by item, the dialogs,
 * toasts, intents and stored files it produces and the protocol lines that reach the
 * ReplacementServer run by Phone. Most tests go through start, which registers the phone, stores
 * its position on the server and waits for the first marker before any menu item is clicked. The
 * phone field is set by start or by the test itself, and tearDown stops it. answer drives the
 * input dialogs, while friendBob and assertFriendMarker together cover the friends list and its
 * distance snippet.
 */
package com.garnorex.myloc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.Menu;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of MapaFiles' options menu, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

	/**
	 * IMEI field for the second phone: it sits where Phone.IMEI sits in the MYLOCNEW and
	 * MYLOC584_LOAD lines, so its lines are those of a separate device.
	 */
	static final String BOB = "490154203237518";

	/**
	 * Each test sets this before anything else runs, and tearDown calls stop on it.
	 */
	Phone phone;

	@After
	public void tearDown() {
		// Stops the ReplacementServer so its ports, HTTP port 80 among them, are free for the next
		// test's Phone(true).
		phone.stop();
	}

	/** MapaFiles on a registered phone whose position the server holds, once its start has loaded my marker. */
	private MapaFiles start(String email) throws Exception {
		// registered writes the e-mail and IMEI files and sends MYLOCNEW, so the start below is
		// not a first start and asks for no e-mail.
		phone = new Phone(true).registered(email);
		// The position is stored before the activity is built, so the start has a marker to draw
		// at -23.55, -46.63.
		phone.send("123,999,MYLOC584_LOAD,-23.55,-46.63,0," + Phone.IMEI + ",-23.55,-46.63,2026-12-16,10:00:00,760;");
		MapaFiles activity = Robolectric.buildActivity(MapaFiles.class).setup().get();
		// Fails the test if no marker appears within the 10 s that Phone.until allows.
		assertTrue(Phone.until(() -> !Phone.map(activity).getMarkers().isEmpty()));
		return activity;
	}

	/** Types into the dialog's EditText and taps OK. */
	private static void answer(AlertDialog dialog, String text) {
		((EditText) shadowOf(dialog).getView()).setText(text);
		// Idling runs whatever the OK handler posted, so the toast, stored file or repeated dialog
		// exists before the caller checks.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Bob, a second phone with a position, made my friend as the server makes friends. */
	private void friendBob() throws Exception {
		// Registers BOB with its own e-mail, then stores its position at 11:00, 0.01 degrees south
		// and west of this phone's.
		phone.send("999,999,MYLOCNEW,USER2222," + BOB + ",bob@example.com,3;");
		phone.send("123,999,MYLOC584_LOAD,-23.56,-46.64,0," + BOB + ",-23.56,-46.64,2026-12-16,11:00:00,700;");
		// MYLOCFYF from BOB's e-mail to this IMEI, then MYLOCFRI pairing the two IMEIs, in this
		// order.
		phone.send("999,999,MYLOCFYF,bob@example.com," + Phone.IMEI + ";");
		phone.send("999,999,MYLOCFRI," + BOB + "," + Phone.IMEI + "*,1*;");
		// Waits up to 5 s for the server to log MYLOCFRI, so the friend list is in place before
		// Menu_FR asks for it.
		assertNotNull(phone.line("MYLOCFRI"));
	}

	/** Menu_FR, then Bob's marker: its title, and the distance in its snippet. */
	private void assertFriendMarker(MapaFiles activity) {
		GoogleMap map = Phone.map(activity);
		// Title_Marker followed by the friend's e-mail tells BOB's marker apart from this phone's
		// own.
		String title = activity.getString(R.string.Title_Marker) + "bob@example.com";
		shadowOf(activity).clickMenuItem(R.id.Menu_FR);
		// Menu_FR is expected to leave exactly one marker on the map, BOB's.
		assertTrue(Phone.until(() -> map.getMarkers().size() == 1 && title.equals(map.getMarkers().get(0).getTitle())));
		String snippet = map.getMarkers().get(0).getSnippet();
		// Date and time come from BOB's MYLOC584_LOAD line in friendBob.
		assertTrue(snippet, snippet.startsWith("GPS *Date: 2026-12-16 Time: 11:00:00&&"));
		float[] metres = new float[1];
		// Distance from BOB's stored position to this phone's; the two 0.01-degree offsets give
		// roughly 1509 m.
		Location.distanceBetween(-23.56, -46.64, -23.55, -46.63, metres);
		// The number lies between '$' and the snippet's last character and must match
		// Location.distanceBetween to within a centimetre.
		assertEquals(metres[0], Double.parseDouble(snippet.substring(snippet.indexOf('$') + 1, snippet.length() - 1)), 0.01);
	}

	@Test
	public void menuIsCompanyMenuForCmEmails() throws Exception {
		MapaFiles activity = start("ana@example.com");
		// Index 0 is an ordinary address; indexes 1 and 2 are the same domain in lower and upper
		// case.
		String[] emails = { "ana@example.com", "ana@cm584.com", "ANA@CM584.COM" };
		for (int i = 0; i < emails.length; i++) {
			// Each round rewrites the e-mail file before building a fresh menu.
			phone.setting("myloc_EMAIL.ok", emails[i]);
			// The PopupMenu only supplies an empty Menu; onCreateOptionsMenu fills it as it would
			// the activity's own.
			Menu menu = new PopupMenu(activity, activity.findViewById(R.id.btIniciarS)).getMenu();
			activity.onCreateOptionsMenu(menu);
			// Menu_UTEIS appears only for the ordinary address, Menu_CO only for the two other
			// addresses regardless of case, and Menu_ADD appears for all three.
			assertEquals(emails[i], i == 0, menu.findItem(R.id.Menu_UTEIS) != null);
			assertEquals(emails[i], i > 0, menu.findItem(R.id.Menu_CO) != null);
			assertNotNull(menu.findItem(R.id.Menu_ADD));
		}
	}

	@Test
	public void addFriendSendsInvitation() throws Exception {
		MapaFiles activity = start("ana@example.com");
		// Registers Phone.Contacts under the contacts authority, so ContactsContract queries reach
		// it: contact 1 has an e-mail, others have none.
		Robolectric.setupContentProvider(Phone.Contacts.class, "com.android.contacts");
		shadowOf(activity).clickMenuItem(R.id.Menu_ADD);
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
		// Returns contact 1 from the picker, as a user choosing it would.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 1)));

		// The invitation goes through a chooser wrapping ACTION_SEND.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] { "bob@example.com" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertArrayEquals(new String[] { "contact@geo-app.example" }, send.getStringArrayExtra(Intent.EXTRA_CC));
		assertEquals(activity.getString(R.string.MyLoc_Invitation), send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body is five strings, with the contact's e-mail between Email2 and Email3.
		assertEquals(activity.getString(R.string.Email) + activity.getString(R.string.Email1) + activity.getString(R.string.Email11)
				+ activity.getString(R.string.Email2) + "bob@example.com" + activity.getString(R.string.Email3),
				send.getStringExtra(Intent.EXTRA_TEXT));
		// Besides the mail, the server gets MYLOCFYF with the picked e-mail and this IMEI.
		assertEquals("999,999,MYLOCFYF,bob@example.com," + Phone.IMEI + ";", phone.line("MYLOCFYF"));
	}

	@Test
	public void contactWithoutEmailGivesToast() throws Exception {
		MapaFiles activity = start("ana@example.com");
		Robolectric.setupContentProvider(Phone.Contacts.class, "com.android.contacts");
		shadowOf(activity).clickMenuItem(R.id.Menu_ADD);
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		// Contact 2 gets an empty cursor from Phone.Contacts.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 2)));
		assertEquals(activity.getString(R.string.No_Email_Selected), ShadowToast.getTextOfLatestToast());
		// the latest started activity is still the picker: no invitation chooser
		assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void friendsBecomeMarkers() throws Exception {
		MapaFiles activity = start("ana@example.com");
		friendBob();
		assertFriendMarker(activity);
	}

	/** Language names in new_user, and the distance on a comma-decimal phone. */
	@Test
	public void spanishAndPortuguesePhonesRegisterTheirLanguageAndSeeFriends() throws Exception {
		// Not registered: each round below is a first start that asks for the e-mail.
		phone = new Phone(true);
		// This phone's position goes in first, so assertFriendMarker's distance has both ends.
		phone.send("123,999,MYLOC584_LOAD,-23.55,-46.63,0," + Phone.IMEI + ",-23.55,-46.63,2026-12-16,10:00:00,760;");
		friendBob();
		// Language, country and the digit each locale must put at the end of its MYLOCNEW line.
		String[][] phones = { { "es", "ES", "2" }, { "pt", "BR", "1" } };
		for (int i = 0; i < phones.length; i++) {
			Locale.setDefault(new Locale(phones[i][0], phones[i][1]));
			// Deleting both files before each start makes it a first start again after the
			// previous round's registration.
			phone.download.toPath().resolve("myloc_EMAIL.ok").toFile().delete();
			phone.download.toPath().resolve("myloc_IMEI.ok").toFile().delete();
			MapaFiles activity = Robolectric.buildActivity(MapaFiles.class).setup().get();
			answer(Phone.dialog(), "ana@example.com");
			// Index i + 1 skips friendBob's MYLOCNEW line for BOB, so round 0 waits for the second
			// such line and round 1 for the third.
			String line = phone.server.awaitLine("MYLOCNEW", i + 1, 5000);
			// For es-ES the line must end in 2, for pt-BR in 1.
			assertTrue(line, line.endsWith("," + Phone.IMEI + ",ana@example.com," + phones[i][2] + ";"));
			assertTrue(Phone.until(() -> !Phone.map(activity).getMarkers().isEmpty()));
			// assertFriendMarker parses the distance with Double.parseDouble, which takes only a
			// '.', so the snippet must use a dot although both locales write decimals with a
			// comma.
			assertFriendMarker(activity);
		}
	}

	@Test
	public void followMeSendsPasswordAndShowsLinkAndPassword() throws Exception {
		MapaFiles activity = start("ana@example.com");
		shadowOf(activity).clickMenuItem(R.id.Menu_FM);
		String line = phone.line("MYLOCPASS");
		// PASSW followed by exactly 12 digits, then this IMEI.
		assertTrue(line, line.matches("999,999,MYLOCPASS,PASSW\\d{12}," + Phone.IMEI + ";"));
		List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
		// Follow me shows the link dialog and then the password dialog, so the second-to-last
		// shown is the link.
		AlertDialog link = (AlertDialog) shown.get(shown.size() - 2);
		assertEquals(activity.getString(R.string.followme_link), ((TextView) shadowOf(link).getView()).getText().toString());
		// Field 3 of the comma-split line is the password (PASSW plus 12 digits), expected right
		// after the Follow3 text.
		assertEquals(activity.getString(R.string.Follow3) + line.split(",")[3], Phone.message(Phone.dialog()));
	}

	@Test
	public void frequencyIsShownStoredAndUsed() throws Exception {
		MapaFiles activity = start("ana@example.com");
		shadowOf(activity).clickMenuItem(R.id.Menu_FRE);
		// The current frequency, 30 before any change, is shown on its own line.
		assertTrue(Phone.message(Phone.dialog()).contains("\n30\n"));
		answer(Phone.dialog(), "60");
		assertEquals("60", phone.read("myloc_FRE.ok"));
		// Config here is the app's class in this package, not Robolectric's annotation, and must
		// return the new value at once.
		assertEquals("60", Config.cfg_fre());
	}

	@Test
	public void emailIsShownStoredAndSent() throws Exception {
		MapaFiles activity = start("ana@example.com");
		shadowOf(activity).clickMenuItem(R.id.Menu_EMAIL);
		assertTrue(Phone.message(Phone.dialog()).contains("\nana@example.com\n"));
		answer(Phone.dialog(), "ana.new@example.com");
		assertEquals("ana.new@example.com", phone.read("myloc_EMAIL.ok"));
		// A change from the menu ends MYLOCEMAIL in 1; ServerSettingsTest expects 0 for the
		// first-start registration.
		assertEquals("999,999,MYLOCEMAIL,ana.new@example.com," + Phone.IMEI + ",1;", phone.line("MYLOCEMAIL"));
	}

	@Test
	public void clubSendsCode() throws Exception {
		MapaFiles activity = start("ana@example.com");
		shadowOf(activity).clickMenuItem(R.id.Menu_CM);
		answer(Phone.dialog(), "CLUB42");
		assertEquals("999,999,MYLOCCLUBE,CLUB42," + Phone.IMEI + ";", phone.line("MYLOCCLUBE"));
	}

	/** An empty frequency, e-mails without @ or a dot after it, an empty club code: toast, and the dialog again. */
	@Test
	public void badValuesGiveToastAndDialogAgain() throws Exception {
		MapaFiles activity = start("ana@example.com");
		// Each row holds the menu item, the text typed, the toast expected and text the repeated
		// dialog must still show.
		Object[][] cases = { { R.id.Menu_FRE, "", R.string.Invalid_Freq, "\n30\n" },
				{ R.id.Menu_EMAIL, "ana.example.com", R.string.Invalid_Email, "\nana@example.com\n" },
				{ R.id.Menu_EMAIL, "ana@example", R.string.Invalid_Email, "\nana@example.com\n" },
				{ R.id.Menu_CM, "", R.string.Invalid_Code, activity.getString(R.string.EnterClube) } };
		for (Object[] c : cases) {
			shadowOf(activity).clickMenuItem((Integer) c[0]);
			AlertDialog first = Phone.dialog();
			answer(first, (String) c[1]);
			assertEquals(activity.getString((Integer) c[2]), ShadowToast.getTextOfLatestToast());
			// The repeat is a new dialog, not the first one kept open.
			assertNotSame(first, Phone.dialog());
			assertTrue(Phone.dialog().isShowing());
			assertTrue(Phone.message(Phone.dialog()).contains((String) c[3]));
		}
		// Rejected values leave the stored frequency and e-mail as they were.
		assertEquals("30", phone.read("myloc_FRE.ok"));
		assertEquals("ana@example.com", phone.read("myloc_EMAIL.ok"));
		// start registered through MYLOCNEW, so a MYLOCEMAIL or MYLOCCLUBE line here could only
		// come from a rejected answer.
		assertTrue(phone.server.lines().stream().noneMatch(l -> l.contains("MYLOCEMAIL") || l.contains("MYLOCCLUBE")));
	}

	@Test
	public void imeiDialogsShowImei() throws Exception {
		MapaFiles activity = start("ana@example.com");
		for (int id : new int[] { R.id.Menu_UTEIS, R.id.Menu_CO }) {
			shadowOf(activity).clickMenuItem(id);
			// Both items show the IMEI as the dialog's view, under the IMEI title.
			assertEquals(Phone.IMEI, ((TextView) shadowOf(Phone.dialog()).getView()).getText().toString());
			assertEquals(activity.getString(R.string.IMEI), shadowOf(Phone.dialog()).getTitle().toString());
			// Dismissed so the next item's dialog is the only one showing.
			Phone.dialog().dismiss();
		}
	}

	@Test
	public void helpOpensBothHelpScreens() throws Exception {
		MapaFiles activity = start("ana@example.com");
		shadowOf(activity).clickMenuItem(R.id.Menu_HELP);
		// latest first: HelpActivity2, started over HelpActivity
		assertEquals(HelpActivity2.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
