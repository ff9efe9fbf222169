/*
 * Shows the service-map layout. Each tap on btIniciarS creates a fresh GPSAdmin, reads GPS and
 * network coordinates from it, puts the GPS pair in the locmsg text view and logs both pairs. When
 * no provider was enabled, it calls the helper's showSettingsAlert instead.
 */
package com.garnorex.myloc;

import android.support.v4.app.FragmentActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;

public class GPSPrincipal extends FragmentActivity {

	GPSAdmin gps;
	Button btnShowLocation;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_servico_mapa);

		btnShowLocation = (Button) findViewById(R.id.btIniciarS);

		btnShowLocation.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Building a new helper on every tap makes canGetLocation reflect the provider
				// state at that tap.
				gps = new GPSAdmin(GPSPrincipal.this);

				if (gps.canGetLocation()) {

					// Each getter re-reads its provider's cached fix rather than waiting for a new
					// one.
					double latitude = gps.getLatitudeGPS();
					double longitude = gps.getLongitudeGPS();
					double NETlatitude = gps.getLatitudeNET();
					double NETlongitude = gps.getLongitudeNET();
					

					TextView Location_msg = (TextView) findViewById(R.id.locmsg);

					// With no cached GPS fix, this shows " Lat:0.0 Lon:0.0".
					Location_msg.setText(String.valueOf(" Lat:" + latitude+ " Lon:" + longitude));

					Log.e("myloc", "GPSPrincipal GPS Lat: "+ latitude+ "Long: "+ longitude);
					Log.e("myloc", "GPSPrincipal GPRS Lat: "+ NETlatitude+ "Long: "+ NETlongitude);
					
					
				} else {
					
					try
					{
						gps.showSettingsAlert();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}

			}
		});

	}
	
	
	
	
	
}
