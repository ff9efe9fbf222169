/*
 * Exercises the Start and Stop buttons of MapaFiles together with the service Start asks for,
 * using the ReplacementServer to see the MYLOCGPS reports it sends. started registers the phone
 * with a 5 s frequency and taps Start; runService then resolves and runs the declared service, and
 * advance moves the main looper's clock so the periodic reports fire on demand. Further tests
 * cover Stop, a failed send, the Start state after a restart, and trace markers, which move adds
 * fix by fix and traces counts by title.
 */
package com.garnorex.myloc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Start/Stop from MapaFiles, the tracking service ServicoGPS and trace markers. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

	Phone phone;
	/**
	 * Kept so startStateSurvivesRestart can take the first activity through pause, stop and
	 * destroy.
	 */
	ActivityController<MapaFiles> controller;

	@After
	public void tearDown() {
		phone.stop();
	}

	/** A registered phone reporting every 5 s, with MapaFiles started and its Start button tapped. */
	private MapaFiles started() throws Exception {
		phone = new Phone(true).registered("ana@example.com");
		// A 5 s frequency, so one report interval is advance(5).
		phone.setting("myloc_FRE.ok", "5");
		controller = Robolectric.buildActivity(MapaFiles.class).setup();
		MapaFiles activity = controller.get();
		activity.findViewById(R.id.btIniciarS).performClick();
		return activity;
	}

	/** Runs the service the Start button asked for, as the device would: the one declared for its action. */
	@SuppressWarnings("unchecked")
	private ServiceController<Service> runService() throws Exception {
		// The package manager resolves the SERVICE_1 action to the class name declared for it, as
		// the device would.
		Intent intent = shadowOf(phone.app).getNextStartedService();
		assertEquals("SERVICE_1", intent.getAction());
		String name = phone.app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
		Class<Service> cls = (Class<Service>) Class.forName(name);
		// create, then startCommand with flags 0 and start id 1, as a first start would.
		ServiceController<Service> service = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		// Lets the service's first report go out.
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	private static void advance(int seconds) {
		// Moves the main looper's clock forward and runs everything due, so timed reports fire
		// without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void startOpensLongPressAndReportsComeBackAsMyPath() throws Exception {
		MapaFiles activity = started();
		// Start must open LongPress and switch its label to Start1.
		assertEquals(LongPress.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(activity.getString(R.string.Start1), ((Button) activity.findViewById(R.id.btIniciarS)).getText().toString());
		runService();
		String first = phone.line("MYLOCGPS");
		// The first report carries the Phone's starting fix twice, with this IMEI between.
		assertTrue(first, first.startsWith("123,999,MYLOCGPS," + Phone.LAT + "," + Phone.LON + ",0," + Phone.IMEI + ","
				+ Phone.LAT + "," + Phone.LON + ","));
		// 760.0 is the altitude Phone.fix sets, written as a double.
		assertTrue(first, first.endsWith(",760.0;"));

		// With the 5 s frequency there is no second report after 4 s, and one with the new
		// position after the fifth second.
		phone.fix(-23.56, -46.64, 0);
		advance(4);
		assertNull(phone.server.awaitLine("MYLOCGPS", 1, 200));
		advance(1);
		String second = phone.server.awaitLine("MYLOCGPS", 1, 5000);
		assertTrue(second, second.startsWith("123,999,MYLOCGPS,-23.56,-46.64,0,"));

		// My marker (a long press reloads it), its window, then Path: PercursosMy.php.
		GoogleMap map = Phone.map(activity);
		// A long press must reload the own marker, now at the second report's position.
		map.performMapLongClick(new LatLng(-23.56, -46.64));
		LatLng now = new LatLng(-23.56, -46.64);
		assertTrue(Phone.until(() -> map.getMarkers().size() == 1 && map.getMarkers().get(0).getPosition().equals(now)));
		map.performInfoWindowClick(map.getMarkers().get(0));
		// Path in the marker's window must draw two markers: the first position and the latest,
		// the latest titled with the e-mail.
		Phone.dialog().findViewById(R.id.Path).performClick();
		assertTrue(Phone.until(() -> map.getMarkers().size() == 2));
		Marker a = map.getMarkers().get(0), b = map.getMarkers().get(1);
		assertEquals(new LatLng(Phone.LAT, Phone.LON), a.getPosition());
		assertEquals(now, b.getPosition());
		assertEquals(activity.getString(R.string.Title_Marker) + "ana@example.com", b.getTitle());
	}

	@Test
	public void stopStopsTheServiceAndTheReports() throws Exception {
		MapaFiles activity = started();
		ServiceController<Service> service = runService();
		// The service must be reporting before Stop is tested.
		assertNotNull(phone.line("MYLOCGPS"));

		activity.findViewById(R.id.btPararS).performClick();
		assertEquals(activity.getString(R.string.Start), ((Button) activity.findViewById(R.id.btIniciarS)).getText().toString());
		// Stop must ask to stop the same SERVICE_1 service.
		Intent stopped = shadowOf(phone.app).getNextStoppedService();
		assertEquals("SERVICE_1", stopped.getAction());
		// Destroying the service completes the stop; the next 20 s, four intervals, must bring no
		// report.
		service.destroy();
		advance(20);
		assertNull(phone.server.awaitLine("MYLOCGPS", 1, 200));
	}

	@Test
	public void aFailedSendKeepsTheInterval() throws Exception {
		started();
		runService();
		assertNotNull(phone.line("MYLOCGPS"));
		phone.setting("myloc_PORT.ok", "1"); // the server is out of reach for one report
		// One interval passes with port 1, so that report fails.
		advance(5);
		phone.setting("myloc_PORT.ok", String.valueOf(phone.server.socketPort()));
		// The next interval, back on the real port, must still bring a report.
		advance(5);
		assertNotNull(phone.server.awaitLine("MYLOCGPS", 1, 5000));
	}

	@Test
	public void startStateSurvivesRestart() throws Exception {
		started();
		// The whole first activity is torn down, so the label on the new one comes from what the
		// app stored.
		controller.pause().stop().destroy();
		MapaFiles restarted = Robolectric.buildActivity(MapaFiles.class).setup().get();
		assertEquals(restarted.getString(R.string.Start1), ((Button) restarted.findViewById(R.id.btIniciarS)).getText().toString());
	}

	@Test
	public void fixWithSpeedWhileStartedAddsTraceMarker() throws Exception {
		phone = new Phone(true).registered("ana@example.com");
		// Start is not tapped yet, so the fixes below test both before and after.
		MapaFiles activity = Robolectric.buildActivity(MapaFiles.class).setup().get();
		GoogleMap map = Phone.map(activity);
		String trace = activity.getString(R.string.Last_Pos);
		// Phone.until must see no dialog showing before the moves begin.
		assertTrue(Phone.until(() -> !Phone.dialog().isShowing())); // the start's page is in: it clears the map
		move(-23.5510, -46.6340, 0);
		move(-23.5520, -46.6350, 10);
		// Before Start, even a fix with speed adds no trace marker.
		assertEquals("not started", 0, traces(map, trace));
		activity.findViewById(R.id.btIniciarS).performClick();
		move(-23.5530, -46.6360, 0);
		// After Start, a fix without speed still adds none.
		assertEquals("no speed", 0, traces(map, trace));
		move(-23.5540, -46.6370, 10);
		// A 10 m/s fix after Start adds one marker, at the fix's position, with the trace icon.
		assertEquals(1, traces(map, trace));
		Marker last = map.getMarkers().get(map.getMarkers().size() - 1);
		assertEquals(new LatLng(-23.5540, -46.6370), last.getPosition());
		assertEquals(R.drawable.trace, last.getIcon().getResourceId());
		// a tap shows the map's own window: its title and speed
		map.performMarkerClick(last);
		// 10 m/s times 3.6 gives the 36.0 km/h in the snippet.
		assertEquals("the fix's own speed", activity.getString(R.string.Speed) + "36.0 Km/H", last.getSnippet());
		// The map's own info window shows the title, a newline, then the snippet.
		assertEquals(trace + "\n" + last.getSnippet(), ((TextView) map.getInfoWindowView()).getText().toString());
	}

	/** A GPS fix 3 s after the last one (the app asks for fixes at least 2 s apart). */
	private void move(double lat, double lon, float speed) {
		advance(3);
		phone.fix(lat, lon, speed);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int traces(GoogleMap map, String title) {
		// Counts markers whose title equals the given one exactly, wherever they sit in the list.
		int n = 0;
		for (Marker m : map.getMarkers()) {
			if (m.getTitle().equals(title)) {
				n++;
			}
		}
		return n;
	}
}
