/*
 * Reports the device position on a repeating timer while the service runs. Each run of the reporte
 * Runnable builds a position line from GPSAdmin and the telephony device id and hands it to
 * MapaFiles.envia_socket. It then reposts itself on the same Handler after the period read from
 * Config.cfg_fre(). onStartCommand removes any pending run before posting a new one, so repeated
 * starts keep a single chain, and onDestroy removes it.
 */
package com.garnorex.myloc;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Tracking service (actions SERVICE_1 and SERVICE_11): sends the GPSAdmin fix every Config.cfg_fre() seconds. */
public class ServicoGPS extends Service {

	private static final String CATEGORIA = "myloc";
	private final Handler handler = new Handler();

	private final Runnable reporte = new Runnable() {
		public void run() {
			// This is the fallback period: if reading or parsing cfg_fre() fails, the next run
			// comes 30 seconds later.
			long segundos = 30;
			try {
				envia_posicao();
			} catch (Exception e) {
				Log.e(CATEGORIA, "ServicoGPS " + e);
			}
			try {
				// The period is read after the send, so a failed send still reschedules; for
				// example " 15 " trims to 15 and waits 15000 ms.
				segundos = Long.parseLong(Config.cfg_fre().trim());
			} catch (Exception e) {
				Log.e(CATEGORIA, "ServicoGPS " + e);
			}
			handler.postDelayed(this, segundos * 1000);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handler.removeCallbacks(reporte);
		handler.post(reporte);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(reporte);
		super.onDestroy();
	}

	/** The position line, in the field order of MYLOC584_LOAD. */
	void envia_posicao() throws IOException {
		GPSAdmin gps = new GPSAdmin(this);
		TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		Calendar c = Calendar.getInstance();
		String Datas = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		String Horas = new SimpleDateFormat("HH:mm:ss").format(c.getTime());

		String Text_GPS = "123,999,MYLOCGPS," + gps.getLatitudeGPS() + "," + gps.getLongitudeGPS() + ",0,"
				+ mngr.getDeviceId() + "," + gps.getLatitudeNET() + "," + gps.getLongitudeNET() + ","
				+ Datas + "," + Horas + "," + gps.getAltitudeGPS() + ";";
		// The GPS updates are stopped once all the values have been read, before the socket send.
		gps.stopUsingGPS();
		MapaFiles.envia_socket(Text_GPS);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
