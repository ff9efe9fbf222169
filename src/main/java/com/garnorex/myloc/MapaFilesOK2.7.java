package com.garnorex.myloc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Map screen that shows the user's own markers, or a followed user's markers when opened from a
 * browser link. It also drives the tracking service with the Start and Stop buttons.
 */
public class MapaFilesOK2 extends FragmentActivity implements LocationSource, LocationListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener{

	private LocationManager locationManager;
	private GoogleMap map;
	private ArrayList<LatLng> arrayPoints = null;
	/**
	 * These counters and flags are static, so every instance of this activity shares them and they
	 * outlive a recreated activity.
	 */
	private static Integer numero_solicitaciones_loc = 0;
	private static Integer numero_solicitaciones_ami = 0;
	private static Integer numero_solicitaciones_mess = 0;
	private static Boolean click_icon_my = null;
	private static Boolean click_icon_path = null;
	Boolean isIniciarPressed;
	Boolean isPararPressed;
	private String Browser_Launch;
	private String imeifollow1;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate (Bundle savedInstanceState){
		Intent intent = getIntent();
		// Browser mode is set only when the action matches and extras are present. Otherwise
		// Browser_Launch stays null and the normal map is set up.
		if (intent != null && "com.garnorex.launchfrombrowser".equals(intent.getAction())) {
			Bundle parametros = intent.getExtras();
			if(parametros != null)
			{
				imeifollow1 = intent.getStringExtra("imeifollow");
				Browser_Launch = "1";
				Log.i("Comments","SI Browser "+imeifollow1);
			}
		}else {
			Log.i("Comments","NO BRROWSER");
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_servico_mapa);
		arrayPoints = new ArrayList<LatLng>();

		// permitAll lets blocking calls, such as the Geocoder lookup in getInfoContents, run on
		// the main thread without StrictMode rejecting them.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy =
					new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		// This listener is registered again for GPS below. LocationManager replaces a listener's
		// earlier request on the same provider, so with a location available the 0 m minimum
		// distance wins over this 10 m.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 10, (LocationListener) this);

		GPSAdmin gps = new GPSAdmin(this);
		double latitudeGPS=0;
		double longitudeGPS=0;
		// Without GPS a dialog is shown, but setup still continues.
		if(gps.TenhoGps()==false){
			try {
				Alert_Dialog_GPS();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		if(gps.canGetLocation())
		{
			locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, this);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 0, this);

			latitudeGPS = gps.getLatitudeGPS();
			gps.getAltitudeGPS();
			longitudeGPS = gps.getLongitudeGPS();
			gps.getLatitudeNET();
			gps.getLongitudeNET();
		}
		// If no location could be read, the map starts at 0,0.
		LatLng latlon = new LatLng(latitudeGPS, longitudeGPS);

		// This choice sees Browser_Launch before the saved Start state can reset it to "0" below.
		// Later checks, such as the version tag and the info windows, see the reset value.
		if(Browser_Launch == "1"){
			AmigoFromTwitter(imeifollow1);
		}else{
			setUpMapIfNeeded(latlon);
		}

		// Start and Stop use this same intent, so stopService targets the service that
		// startService launched.
		final Intent serviceIntent = new Intent("SERVICE_11");

		final Button bParars = (Button)findViewById(R.id.btPararS);
		final Button bIniciars = (Button)findViewById(R.id.btIniciarS);
		final Button bMenu = (Button)findViewById(R.id.btMenu);
		Button buttonSpeed = (Button)findViewById(R.id.buttonspeed);
		final TextView locations_msg = (TextView) findViewById(R.id.locmsg);
		final TextView addlocations_msg = (TextView) findViewById(R.id.addlocmsg);
		SharedPreferences pref2 = getSharedPreferences("myapp", 0);
		String botonIniciar = pref2.getString("Boton_Iniciar", null);

		bMenu.setBackgroundColor(Color.parseColor("#EFEDE1"));
		bMenu.setShadowLayer(0.1f, 0.0f, 0.1f, 0xffc0c0c0);
		bMenu.setTextColor(-1);
		GradientDrawable efecto_opciones= new GradientDrawable();
		efecto_opciones.setShape(GradientDrawable.RECTANGLE);
		efecto_opciones.setColor(Color.BLACK);
		efecto_opciones.setStroke(3, Color.WHITE);
		efecto_opciones.setCornerRadius(25);
		// setBackground exists only from API 16, which is why NewApi lint is suppressed on
		// onCreate. It replaces the flat color set just above.
		bMenu.setBackground(efecto_opciones);
		// Restores the button look and isIniciarPressed from the persisted "Boton_Iniciar" flag,
		// so a running tracker still shows as started after a restart.
		if("1".equals(botonIniciar)){
			Browser_Launch ="0";
			isIniciarPressed = true;
			bParars.setBackgroundColor(Color.WHITE);
			bParars.setText(R.string.Stop);
			GradientDrawable efecto_bParars= new GradientDrawable();
			efecto_bParars.setShape(GradientDrawable.RECTANGLE);
			efecto_bParars.setColor(Color.WHITE);
			efecto_bParars.setStroke(3, Color.BLACK);
			efecto_bParars.setCornerRadius(25);
			bParars.setBackground(efecto_bParars);

			bIniciars.setBackgroundColor(Color.GREEN);
			bIniciars.setText(R.string.Start1);
			GradientDrawable efecto_bIniciars= new GradientDrawable();
			efecto_bIniciars.setShape(GradientDrawable.RECTANGLE);
			efecto_bIniciars.setColor(Color.GREEN);
			efecto_bIniciars.setStroke(3, Color.BLACK);
			efecto_bIniciars.setCornerRadius(25);
			bIniciars.setBackground(efecto_bIniciars);
			locations_msg.setTextColor(Color.parseColor("#006600"));
			locations_msg.setTypeface(null, Typeface.BOLD_ITALIC);
			GradientDrawable gradientdrawable = new GradientDrawable();
			gradientdrawable.setShape(GradientDrawable.RECTANGLE);
			gradientdrawable.setColor(Color.BLACK);
			gradientdrawable.setStroke(3, Color.BLACK);
			gradientdrawable.setCornerRadius(25);
			locations_msg.setBackgroundColor(Color.GREEN);
			addlocations_msg.setTextColor(Color.BLACK);
			addlocations_msg.setTypeface(null, Typeface.BOLD_ITALIC);
			GradientDrawable efecto_dir= new GradientDrawable();
			efecto_dir.setShape(GradientDrawable.RECTANGLE);
			efecto_dir.setColor(Color.BLACK);
			efecto_dir.setStroke(3, Color.BLACK);
			efecto_dir.setCornerRadius(25);
		}else{
			isIniciarPressed = false;
			bParars.setBackgroundColor(Color.RED);
			bParars.setText(R.string.Stop1);
			GradientDrawable efecto_bParars= new GradientDrawable();
			efecto_bParars.setShape(GradientDrawable.RECTANGLE);
			efecto_bParars.setColor(Color.RED);
			efecto_bParars.setStroke(3, Color.BLACK);
			efecto_bParars.setCornerRadius(25);
			bParars.setBackground(efecto_bParars);

			bIniciars.setBackgroundColor(Color.WHITE);
			bIniciars.setText(R.string.Start);
			GradientDrawable efecto_bIniciars= new GradientDrawable();
			efecto_bIniciars.setShape(GradientDrawable.RECTANGLE);
			efecto_bIniciars.setColor(Color.WHITE);
			efecto_bIniciars.setStroke(3, Color.BLACK);
			efecto_bIniciars.setCornerRadius(25);
			bIniciars.setBackground(efecto_bIniciars);

			locations_msg.setTextColor(Color.BLACK);
			locations_msg.setTypeface(null, Typeface.NORMAL);
			GradientDrawable gradientdrawable = new GradientDrawable();
			gradientdrawable.setShape(GradientDrawable.RECTANGLE);
			gradientdrawable.setColor(Color.RED);
			gradientdrawable.setStroke(3, Color.BLACK);
			gradientdrawable.setCornerRadius(25);
			locations_msg.setBackground(gradientdrawable);
			addlocations_msg.setTextColor(Color.RED);
			addlocations_msg.setTypeface(null, Typeface.NORMAL);
		}

		bIniciars.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bParars.setBackgroundColor(Color.WHITE);
				bParars.setText(R.string.Stop);
				GradientDrawable efecto_bParars= new GradientDrawable();
				efecto_bParars.setShape(GradientDrawable.RECTANGLE);
				efecto_bParars.setColor(Color.WHITE);
				efecto_bParars.setStroke(3, Color.BLACK);
				efecto_bParars.setCornerRadius(25);
				bParars.setBackground(efecto_bParars);
				bIniciars.setBackgroundColor(Color.GREEN);
				bIniciars.setText(R.string.Start1);
				GradientDrawable efecto_bIniciars= new GradientDrawable();
				efecto_bIniciars.setShape(GradientDrawable.RECTANGLE);
				efecto_bIniciars.setColor(Color.GREEN);
				efecto_bIniciars.setStroke(3, Color.BLACK);
				efecto_bIniciars.setCornerRadius(25);
				bIniciars.setBackground(efecto_bIniciars);

				// Only the first press after a stop clears the map and starts the service.
				// Repeated presses only repaint the buttons.
				if(!isIniciarPressed){
					map.clear();
					startService(serviceIntent);
					isIniciarPressed = true;
					Browser_Launch = "0";
					isPararPressed = false;
					locations_msg.setTextColor(Color.BLACK);
					GradientDrawable gradientdrawable = new GradientDrawable();
					gradientdrawable.setShape(GradientDrawable.RECTANGLE);
					gradientdrawable.setColor(Color.GREEN);
					gradientdrawable.setStroke(3, Color.BLACK);
					gradientdrawable.setCornerRadius(25);
					locations_msg.setBackground(gradientdrawable);

				}
				addlocations_msg.setTextColor(Color.BLACK);
				addlocations_msg.setTypeface(null, Typeface.BOLD_ITALIC);

			}
		});

		bParars.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPararPressed =true;
				isIniciarPressed = false;
				bParars.setBackgroundColor(Color.RED);
				bParars.setText(R.string.Stop1);
				GradientDrawable efecto_bParars= new GradientDrawable();
				efecto_bParars.setShape(GradientDrawable.RECTANGLE);
				efecto_bParars.setColor(Color.RED);
				efecto_bParars.setStroke(3, Color.BLACK);
				efecto_bParars.setCornerRadius(25);
				bParars.setBackground(efecto_bParars);
				bIniciars.setBackgroundColor(Color.WHITE);
				bIniciars.setText(R.string.Start);
				GradientDrawable efecto_bIniciars= new GradientDrawable();
				efecto_bIniciars.setShape(GradientDrawable.RECTANGLE);
				efecto_bIniciars.setColor(Color.WHITE);
				efecto_bIniciars.setStroke(3, Color.BLACK);
				efecto_bIniciars.setCornerRadius(25);
				bIniciars.setBackground(efecto_bIniciars);
				locations_msg.setTextColor(Color.BLACK);
				locations_msg.setTypeface(null, Typeface.NORMAL);
				GradientDrawable gradientdrawable = new GradientDrawable();
				gradientdrawable.setShape(GradientDrawable.RECTANGLE);
				gradientdrawable.setColor(Color.RED);
				gradientdrawable.setStroke(3, Color.BLACK);
				gradientdrawable.setCornerRadius(25);
				locations_msg.setBackground(gradientdrawable);
				addlocations_msg.setTextColor(Color.RED);
				addlocations_msg.setTypeface(null, Typeface.NORMAL);
				stopService(serviceIntent);
			}

		});

		try {
			Config.cfg_ip();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			Config.cfg_port();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			Config.cfg_fre();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			Config.cfg_speed();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			emailPri();
		} catch (IOException e) {
			e.printStackTrace();
		}

		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		String regId = GCMRegistrar.getRegistrationId(this);
		// An empty id means the device has not registered yet, so registration runs once.
		if (regId.equals("")) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		}

		String IMEIVER = imei();
		// Message layout is "999,999,MYLOCVER,<app_ver>[ TW],<imei>;". For example, with app_ver
		// 2.1 in browser mode it is "999,999,MYLOCVER,2.1 TW,<imei>;".
		String TextFYF = "999,999,MYLOCVER,";
		if(Browser_Launch == "1"){
			TextFYF = TextFYF + getString(R.string.app_ver)+" TW,";
		}else{
			TextFYF = TextFYF + getString(R.string.app_ver)+",";
		}
		TextFYF = TextFYF + IMEIVER+";";
		Log.e("MyLoc",TextFYF);
		try {
			envia_socket(TextFYF);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// getInfoWindow returns null, so the map keeps its default frame and fills it from
		// getInfoContents.
		map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker myMarker) {
				Log.i("myloc","getInfoWindow");
				return null;
			}

			@Override
			public View getInfoContents(Marker myMarker) {
				Log.i("myloc","getInfoContents");

				View vcmy = null;
				// The title picks the layout. "ZONE" is handled by poligono and leaves vcmy null,
				// so the default contents are used. "Account:" selects the own-account layout.
				String poly = myMarker.getTitle();
				Log.i("myloc","Poly:"+poly);
				if ("ZONE".equals(poly)){
					poligono(myMarker);
				}else{

					Log.i("myloc","getInfoContents Poly nao é ZONE");
					// The snippet is parsed as "<text>&&<name>$<meters>", with a trailing "*" for
					// a friend. For "12:30&&Ana$150*", position is 5, positionPeso is 10 and
					// longnome is 15. That gives the text "12:30", the name "Ana" and the distance
					// "150". The snippet must be non-empty and contain "&" for the substrings
					// below.
					String busconome = myMarker.getSnippet();
					int longnome = busconome.length();
					int position = busconome.indexOf("&");
					int positionPeso = busconome.indexOf("$");
					Log.i("myloc","Nome: "+ busconome);
					Log.i("myloc","Tamano nome: "+ longnome);

					double donde_esta_lat = myMarker.getPosition().latitude;
					double donde_esta_lon = myMarker.getPosition().longitude;

					Log.i("TAG", "Lta = "+ donde_esta_lat + ", long =" + donde_esta_lon);

					Geocoder donde_esta = new Geocoder(getApplicationContext(), Locale.getDefault());
					Log.i("TAG","DOnde esta:"+donde_esta);
					String dir_marker = "";

					try {
						Log.i("MyLoc", "Entrer en direciones");
						List<Address> addresses = donde_esta.getFromLocation(donde_esta_lat, donde_esta_lon, 1);

						Log.i("MyLoc","addresses:"+addresses);
						// An empty result shows a single space. If the lookup throws, dir_marker
						// stays "".
						if (addresses.isEmpty()) {
							Log.i("MyLoc", "address vazia");
							dir_marker = " ";
						}

						else{
							String address = addresses.get(0).getAddressLine(0);
							Log.i("MyLoc","address:"+address);
							String city = addresses.get(0).getAddressLine(1);
							Log.i("MyLoc","city:"+city);
							String country = addresses.get(0).getAddressLine(2);
							Log.i("MyLoc","country:"+country);
							// Only the first two address lines are shown.
							dir_marker = address + ", " + city;
							Log.i("MyLoc", dir_marker);
						}

					} catch (IOException e) {
						e.printStackTrace();
					}

					String Snipperbonito = myMarker.getSnippet();
					Log.i("myloc","Snipper Bonito"+ Snipperbonito);
					// A trailing "*" marks a friend's marker and selects the friend layout with a
					// distance.
					String lastletter = myMarker.getSnippet().substring(longnome-1,longnome);
					Log.i("myloc","Sniper:"+myMarker.getSnippet());
					if(lastletter.equals("*")){

						Log.i("myloc","Layout de AMIGO");
						String nome_marker = myMarker.getSnippet();
						Log.i("myloc","nome_marker"+ nome_marker);
						vcmy = getLayoutInflater().inflate(R.layout.layout_info_amigo_noti, null);
						myMarker.getPosition();
						TextView nome = (TextView) vcmy.findViewById(R.id.nome);
						TextView email = (TextView) vcmy.findViewById(R.id.email);
						TextView snippet = (TextView) vcmy.findViewById(R.id.snippet);
						TextView direccion = (TextView) vcmy.findViewById(R.id.direccion);
						TextView distancia = (TextView) vcmy.findViewById(R.id.distancia);
						// In browser mode the name is fixed and the email is cleared, since the
						// title holds no account.
						if(Browser_Launch == "1"){
							Log.e("myloc","BL=1");
							// The distance runs from after "$" up to, but not including, the
							// trailing "*".
							String distance = myMarker.getSnippet().substring(positionPeso+1,longnome-1);
							nome.setText("Twitter User");
							email.setText("");
							snippet.setText(myMarker.getSnippet().substring(0,position));
							direccion.setText(dir_marker);
							distance.indexOf(".");
							distancia.setText(distance+" "+getString(R.string.metros)+" "+getString(R.string.fromyou));

						}else{
							String distance = myMarker.getSnippet().substring(positionPeso+1,longnome-1);
							// The name starts two characters after the first "&", skipping the
							// "&&" separator, and ends at "$".
							nome.setText(getString(R.string.Name)+myMarker.getSnippet().substring(position+2,positionPeso));
							email.setText(myMarker.getTitle());
							snippet.setText(myMarker.getSnippet().substring(0,position));
							direccion.setText(dir_marker);
							distance.indexOf(".");
							distancia.setText(distance+" "+getString(R.string.metros)+" "+getString(R.string.fromyou));
						}
					}else{
						Log.e("myloc","Else");
						String nome_marker = myMarker.getSnippet();
						nome_marker.indexOf("&&NO");
						if("Account:" .equals(poly)){
							click_icon_my = true;
							vcmy = getLayoutInflater().inflate(R.layout.layout_info_my_noti_path, null);
							myMarker.getPosition();
							TextView snippet = (TextView)vcmy.findViewById(R.id.snippet);
							snippet.setText(myMarker.getSnippet().substring(0,position));
							Log.i("myloc","Sniper de BL:"+snippet);
							TextView direccion = (TextView)vcmy.findViewById(R.id.direccion);
							direccion.setText(dir_marker);

						}
						else if (click_icon_path){
							Log.e("myloc","Layout NO AMIGO SIN PATH");
							click_icon_my = true;
							vcmy = getLayoutInflater().inflate(R.layout.layout_info_amigo_noti_path, null);
							myMarker.getPosition();
							TextView snippet = (TextView)vcmy.findViewById(R.id.snippet);
							snippet.setText(myMarker.getSnippet().substring(0,position));
							TextView direccion = (TextView)vcmy.findViewById(R.id.direccion);
							direccion.setText(dir_marker);
						}
						else {
							Log.e("myloc","Layout AMIGO PATH");
							click_icon_my = true;
							if(Browser_Launch == "1"){
								vcmy = getLayoutInflater().inflate(R.layout.layout_info_my_twiiter, null);
								myMarker.getPosition();
								TextView nome = (TextView)vcmy.findViewById(R.id.nome);
								nome.setText("Twitter User");
								TextView snippet = (TextView)vcmy.findViewById(R.id.snippet);
								snippet.setText(myMarker.getSnippet().substring(0,position));
								Log.e("myloc","Layout AMIGO PATH Snippet:"+myMarker.getSnippet().substring(0,position));
								TextView direccion = (TextView)vcmy.findViewById(R.id.direccion);
								direccion.setText("Last Loc.:"+dir_marker);
								Log.e("myloc","Layout AMIGO PATH Direccion:Last Loc.:"+dir_marker);
							}else {
							vcmy = getLayoutInflater().inflate(R.layout.layout_info_my_noti, null);
							myMarker.getPosition();
							TextView nome = (TextView)vcmy.findViewById(R.id.nome);
							// Without a "$" part, the name runs from after "&&" to the end of the
							// snippet.
							nome.setText(getString(R.string.Name)+myMarker.getSnippet().substring(position+2,longnome));
							TextView email = (TextView)vcmy.findViewById(R.id.email);
							email.setText(myMarker.getTitle());
							TextView snippet = (TextView)vcmy.findViewById(R.id.snippet);
							snippet.setText(myMarker.getSnippet().substring(0,position));
							TextView direccion = (TextView)vcmy.findViewById(R.id.direccion);
							direccion.setText("Last Loc.:"+dir_marker);
							TextView notifications_ami_nro = (TextView)vcmy.findViewById(R.id.notifications_ami_nro);
							// These notification counts come from the static counters shared
							// across instances.
							notifications_ami_nro.setText(String.valueOf(numero_solicitaciones_ami));
							TextView notifications_loc_nro = (TextView)vcmy.findViewById(R.id.notifications_loc_nro);
							notifications_loc_nro.setText(String.valueOf(numero_solicitaciones_loc));
							TextView notifications_mess_nro = (TextView)vcmy.findViewById(R.id.notifications_mess_nro);
							notifications_mess_nro.setText(String.valueOf(numero_solicitaciones_mess));
							}
						}
					}
				}
				// Null here makes the map fall back to its default info contents.
				return vcmy;
			}});
		map.setOnMapLongClickListener(this);
		map.setOnMapClickListener(this);
	}


}
