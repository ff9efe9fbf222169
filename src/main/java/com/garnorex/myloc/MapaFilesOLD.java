/*
 * Shows a Google Map of the device owner's position and friends' last reported positions, fetched
 * as JSON from a web server by background AsyncTasks and turned into markers whose info windows
 * open action dialogs. Identity comes from imei(), which returns the phone's device id or the
 * Wi-Fi MAC, and the user's email sits in a text file in the external download folder. Server
 * commands are comma-separated text records ending in ";" passed to envia_socket. Static
 * notification counters are reset and refilled by setUpMap and read when info windows are built,
 * while click_zona_amigo and arrayPoints carry a zone drawing from map taps to poligono. onCreate
 * obtains the map through setUpMapIfNeeded before any other handler here uses it.
 */
package com.garnorex.myloc;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapaFilesOLD extends FragmentActivity implements LocationSource, LocationListener,
		 GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener  {

	/**
	 * Log tag used by most Log calls here; some calls use the literals "MyLoc", "myloc", "TAG" or
	 * "CATEGORIA" instead, so filtering on this tag alone misses those lines.
	 */
	private final static String CATEGORIA = "myloc";
	/**
	 * Bundle key under which onSaveInstanceState stores isIniciarPressed and
	 * onRestoreInstanceState reads it back after recreation.
	 */
	private static final String ESTADO_BOTON_INICIAR = "BotonIniciar";
	/**
	 * Set to false only in onDestroy when saveinstant is 1. The lifecycle methods write a
	 * preference with the same name to "MyPreferences", but this field is not loaded from that
	 * file anywhere in this class.
	 */
	Boolean HaveShownPrefs = false;
	/**
	 * These four fields are overwritten for each row in BuscaSolicitaciondeAmizade.onPostExecute,
	 * so after the loop they hold the last row's values; the per-row data lives in that method's
	 * local lists.
	 */
	private static String Email_solicitante;
	private static String Fecha_solicitacion;
	private static String Id_solicitante;
	private static String Imei_solicitante;
	public static String BOTON_INICIAR = "0";
	/**
	 * Total of the three counters below whenever setUpMap fills them.
	 * JSONParse_Noti_My.doInBackground sets all four to zero, and onMapLongClick,
	 * back_button_web_view and the location-request clear button also zero them.
	 */
	private static Integer numero_solicitaciones = 0;
	/**
	 * Pending counts for notification type 0 (location requests), type 1 (friend requests) and
	 * type 2 (messages), shown on the buttons of the owner's info dialog and in the owner's
	 * info-window layout.
	 */
	private static Integer numero_solicitaciones_loc = 0;
	private static Integer numero_solicitaciones_ami = 0;
	private static Integer numero_solicitaciones_mess = 0;
	/**
	 * Has three states: null before the zone button is ever pressed, true while map taps should
	 * add zone points in onMapClick, and false after poligono's dialog finishes with OK or Cancel.
	 */
	private static Boolean click_zona_amigo = null;
	/**
	 * Email of the friend a zone is being drawn for; onMapClick copies it into each ZONE marker's
	 * snippet, and poligono sends that snippet as the zone's target.
	 */
	private static String email_click_amigo_zona = null;
	/**
	 * Set true when getInfoContents builds an own or path layout, and reset to false only by
	 * poligono's OK handler; while true, the info-window click handler registered by setUpMap1
	 * does nothing.
	 */
	private static Boolean click_icon_my = false;
	/**
	 * True after setUpMap1 draws route points, false after setUpMap or setUpMapAmigo;
	 * getInfoContents reads it to choose the path layout for markers whose snippet does not end in
	 * "*".
	 */
	private static Boolean click_icon_path = false;
	private static Integer vertion = 0;
	/**
	 * Base for every JSON page, icon URL and web view address built in this class; query values
	 * are appended by plain string concatenation.
	 */
	private static String path_site = "http://tracker.example/app/";
	/**
	 * Set to 1 by onSaveInstanceState; onDestroy then writes HaveShownPrefs as false. Being
	 * static, it keeps its value across activity instances in the same process.
	 */
	private static Integer saveinstant = 0;
	

	private static final int PICK_CONTACT = 1234; // EL numero para identificar
													// el activity para
													// contactos
	final String PREFS_NAME = "MyPrefsFile";
	// static de tiempo y distancia para cambio de coordenadas.
	private static final long MIN_TIME = 2000;
	/**
	 * Together with MIN_TIME (2000 ms) this throttles GPS updates to at most one per 2 seconds and
	 * 10 metres for the registrations in onCreate and onResume; the second registration in
	 * onCreate passes 0 for distance instead.
	 */
	private static final float MIN_DISTANCE = 10;
	/**
	 * Used as a key in two places: written as false into the "MyPrefsFile" preferences on every
	 * pause, and stored in the instance-state Bundle alongside the start-button flag.
	 */
	private static final String MY_FIRST_TIME = "my_first_time";

	/**
	 * Supplied by the map through activate() once this activity is its location source;
	 * onLocationChanged forwards fixes only while it is non-null, and deactivate() clears it.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	 LatLng latlon = null;
	private LocationManager locationManager;

	private GoogleMap map;
	
	private SharedPreferences prefs;
	Boolean isIniciarPressed = false;
	Boolean isPararPressed = false;
	/**
	 * Previous fix seen by onLocationChanged; speed is read only when this is non-null, so the
	 * very first fix never adds a trace marker.
	 */
	Location lastLoc = null;
	Boolean my_first_time = false;
	/**
	 * Vertices of the zone being drawn. onMapClick appends to it, poligono needs at least three
	 * entries, and both dialog buttons in poligono replace it with a new empty list.
	 */
	private ArrayList<LatLng> arrayPoints = null;
	private SharedPreferences settings;
	/**
	 * markerClicked, polyline and rectOptions hold a red polyline built by onMarkerClick;
	 * onMapClick resets markerClicked to false whenever it adds a zone point.
	 */
	boolean markerClicked;
	Polyline polyline;
	PolylineOptions rectOptions;
	protected MarkerOptions marker;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		Log.i(CATEGORIA, "onCreateOptionsMenu:");
		
		String DouEmail = "";
		
		try {
			DouEmail = Nameemail();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if ((DouEmail.indexOf("@CM") != -1) || (DouEmail.indexOf("@cm") != -1)) {
			// Inflate the menu; this adds items to the action bar if it is
			// present.
			if ((DouEmail.indexOf("@CM584")!= -1)|| (DouEmail.indexOf("@cm584")!= -1)){
				
				vertion=1;
				getMenuInflater().inflate(R.menu.menu_584, menu);
			}
			
			else {
				vertion=1;
				getMenuInflater().inflate(R.menu.menu_co, menu);}
		}
		 else
		 {
		 
		 getMenuInflater().inflate(R.menu.menu, menu);
		 }
		return true;

	}

	/**
	 * Reads GPS and network coordinates plus GPS altitude from a new GPSAdmin, the device id
	 * straight from TelephonyManager, and the local date and time, then hands one MYLOC584_LOAD
	 * record to MapaFiles.envia_socket. The id here has no Wi-Fi MAC fallback, unlike imei().
	 */
	public void Menu_584_LOAD() throws IOException {

		// Chama Obj GPS

		GPSAdmin gps = new GPSAdmin(this);

		// Pega latitude, longitude e altitude
		double latitudeGPS = gps.getLatitudeGPS();
		double altitudeGPS = gps.getAltitudeGPS();
		double longitudeGPS = gps.getLongitudeGPS();
		double latitudeNET = gps.getLatitudeNET();
		double longitudeNET = gps.getLongitudeNET();

		// Pega IMEI do aparelho
		TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String IMEI = mngr.getDeviceId();

		// Pega a hora local
		Calendar c = Calendar.getInstance();
		SimpleDateFormat Data = new SimpleDateFormat("yyyy-MM-dd");
		String Datas = Data.format(c.getTime());

		SimpleDateFormat Hora = new SimpleDateFormat("HH:mm:ss");
		String Horas = Hora.format(c.getTime());

		// Field order after the leading "123,999" and the tag: GPS latitude, GPS longitude, a
		// literal 0, device id, network latitude, network longitude, date as yyyy-MM-dd, time as
		// HH:mm:ss, GPS altitude, then ";". Doubles use String.valueOf, so 0 becomes "0.0".
		String Text_584_LOAD = "123,999,MYLOC584_LOAD," + String.valueOf(latitudeGPS) + ","
				+ String.valueOf(longitudeGPS) + "," + 0 + "," + IMEI + "," + String.valueOf(latitudeNET) + ","
				+ String.valueOf(longitudeNET) + "," + Datas + "," + Horas + "," + String.valueOf(altitudeGPS) + ";";

		// Socket
		MapaFiles.envia_socket(Text_584_LOAD);
	}

	/**
	 * Same record as Menu_584_LOAD with the tag MYLOC584_UNLOAD; the two methods differ only in
	 * that tag.
	 */
	public void Menu_584_UNLOAD() throws IOException {

		// Chama Obj GPS

		GPSAdmin gps = new GPSAdmin(this);

		// Pega latitude, longitude e altitude
		double latitudeGPS = gps.getLatitudeGPS();
		double altitudeGPS = gps.getAltitudeGPS();
		double longitudeGPS = gps.getLongitudeGPS();
		double latitudeNET = gps.getLatitudeNET();
		double longitudeNET = gps.getLongitudeNET();

		// Pega IMEI do aparelho
		TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String IMEI = mngr.getDeviceId();

		// Pega a hora local
		Calendar c = Calendar.getInstance();
		SimpleDateFormat Data = new SimpleDateFormat("yyyy-MM-dd");
		String Datas = Data.format(c.getTime());

		SimpleDateFormat Hora = new SimpleDateFormat("HH:mm:ss");
		String Horas = Hora.format(c.getTime());

		String Text_584_UNLOAD = "123,999,MYLOC584_UNLOAD," + String.valueOf(latitudeGPS) + ","
				+ String.valueOf(longitudeGPS) + "," + 0 + "," + IMEI + "," + String.valueOf(latitudeNET) + ","
				+ String.valueOf(longitudeNET) + "," + Datas + "," + Horas + "," + String.valueOf(altitudeGPS) + ";";

		// Socket
		MapaFiles.envia_socket(Text_584_UNLOAD);
	}

	/**
	 * Shows the identifier returned by imei() in a cancelable dialog with a single OK button that
	 * dismisses it; LinkMovementMethod makes any link text in the view clickable.
	 */
	public void Show_imei() throws IOException {

		String IMEI = imei();
		
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setCancelable(true);
		builder1.setTitle(getString(R.string.IMEI));
		final TextView textView = new TextView(this);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(IMEI);
		builder1.setView(textView);
		builder1.setInverseBackgroundForced(true);
		builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		AlertDialog alert = builder1.create();
		alert.show();
	}

	/**
	 * Shows a short toast naming the chosen item, then runs its action; IOExceptions from the
	 * actions are printed and swallowed. The method returns false for every item, including the
	 * ones it handles. Menu_HELP starts two help activities in a row, so HelpActivity2 ends up on
	 * top of HelpActivity. Menu_UTEIS and Menu_CO both open the id dialog, and Menu_584 only shows
	 * its toast.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case R.id.Menu_ADD:
			Toast.makeText(getApplicationContext(), getString(R.string.Menu_ADD), Toast.LENGTH_SHORT).show();
			Open_Contact(null);

			break;
		case R.id.Menu_FR:
			Toast.makeText(getApplicationContext(), getString(R.string.Menu_FR), Toast.LENGTH_SHORT).show();

			String IMEI1 = imei();
			// The friends page is Android_Amigos2.php by default and Android_Amigos.php when
			// vertion is 1; JSONParse2 parses the reply and draws each friend with setUpMapAmigo.
			String pageamigos = path_site+"Android_Amigos2.php?"+"imei="+IMEI1;
			
			if((vertion == 1))
			{
						
				pageamigos = path_site+"Android_Amigos.php?"+"imei="+IMEI1;
			}
			new JSONParse2().execute(pageamigos);

			break;
		case R.id.Menu_FM:
			Toast.makeText(getApplicationContext(), getString(R.string.Menu_FM), Toast.LENGTH_SHORT).show();
			try {
				followme();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;

		case R.id.Menu_FRE:
			Toast.makeText(getApplicationContext(), getString(R.string.Menu_FREQ), Toast.LENGTH_SHORT).show();
			try {
				new_cfg_fre();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case R.id.Menu_CM:
			Toast.makeText(getApplicationContext(), getString(R.string.Menu_CM), Toast.LENGTH_SHORT).show();
			try {
				clube();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case R.id.Menu_EMAIL:
			Toast.makeText(getApplicationContext(), getString(R.string.Menu_EMAIL), Toast.LENGTH_SHORT).show();
			try {
				new_email();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case R.id.Menu_UTEIS:

			try {
				Show_imei();
			} catch (IOException e) {
				e.printStackTrace();
			}

			break;
		case R.id.Menu_HELP:

			Intent i = new Intent(getApplicationContext(), HelpActivity.class);
			startActivity(i);
			i = new Intent(getApplicationContext(), HelpActivity2.class);
			startActivity(i);
			break;

		// ----MENU 584-----

		case R.id.Menu_584:
			Toast.makeText(getApplicationContext(), getString(R.string.Menu_584), Toast.LENGTH_SHORT).show();
			break;

		case R.id.Menu_584_LOAD:
			Toast.makeText(getApplicationContext(), getString(R.string.Menu_584_LOAD), Toast.LENGTH_SHORT).show();
			try {
				Menu_584_LOAD();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;

		case R.id.Menu_584_UNLOAD:
			Toast.makeText(getApplicationContext(), getString(R.string.Menu_584_UNLOAD), Toast.LENGTH_SHORT).show();
			try {
				Menu_584_UNLOAD();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
			
	// ----MENU COMPARTIR-----
		case R.id.Menu_CO:
			try {
				Show_imei();
			} catch (IOException e) {
				e.printStackTrace();
			}
		break;

		case R.id.Menu_IP:
			Toast.makeText(getApplicationContext(), getString(R.string.Menu_IP), Toast.LENGTH_SHORT).show();
			try {
				new_cfg_ip();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;

		case R.id.Menu_PORT:
			Toast.makeText(getApplicationContext(), getString(R.string.Menu_PORT), Toast.LENGTH_SHORT).show();
			try {
				new_cfg_port();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
		return false;
	}

	/**
	 * Runs two queries: the first reads PHOTO_ID for the given URI, the second reads the
	 * Photo.PHOTO blob from the Data row whose _ID equals that id, and the blob is decoded into a
	 * Bitmap. It returns null when the first cursor has no row, the photo id is null, or no Data
	 * row matches. Both cursors are closed before returning.
	 */
	public Bitmap getPhoto(Uri contactUri) {
		Bitmap photoBitmap = null;
		String[] projection = new String[] { ContactsContract.Contacts.PHOTO_ID };
		Cursor cc = getContentResolver().query(contactUri, projection, null, null, null);
		if (cc.moveToFirst()) {
			String photoId = cc.getString(cc.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));

			if (photoId != null) {
				Cursor photo = getContentResolver().query(
						ContactsContract.Data.CONTENT_URI,
						new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO},
						ContactsContract.Data._ID + "=?",
						new String[] { photoId }, null);

				if (photo.moveToFirst()) {
					byte[] photoBlob = photo
							.getBlob(photo.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
					photoBitmap = BitmapFactory.decodeByteArray(photoBlob, 0,
							photoBlob.length);
				}
				photo.close();
			}
		}
		cc.close();
		return photoBitmap;
	}

	/**
	 * When the email file is missing, this opens an input dialog and returns the empty string at
	 * once, because the dialog does not block; the address is saved later by the OK handler. When
	 * the file exists, its first line is returned. An entry fails unless it has an "@" and a "."
	 * somewhere after it, and a failure reopens the dialog by calling email() again and shows the
	 * Invalid_Email toast.
	 */
	public String email() throws IOException { // funcion para aqusisicion del
												// email

		Log.i("MyLoc", "ENTRE EM email()");

		String fileEMAIL = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/myloc_EMAIL.ok";

		File fileemail = new File(fileEMAIL);
		String EMAIL23 = "";
		String IMEI3 = imei();

		Log.i("MyLoc", "IMEI3" + IMEI3);

		if (fileemail.exists() == false) {
			
			try {
				
				Log.i("MyLoc", "NO EXITE FILE");
				
				AlertDialog.Builder alert3 = new AlertDialog.Builder(this);
				alert3.setTitle(R.string.EmailConf);

				alert3.setMessage(R.string.EnterEmail);

				// Set an EditText view to get user input
				final EditText input = new EditText(this);
				alert3.setView(input);

				alert3.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						String MAIL23 = input.getText().toString();
						final int positionAT = MAIL23.indexOf("@");
						final int positionCOM = MAIL23.indexOf(".", positionAT);

						Log.i("MyLoc", "email: " + MAIL23);
						Log.i("MyLoc", "emai ATl: " + positionAT);
						Log.i("MyLoc", "email COM: " + positionCOM);

						if ((MAIL23 == null) || (MAIL23 == "") || (positionAT == -1) || (positionCOM == -1)) {

							Log.i("MyLoc", "email NOK: " + MAIL23);
							try {
								Log.i("MyLoc", "email DENOVO: ");
								email();
								Toast.makeText(MapaFilesOLD.this, R.string.Invalid_Email, Toast.LENGTH_SHORT).show();
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {

							try {
								Log.i("MyLoc", "email OK: " + MAIL23);

								File outputFile = new File(fileEMAIL);
								// FileOutputStream replaces any earlier file contents.
								// DataOutputStream.writeBytes keeps only the low eight bits of
								// each char, so the file holds one byte per character of the
								// address.
								FileOutputStream osr = new FileOutputStream(outputFile);
								DataOutputStream out = new DataOutputStream(osr);

								out.writeBytes(MAIL23);
								out.close();

								// Creo el usuario y informo la clave
								new_user(MAIL23);

								// Record fields: tag MYLOCEMAIL, the address, the device id, and
								// flag 0; new_email sends the same tag with flag 1 when an
								// existing address is changed. new_user runs first, so its
								// MYLOCNEW record goes out before this one.
								String TextoEmail = "999,999,MYLOCEMAIL," + MAIL23 + "," + IMEI3 + "," + 0 + ";";
								MapaFiles.envia_socket(TextoEmail); // Pego el email al
															// server

							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				});

				alert3.show();
				Log.i("MyLoc", "email DENOVO1: ");

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.i("MyLoc", "email DENOVO2: ");
			// Returns the first line only; readLine gives null when the file is empty, and that
			// null is what the caller receives.
			BufferedReader br = new BufferedReader(new FileReader(fileemail));
			EMAIL23 = br.readLine();
		}

		Log.i("MyLoc", "email FIM ");
		return EMAIL23;

	}

	/**
	 * Reads the stored email without ever prompting: the first line of the file, or the empty
	 * string when the file does not exist. onCreateOptionsMenu uses it to pick the menu, and the
	 * three marker builders compare it with each marker's email.
	 */
	public String Nameemail() throws IOException { // Para obtencion del mail
													// guardado

		Log.i("MyLoc", "ENTRE EM Nameemail()");

		String fileEMAIL = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/myloc_EMAIL.ok";

		File fileemail = new File(fileEMAIL);
		String IMEI3 = imei();
		String EMAILNAME;

		Log.i("MyLoc", "IMEI3" + IMEI3);

		if (fileemail.exists() == true) {

			Log.i("MyLoc", "EXISTE FILE");

			BufferedReader br = new BufferedReader(new FileReader(fileemail));
			EMAILNAME = br.readLine();
			Log.i("MyLoc", "EXISTE FILE:EMAIL" + EMAILNAME);

		} else {
			Log.i("MyLoc", "NO EXISTE FILE");
			EMAILNAME = "";
		}

		return EMAILNAME;
	}

	/**
	 * Same prompt-or-read logic as email(), with its own log text and its own recursive retry.
	 * onCreate calls it once, so the first start without a saved address asks for one.
	 */
	public String emailPri() throws IOException { // funcion para aqusisicion del
													// email

		Log.i("MyLoc", "ENTRE EM Pri()");

		String fileEMAIL = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/myloc_EMAIL.ok";

		File fileemail = new File(fileEMAIL);
		String EMAILPRI = "";
		String IMEI3 = imei();
		Log.i("MyLoc", "IMEI3 PRI" + IMEI3);

		if (fileemail.exists() == false) {

			try {
				Log.i("MyLoc", "NO EXITE FILE PRI");

				AlertDialog.Builder alert4 = new AlertDialog.Builder(this);
				alert4.setTitle(R.string.EmailConf);

				alert4.setMessage(R.string.EnterEmail);

				// Set an EditText view to get user input
				final EditText input = new EditText(this);
				alert4.setView(input);

				alert4.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						String MAILPRI = input.getText().toString();
						final int positionAT = MAILPRI.indexOf("@");
						final int positionCOM = MAILPRI.indexOf(".", positionAT);

						Log.i("MyLoc", "email PRI: " + MAILPRI);
						Log.i("MyLoc", "emai ATl PRI: " + positionAT);
						Log.i("MyLoc", "email COM PRI: " + positionCOM);

						if ((MAILPRI == null) || (MAILPRI == "") || (positionAT == -1) || (positionCOM == -1)) {

							Log.i("MyLoc", "email NOK PRI: " + MAILPRI);
							try {
								Log.i("MyLoc", "email DENOVO PRI: ");
								emailPri();
								Toast.makeText(MapaFilesOLD.this, R.string.Invalid_Email, Toast.LENGTH_SHORT).show();
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {

							try {
								Log.i("MyLoc", "email OK PRI: " + MAILPRI);

								File outputFile = new File(fileEMAIL);
								FileOutputStream osr = new FileOutputStream(outputFile);
								DataOutputStream out = new DataOutputStream(osr);

								out.writeBytes(MAILPRI);
								out.close();

								// Creo el usuario y informo la clave
								new_user(MAILPRI);

								String TextoEmail = "999,999,MYLOCEMAIL," + MAILPRI + "," + IMEI3 + "," + 0 + ";";
								MapaFiles.envia_socket(TextoEmail); // Pego el email al
															// server

							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				});

				alert4.show();
				Log.i("MyLoc", "email DENOVO1 PRI: ");

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.i("MyLoc", "email DENOVO2PRI: ");
			BufferedReader br = new BufferedReader(new FileReader(fileemail));
			EMAILPRI = br.readLine();
		}

		Log.i("MyLoc", "email FIM " + EMAILPRI);
		return EMAILPRI;

	}

	/**
	 * Returns TelephonyManager's device id, or the Wi-Fi MAC address when that id is null. This
	 * value is the identity placed in almost every server record and page query in this class.
	 */
	public String imei() {

		TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		String IMEI = mngr.getDeviceId();

		if (IMEI == null) {

			WifiManager wifiMan = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			IMEI = wifiInf.getMacAddress();
		}

		return IMEI;
	}

	/**
	 * Shown from onCreate when GPSAdmin.TenhoGps() returns false. OK opens the system location
	 * settings; Cancel only closes the dialog.
	 */
	public void Alert_Dialog_GPS() throws IOException {

		// Prompt the user to verify they want to allow network setting
		// modifications.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.GPS_Set));
		alert.setMessage(getString(R.string.GPS_Set1));

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Take no action
			}
		});

		alert.show();
	}

	/**
	 * Shown by the AsyncTasks in this class when their JSON result is the string "NoInternet". OK
	 * opens the system Wi-Fi settings; Cancel only closes the dialog.
	 */
	public void Alert_Dialog_Internet() throws IOException {

		// Prompt the user to verify they want to allow network setting
		// modifications.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.INTERNET_Set));
		alert.setMessage(getString(R.string.INTERNET_Set1));

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Take no action
			}
		});

		alert.show();
	}

	/**
	 * Registers the device only when Config.existe_imei() returns 0, and returns "1" in that case,
	 * otherwise "0". It makes a random user code, maps the language from Config.idioma() to a
	 * number, writes the device id to myloc_IMEI.ok, sends a MYLOCNEW record, and shows two
	 * dialogs. The second dialog shows the email as user and the code as password; it is shown
	 * last, so it sits above the welcome dialog.
	 */
	public String new_user(String eMAIL2) throws IOException {

		Log.i("MyLoc", "New User - con email: " + eMAIL2);

		int nuevo;
		String instalado = "0";

		// Verifico si se esta usando el IMEI por priemr vez;
		nuevo = Config.existe_imei();

		if (nuevo == 0) {

			instalado = "1";

			// IMEI del celular
			String IMEI1 = imei();

			Random us = new SecureRandom();
			// nextDouble() is in [0,1), so the value ranges from 100000000000 to 999999999999,
			// always twelve digits. For example 0.5 gives 100000000000 + 450000000000 =
			// 550000000000, so USER is "USER550000000000".
			long use = 100000000000L + (long) (us.nextDouble() * 900000000000L);

			String USER = "USER" + use;

			if (eMAIL2 != "") {

				String lang = Config.idioma();
				String Idioma;

				// "español" maps to 2, "português" to 1, and any other value from Config.idioma()
				// to 3.
				if (lang.equals("espa\u00f1ol")) {
					Idioma = "2";

				} else if (lang.equals("portugu\u00eas")) {
					Idioma = "1";

				} else {
					Idioma = "3";
				}

				// Record fields: tag MYLOCNEW, the generated user code, device id, email, and
				// language number.
				String enviauser = "999,999,MYLOCNEW," + USER + "," + IMEI1 + "," + eMAIL2 + "," + Idioma + ";";
				AlertDialog.Builder alert3 = new AlertDialog.Builder(this);
				alert3.setTitle(R.string.Welcome);
				alert3.setMessage(R.string.Welcome1);
				alert3.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				alert3.show();

				// Creo el fichero con el IMEI
				String fileIMEI = Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/download/myloc_IMEI.ok";

				new File(fileIMEI);

				try {
					File outputFile = new File(fileIMEI);
					FileOutputStream por = new FileOutputStream(outputFile);
					DataOutputStream out = new DataOutputStream(por);
					out.writeBytes(IMEI1);
					out.close();
					// The record is sent inside the same try that writes the IMEI file, so an
					// exception while writing the file also skips the MYLOCNEW message; the
					// exception is only printed.
					MapaFiles.envia_socket(enviauser); // Pego el email al server

				} catch (Exception e) {
					e.printStackTrace();
				}

				AlertDialog.Builder alert5 = new AlertDialog.Builder(this);
				alert5.setTitle(R.string.Welcome2);
				alert5.setMessage("User:" + eMAIL2 + " / " + "Passw:" + USER);
				alert5.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				alert5.show();
			}
		}

		return instalado;
	}

	/**
	 * Works only when myloc_IP.ok already exists; otherwise nothing is shown. The dialog shows the
	 * current first line of the file; OK with at least two characters overwrites the file, and
	 * shorter input reopens the dialog with the Invalid_Ad toast. The method returns "" at once,
	 * because the HOST inside the click handler is a separate local variable.
	 */
	public String new_cfg_ip() throws IOException {

		String HOST = "";

		String fileNIP = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/myloc_IP.ok";
		File fileip = new File(fileNIP);

		if (fileip.exists() == true) {

			BufferedReader br3 = new BufferedReader(new FileReader(fileip));
			String HOS2 = br3.readLine();

			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.IpConf);

			alert.setMessage(getString(R.string.EnterIp) + "\n" + HOS2 + "\n\n" + getString(R.string.EnterIp1));

			// Set an EditText view to get user input
			final EditText input = new EditText(this);
			alert.setView(input);

			final String ficheroNIP = fileNIP;
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					String HOST = input.getText().toString();

					int valuehost = HOST.length();

					// A length of 1 or 0 is rejected; for example "a" reopens the dialog, while
					// "ab" is written to the file as it is, with no other format check.
					if ((HOST == null) || (HOST == "") || (valuehost <= 1)) {

						try {
							new_cfg_ip();
							Toast.makeText(MapaFilesOLD.this, getString(R.string.Invalid_Ad), Toast.LENGTH_SHORT).show();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						File outputFile = new File(ficheroNIP);

						try {
							FileOutputStream osr3 = new FileOutputStream(outputFile);
							DataOutputStream out3 = new DataOutputStream(osr3);
							try {
								out3.writeBytes(HOST);
								out3.flush();
							} catch (IOException e) {
								e.printStackTrace();
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			});

			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
				}
			});

			alert.show();
		}

		return HOST;
	}

	/**
	 * Works only when myloc_PORT.ok already exists. OK accepts input of exactly four characters:
	 * "8080" is written, while "80" or "65000" reopens the dialog with the Invalid_Port toast. The
	 * characters are not checked to be digits here. The method returns "" in every case.
	 */
	public String new_cfg_port() throws IOException {

		String fileNPORT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/myloc_PORT.ok";
		File filenport = new File(fileNPORT);

		if (filenport.exists() == true) {

			BufferedReader br3 = new BufferedReader(new FileReader(filenport));
			String PORT2 = br3.readLine();

			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.PortConf);

			alert.setMessage(getString(R.string.EnterPort) + "\n" + PORT2 + "\n\n" + getString(R.string.EnterPort1));

			// Set an EditText view to get user input
			final EditText input = new EditText(this);
			alert.setView(input);

			final String ficheroNPORT = fileNPORT;
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					String PORT = input.getText().toString();

					int valueport = PORT.length();

					if ((PORT == null) || (PORT == "") || (valueport != 4)) {
						try {
							new_cfg_port();
							Toast.makeText(MapaFilesOLD.this, getString(R.string.Invalid_Port), Toast.LENGTH_SHORT)
									.show();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {

						File outputFile = new File(ficheroNPORT);

						try {
							FileOutputStream osr3 = new FileOutputStream(outputFile);
							DataOutputStream out3 = new DataOutputStream(osr3);
							try {
								out3.writeBytes(PORT);
								out3.flush();
							} catch (IOException e) {
								e.printStackTrace();
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			});

			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
				}
			});

			alert.show();
		}
		return "";
	}

	/**
	 * Changes the saved address only when the email file exists; otherwise nothing is shown.
	 * Validation matches email(): an "@" followed later by a ".". On success the file is
	 * overwritten and a MYLOCEMAIL record with flag 1 goes through this class's own envia_socket
	 * rather than MapaFiles'. The method returns "".
	 */
	public String new_email() throws IOException {

		String fileNMAIL = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/myloc_EMAIL.ok";
		File filenmail = new File(fileNMAIL);

		if (filenmail.exists() == true) {

			BufferedReader br3 = new BufferedReader(new FileReader(filenmail));
			String MAIL2 = br3.readLine();

			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.EmailConf);

			alert.setMessage(getString(R.string.EnterEmail) + "\n" + MAIL2 + "\n\n" + getString(R.string.EnterNewEmail));

			// Set an EditText view to get user input
			final EditText input = new EditText(this);
			alert.setView(input);

			final String ficheroNMAIL = fileNMAIL;
			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					String MAIL = input.getText().toString();
					final int positionAT = MAIL.indexOf("@");
					final int positionCOM = MAIL.indexOf(".", positionAT);

					if ((MAIL == null) || (MAIL == "") || (positionAT == -1) || (positionCOM == -1)) {

						try {
							new_email();
							Toast.makeText(MapaFilesOLD.this, getString(R.string.Invalid_Email), Toast.LENGTH_SHORT)
									.show();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {

						File outputFile = new File(ficheroNMAIL);

						try {
							FileOutputStream osr3 = new FileOutputStream(outputFile);
							DataOutputStream out3 = new DataOutputStream(osr3);
							try {
								// Pega o email digitado e guarda novo no arquivo
								out3.writeBytes(MAIL);
								out3.flush();

								String IMEI2 = imei();

								// Pego el email al server para armar el
								// usuario. Con: imei y mail

								String TextoEmail = "999,999,MYLOCEMAIL," + MAIL + "," + IMEI2 + "," + 1 + ";";
								envia_socket(TextoEmail);

							} catch (IOException e) {
								e.printStackTrace();
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			});

			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
				}
			});

			alert.show();
		}
		return "";
	}

	/**
	 * Works only when myloc_FRE.ok exists. Any non-empty input is written to the file without a
	 * numeric check, and empty input reopens the dialog with the Invalid_Freq toast. The method
	 * returns "30" in every case, because the FREQ assigned in the handler is a separate local
	 * variable.
	 */
	public String new_cfg_fre() throws IOException {

		String fileNFREQ = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/myloc_FRE.ok";
		File filenfreq = new File(fileNFREQ);
		String FREQ = "30";

		if (filenfreq.exists() == true) {

			BufferedReader br3 = new BufferedReader(new FileReader(filenfreq));
			String FREQ2 = br3.readLine();

			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.FreConf);

			alert.setMessage(getString(R.string.EnterFre) + "\n" + FREQ2 + "\n\n" + getString(R.string.EnterFre1));

			// Set an EditText view to get user input
			final EditText input = new EditText(this);
			alert.setView(input);

			final String ficheroNFREQ = fileNFREQ;
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					String FREQ = input.getText().toString();
					int valuefreq = FREQ.length();

					if ((FREQ == null) || (FREQ == "") || (valuefreq < 1)) {

						try {
							new_cfg_fre();
							Toast.makeText(MapaFilesOLD.this, getString(R.string.Invalid_Freq), Toast.LENGTH_SHORT)
									.show();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						File outputFile = new File(ficheroNFREQ);

						try {
							FileOutputStream osr3 = new FileOutputStream(outputFile);
							DataOutputStream out3 = new DataOutputStream(osr3);
							try {
								out3.writeBytes(FREQ);
								out3.flush();
							} catch (IOException e) {
								e.printStackTrace();
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			});

			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
				}
			});

			alert.show();
		}
		return FREQ;
	}

	/**
	 * Opens a new EnviaSocket for each message, using the host from Config.cfg_ip() and the port
	 * from Config.cfg_port(). Integer.parseInt throws NumberFormatException for a port text that
	 * is not an integer; that exception is unchecked, so the callers' IOException handlers do not
	 * catch it.
	 */
	public static void envia_socket(String texto) throws IOException {

		int PORTA = Integer.parseInt(Config.cfg_port());
		String IP = Config.cfg_ip(); // -- Para Endereco IP

		// envia
		EnviaSocket enviaSocket = new EnviaSocket(IP, PORTA);
		enviaSocket.enviar(texto);

	}

	/**
	 * Generates a twelve-digit password in the same way as new_user's code, sends a MYLOCPASS
	 * record with it and the device id, then shows two dialogs: one with the followme_link text,
	 * whose links become clickable through LinkMovementMethod, and one showing the password. The
	 * password dialog is shown second, so it appears on top.
	 */
	public void followme() throws IOException {

		String IMEI = imei();
		Random passw = new SecureRandom();
		long pass = 100000000000L + (long) (passw.nextDouble() * 900000000000L);
		String passfm = "PASSW" + pass;
		String TextoFM = "999,999,MYLOCPASS," + passfm + "," + IMEI + ";";

		try {
			// Socket
			envia_socket(TextoFM);

		} catch (IOException e) {
			e.printStackTrace();
		}
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setCancelable(true);
		builder1.setTitle(R.string.Follow1);
		final TextView textView = new TextView(this);

		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(R.string.followme_link);
		builder1.setView(textView);
		builder1.setInverseBackgroundForced(true);
		builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		final AlertDialog alert1 = builder1.create();
		alert1.show();

		AlertDialog.Builder builder7 = new AlertDialog.Builder(this);
		builder7.setCancelable(true);
		builder7.setTitle(R.string.Follow2);
		builder7.setMessage(getString(R.string.Follow3)+passfm);
		builder7.setInverseBackgroundForced(true);
		builder7.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		final AlertDialog alert = builder7.create();
		alert.show();

	}

	/**
	 * Asks for a code; empty input reopens the dialog with the Invalid_Code toast, and any other
	 * input is sent as a MYLOCCLUBE record with the code and the device id. Nothing is stored on
	 * the device.
	 */
	public void clube() throws IOException {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.Clube);

		alert.setMessage(getString(R.string.EnterClube));

		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				String CLUBE = input.getText().toString();
				int valueclube = CLUBE.length();

				if ((CLUBE == null) || (CLUBE == "") || (valueclube <= 0)) {

					try {
						clube();
						Toast.makeText(MapaFilesOLD.this, getString(R.string.Invalid_Code), Toast.LENGTH_SHORT).show();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {

					String IMEI = imei();
					String TextoFM = "999,999,MYLOCCLUBE" + "," + CLUBE + "," + IMEI + ";";

					try {
						// Socket
						envia_socket(TextoFM);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		alert.show();

	}

	/**
	 * Starts the system contact picker; the chosen contact returns in onActivityResult under
	 * request code PICK_CONTACT.
	 */
	@SuppressLint("NewApi")
	public void Open_Contact(View contact) {

		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(contactPickerIntent, PICK_CONTACT);
	}

	protected void onActivityCreated() {

	}

	/**
	 * Handles only RESULT_OK with PICK_CONTACT. The contact id is the last path segment of the
	 * returned URI; the first Email row for that contact supplies the address and display name,
	 * and SendEmail is called with the address. Any exception is swallowed. The finally block
	 * closes the cursor and shows No_Email_Selected when both values are still empty, for example
	 * for a contact with no email row.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (reqCode) {
			case (PICK_CONTACT): {
				Cursor cursor = null;
				String email = "";
				String name = "";
				try {
					Uri result = data.getData();
					String id = result.getLastPathSegment();
					cursor = getContentResolver()
							.query(
							ContactsContract.CommonDataKinds.Email.CONTENT_URI, 
									null,
									ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", 
									new String[] { id },
									null);

					int nameId = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME);
					int emailIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);

					if (cursor.moveToFirst()) {
						email = cursor.getString(emailIdx);
						name = cursor.getString(nameId);
						SendEmail(email);

					}
				} catch (Exception e) {

				} finally {
					if (cursor != null) {
						cursor.close();
					}
					if ((email.length() == 0) && (name.length() == 0)) {
						Toast.makeText(this, getString(R.string.No_Email_Selected), Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
			}

		}

	}

	/***** Sets up the map if it is possible to do so *****/

	private void setUpMapIfNeeded(LatLng latlon) {
		// Do a null check to confirm that we have not already instantiated the
		// map.

		if (map == null) {

			// Only the first call fetches the map from the fragment, makes this activity its
			// location source and starts JSONParse on Android_Actual.php to draw the current
			// markers. Each call then moves the camera to latlon without animation at zoom 18,
			// bearing 90 and tilt 90. onCreate passes GPSAdmin's GPS coordinates, which stay 0,0
			// when canGetLocation() is false.
			map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.layout_map)).getMap();
			// Check if we were successful in obtaining the map.
			if (map != null) {
				map.setLocationSource(this);
				String IMEI = imei();
				String pageactual = path_site+"Android_Actual.php?"+"imei="+IMEI;
				new JSONParse().execute(pageactual);

			}
		}

		CameraPosition position = new CameraPosition.Builder().target(latlon)
		.zoom(18) .bearing(90).tilt(90).build();

		map.moveCamera(CameraUpdateFactory.newCameraPosition(position));
	}

	/**
	 * Draws one point of a route loaded by JSONParse1 and marks the map as showing a route through
	 * click_icon_path. With vertion 1 the icon is a numbered PNG from the server whose colour
	 * depends on the day taken from Texto; otherwise it is marker0.png. A GPRS point uses the
	 * local cel_verd drawable instead. The icon download runs on the calling thread, which
	 * onCreate's StrictMode permitAll policy allows.
	 */
	public void setUpMap1(LatLng latlon, String Email, String Texto, Integer nroicon, String Nome, String GPS)
			throws IOException { // GPS = de donde viene la info

		Log.i(CATEGORIA, "SetUpMapa1");

		click_icon_path = true;

		String EmailOwner = Nameemail();
		BitmapDescriptor iconamigo = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);

		if (EmailOwner.equals(Email)) {
			iconamigo = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
		}

		else {
			iconamigo = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
		}

		URL url = new URL(path_site+"Imagens/Icons/RedIcons/marker0.png");
		// Texto from JSONParse1 starts with "GPS *Date: " or "GPRS*Date: ", both 11 characters, so
		// characters 19 and 20 are characters 8 and 9 of the data value; for a year-month-day
		// value these are the day of the month. Integer.parseInt then needs those two characters
		// to be digits.
		String diadate = Texto.substring(19, 21);

		if((vertion == 1))
		{
			url = new URL(path_site+"Imagens/Icons/RedIcons/marker"+ diadate + ".png");
		}
		else {
			url = new URL(path_site+"Imagens/Icons/RedIcons/marker0.png");
		}

		Integer dianumero = Integer.parseInt(diadate);

		if((vertion == 1))
		{
			if (dianumero <= 3) {
				if (dianumero == 0) {
					url = new URL(path_site+"Imagens/Icons/BlueIcons/marker" + diadate + ".png");
				}

				if (dianumero == 1) {
					url = new URL(path_site+"Imagens/Icons/GreenIcons/marker" + diadate + ".png");
				}

				if (dianumero == 2) {
					url = new URL(path_site+"Imagens/Icons/RedIcons/marker" + diadate + ".png");
				}

				if (dianumero == 3) {
					url = new URL(path_site+"Imagens/Icons/YellowIcons/marker" + diadate + ".png");
				}

			} else {
				// Both branches pick the colour from the day modulo 4: 0 blue, 1 green, 2 red, 3
				// yellow. For example day 14 gives 14 % 4 = 2, so the URL ends in
				// RedIcons/marker14.png.
				Integer color = dianumero % 4;
				if (color == 0) {
					url = new URL(path_site+"Imagens/Icons/BlueIcons/marker" + diadate + ".png");
				}

				if (color == 1) {
					url = new URL(path_site+"Imagens/Icons/GreenIcons/marker" + diadate + ".png");
				}

				if (color == 2) {
					url = new URL(path_site+"Imagens/Icons/RedIcons/marker" + diadate + ".png");
				}
				if (color == 3) {
					url = new URL(path_site+"Imagens/Icons/YellowIcons/marker" + diadate + ".png");
				}
			}
		}

		if (GPS == "GPRS") {
			iconamigo = BitmapDescriptorFactory.fromResource(R.drawable.cel_verd);
		}

		else {
			// Downloads and decodes the icon for every GPS point, so a route with many points
			// makes one request per point.
			InputStream in = url.openConnection().getInputStream();
			iconamigo = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeStream(in));
			in.close();

		}

		map.addMarker(new MarkerOptions().position(latlon).title(getString(R.string.Title_Marker) + Email).icon(iconamigo)
				.snippet(Texto + "&&" + Nome));

		// The map keeps a single info-window click listener, so each call replaces the previous
		// one and the listener set last serves every marker on the map.
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(com.google.android.gms.maps.model.Marker myMarker) {

				Log.i(CATEGORIA, "onInfoWindowClick");

				if (click_icon_my == false) {
					String EmailMarker = myMarker.getTitle();
					Integer lenemail = EmailMarker.length();

					// Drops the first nine characters of the title, which is the Title_Marker
					// string followed by the email, so the email comes out intact only when that
					// string is nine characters long. The other two builders cut at the first ":"
					// instead.
					String EmailBusca = EmailMarker.substring(9, lenemail);

					Log.i(CATEGORIA, "Click" + myMarker.getTitle());
					Log.i(CATEGORIA, "Long " + lenemail);
					Log.i(CATEGORIA, "EmailBusca" + EmailBusca + "*");

					percursos(EmailBusca);

				}
			}

			private String StringSub(String emailMarker, int i, Integer lenemail) {
				return null;
			}
		});

		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		CameraPosition position = new CameraPosition.Builder().target(latlon).zoom(15).bearing(90).tilt(90).build();

		map.animateCamera(CameraUpdateFactory.newCameraPosition(position));

	}

	/**
	 * Looks up contacts by email through the Email filter URI and returns the display name of the
	 * first match, or the No_Name string when there is no match or the cursor is null. The finally
	 * block closes the cursor, including on the early return.
	 */
	public String getContactDisplayNameByEmail(String Email1) {

		Log.i(CATEGORIA, "Entre get contact");

		Uri uri = Uri.withAppendedPath(
				ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI,
				Uri.encode(Email1));

		Log.i(CATEGORIA, "Uri:" + uri);

		ContentResolver contentResolver = getContentResolver();
		Cursor contactLookup = contentResolver.query(uri, new String[] {
				BaseColumns._ID, ContactsContract.Contacts.DISPLAY_NAME },
				null, null, null);

		try {
			// The cursor starts before the first row, so a single moveToNext() positions it on the
			// first match.
			if (contactLookup != null && contactLookup.getCount() > 0) {
				contactLookup.moveToNext();

		        return contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));

			}
		} finally {
			if (contactLookup != null) {
				contactLookup.close();
			}
		}

		return getString(R.string.No_Name);
	}

	/**
	 * Returns a Data-table URI for the first contact matching the email, built by appending the
	 * PHOTO_ID column to ContactsContract.Data.CONTENT_URI. It returns null when the cursor is
	 * null, has no rows, or the photo id reads as 0. JSONParse and JSONParse2 pass this URI to
	 * getPhoto.
	 */
	private Uri getContactPhotoByEmail(String Email1) {

		Uri photoUri ;

		photoUri = null;

		Uri uri2 = Uri.withAppendedPath(
				ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI,
				Uri.encode(Email1));
		ContentResolver cr2 = getContentResolver();
		Cursor cur2 = cr2.query(uri2, new String[] { // Select
														// criteria
				ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts.PHOTO_ID }, null, null, null);

		if (cur2 != null) {
			try {

			if (cur2.getCount() <= 0){

				return photoUri;
			} // empty email address

			// We get the photo of first contact

			cur2.moveToFirst(); // Move to result instance
			int photoID = cur2.getInt(cur2.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
			if (photoID == 0) {

				return photoUri;
			}

			// Now we know the photo ID we can get the URI
		 photoUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoID);}
			finally {
				if (cur2 != null) {
					cur2.close();
				}
			}

		  return photoUri;
		

		}
		return photoUri;

	}
	

	private Bitmap getContactPhotoByEmail2(String Email1) {

		Bitmap bitmap = null;

		Uri uri2 = Uri.withAppendedPath(
				ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI,
				Uri.encode(Email1));
		ContentResolver cr2 = getContentResolver();
		Cursor cur2 = cr2.query(uri2, new String[] { // Select
														// criteria
				ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts.PHOTO_ID, ContactsContract.CommonDataKinds.Email.CONTACT_ID }, null, null, null);

		if (cur2 != null) {
			try {

			if (cur2.getCount() <= 0)
			// empty email address
			{
				return bitmap;
			}

			// We get the photo of first contact

			cur2.moveToFirst(); // Move to result instance
			int photoID = cur2.getInt(cur2.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
			if (photoID == 0) {
				return bitmap;
			}

			// Now we know the photo ID we can get the URI
			Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cur2.getLong(cur2.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID)));
			// Then we can open this URI as InputStream and convert the Bitmap

			InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr2, photoUri);
			if (input != null) {
				bitmap = BitmapFactory.decodeStream(input);

			}
		} finally {
			if (cur2 != null) {
				cur2.close();
			}
		}

		return bitmap;

	}

		return bitmap;
	}

	/**
	 * Draws one friend from JSONParse2 and stores the distance from latlonMy in the snippet. With
	 * vertion 1 and SDK above 10, the marker is custom_marker_layout rendered to a bitmap, with
	 * the photo at half size when a photo is present. Otherwise the default or GPRS icon is used
	 * and the info window opens at once. The click listener opens a friend dialog with delete,
	 * request-location, message, path, close and zone buttons.
	 */
	@SuppressLint("NewApi")
	private void setUpMapAmigo(LatLng latlon, LatLng latlonMy, String Email, String Texto, String Nome, Bitmap photoBitmap, String GPS)
			throws IOException { // GPS = de donde viene la info


		Log.i(CATEGORIA, "SetUpMapaAmigo:");

		click_icon_path = false;
		
		float Dis []= new float[1];

		// distanceBetween writes the result in metres into Dis[0].
		Location.distanceBetween(latlon.latitude, latlon.longitude, latlonMy.latitude, latlonMy.longitude, Dis);
		
		Log.e(CATEGORIA,"latlonMy.latitude:"+latlonMy.latitude+" latlonMy.longitude "+latlonMy.longitude);
		
		DecimalFormat decimalFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
		// Rounds the distance to two decimals, using US symbols so the decimal separator is a dot
		// whatever the device locale; for example 1234.5678 becomes "1234.57" and parses back to
		// 1234.57.
		double Distancia = Double.parseDouble(decimalFormat.format(Dis[0]));
		
		Log.e(CATEGORIA,"Distancia:"+Distancia+" desde "+Email+" Dist oroginal:"+Dis);

		String EmailOwner = Nameemail();
		BitmapDescriptor iconamigo = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);

		if (EmailOwner.equals(Email)) {
			iconamigo = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
		}

		else {
			iconamigo = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
		}

		if (GPS == "GPRS") {
			iconamigo = BitmapDescriptorFactory.fromResource(R.drawable.cel_verd);
		}

		int sdk = Build.VERSION.SDK_INT;
		
		if ((vertion == 1)&& (sdk > 10))
		{

		if (photoBitmap != null) {

			BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(photoBitmap, (photoBitmap.getWidth() / 3),
					(photoBitmap.getHeight() / 3), false));

			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View markerNew = inflater.inflate(R.layout.custom_marker_layout, null);

			TextView nome_pessoa = (TextView) markerNew.findViewById(R.id.nome_pessoa);
		    nome_pessoa.setText(Nome);
		   
			if (GPS == "GPRS") {

				ImageView IconGPRS = (ImageView) markerNew.findViewById(R.id.Image_marker);
				Bitmap srcBitmapLocal = BitmapFactory.decodeResource(getApplicationContext().getResources(),
						R.drawable.custom_marker_gprs);

				IconGPRS.setImageBitmap(srcBitmapLocal);

			}

			ImageView imgPhoto = (ImageView) markerNew.findViewById(R.id.num_txt);
			// we already have a bitmap
			imgPhoto.setImageBitmap(Bitmap.createScaledBitmap(photoBitmap, photoBitmap.getWidth() / 2,
					photoBitmap.getHeight() / 2, false));

			// and now if I try to convert view to bitmap to get current marker's drawable
			iconamigo = BitmapDescriptorFactory.fromBitmap(createDrawableFromView(markerNew));
			
		// The snippet is Texto + "&&" + Nome + "$" + distance + "*". getInfoContents picks the
		// friend layout when the last character is "*", reads the name between "&&" and the last
		// "$", and reads the distance between that "$" and the final "*".
		map.addMarker(new MarkerOptions().position(latlon).title(getString(R.string.Title_Marker) + Email)
					.icon(iconamigo).snippet(Texto + "&&" + Nome + "$"+String.valueOf(Distancia)+"*"));

	
		}

		else {

			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View markerNew = inflater.inflate(R.layout.custom_marker_layout, null);

			TextView nome_pessoa = (TextView) markerNew.findViewById(R.id.nome_pessoa);
			nome_pessoa.setText(Nome);
							
			ImageView imgPhoto = (ImageView) markerNew.findViewById(R.id.num_txt);
				
			// and now if I try to convert view to bitmap to get current marker's drawable
			map.addMarker(new MarkerOptions().position(latlon).title(getString(R.string.Title_Marker) + Email)
					.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(markerNew)))
					.snippet(Texto + "&&" + Nome + "$"+String.valueOf(Distancia)+"*"));
			
		}
	}
		else
		{
			map.addMarker(new MarkerOptions().position(latlon).title(getString(R.string.Title_Marker) + Email).icon(iconamigo)
					.snippet(Texto + "&&" + Nome + "$"+String.valueOf(Distancia)+"*")).showInfoWindow();
		}	
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(com.google.android.gms.maps.model.Marker myMarker) {

				Log.i(CATEGORIA, "Entre onInfoWindowClick Amigos");

				String EmailMarker = myMarker.getTitle(); // Para apartir do
															// title tomar in
															// email
				Integer lenemail = EmailMarker.length();

				// The email is everything after the first ":" in the title, which holds the
				// Title_Marker string followed by the email.
				int positionPUNTOS = EmailMarker.indexOf(":");
				String EmailBusca = EmailMarker.substring(positionPUNTOS + 1, lenemail); // pego depois dos :

				Context ctw = new ContextThemeWrapper(MapaFilesOLD.this, R.style.ThemeDialog);

				AlertDialog.Builder itemAmigoDilog = new AlertDialog.Builder(ctw);

				final View v = getLayoutInflater().inflate(R.layout.layout_info_amigo_noti3, null);

				String busconome = myMarker.getSnippet();
				busconome.length(); // Nome pego da Snipple

				int position = busconome.indexOf("&");
				int positionPes = busconome.lastIndexOf("$");
				// position + 2 skips both "&" characters. For a snippet ending in "&&NAME$12.5*"
				// this yields "NAME".
				String MyNameAmigo = myMarker.getSnippet().substring(position + 2, positionPes);

				itemAmigoDilog.setTitle(getString(R.string.Amigo) + MyNameAmigo);
				itemAmigoDilog.setCancelable(true);
				itemAmigoDilog.setView(v);
				itemAmigoDilog.show();

				ImageButton button = (ImageButton) v.findViewById(R.id.DeleteUser);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						String IMEI = imei();

						String TextoNRL = "999,999,MYLOCNDU," + EmailBusca + "," + IMEI + ";";

						// Socket
						try {

							Toast.makeText(getApplicationContext(), getString(R.string.Delete_User), Toast.LENGTH_SHORT)
									.show();
					
							MapaFiles.envia_socket(TextoNRL);
							// simulateKey injects a BACK key press from a worker thread, which
							// closes the dialog on top.
							simulateKey(KeyEvent.KEYCODE_BACK);

						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});

				ImageButton buttonRequestLoc = (ImageButton) v.findViewById(R.id.RequestLoc);
				buttonRequestLoc.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						String IMEI = imei();

						String TextoNRL = "999,999,MYLOCNRL," + EmailBusca + "," + IMEI + "," + 0 + ";";

						// Socket
						try {

							MapaFiles.envia_socket(TextoNRL);
							simulateKey(KeyEvent.KEYCODE_BACK);

						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});

				ImageButton buttonSendMessage = (ImageButton) v.findViewById(R.id.SendMessage);
				buttonSendMessage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						simulateKey(KeyEvent.KEYCODE_BACK);

						// Replaces the whole activity content with the chat layout, so the map is
						// gone until the exit button restarts this activity from its own intent
						// and finishes the current instance.
						View Chat_View = getLayoutInflater().inflate(R.layout.layout_chat, null);

						TextView Mssg_To = (TextView) Chat_View.findViewById(R.id.Mssg_To);
						Mssg_To.setText(EmailBusca);

						setContentView(Chat_View);

						final EditText msgEdit = (EditText) findViewById(R.id.msg_edit);
						Button sendBtn = (Button) findViewById(R.id.send_btn);
						sendBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								String IMEI = imei();
								String Msg_Ami = msgEdit.getText().toString();

								msgEdit.setText(null);

								// Record fields: tag MYLOCNMG, friend email, own device id, the
								// number 99, and the typed text. The edit box is cleared before
								// sending.
								String TextoMSG = "999,999,MYLOCNMG," + EmailBusca + "," + IMEI + "," + 99 + "," + Msg_Ami
										+ ";";

								// Socket
								try {

									MapaFiles.envia_socket(TextoMSG);

								} catch (IOException e) {
									e.printStackTrace();
								}

							}
						});

						Button exit = (Button) findViewById(R.id.exit);
						exit.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								startActivity(getIntent());
								finish();
							}
						});

					}
				});

				ImageButton buttonPath = (ImageButton) v.findViewById(R.id.Path);
				buttonPath.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						percursos(EmailBusca);

					}
				});

				ImageButton buttonOk = (ImageButton) v.findViewById(R.id.Ok);
				buttonOk.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						simulateKey(KeyEvent.KEYCODE_BACK);
					}
				});

				ImageButton buttonZone = (ImageButton) v.findViewById(R.id.Zone);
				buttonZone.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Enables zone drawing for this friend. After the map is cleared, each tap
						// adds a ZONE marker through onMapClick, and opening a ZONE marker's info
						// window calls poligono once there are at least three points.
						click_zona_amigo = true;
						email_click_amigo_zona = EmailBusca;

						simulateKey(KeyEvent.KEYCODE_BACK);
						map.clear();

						Toast.makeText(getBaseContext(), getString(R.string.crear_zona), Toast.LENGTH_LONG).show();

					}
				});

			}
		});

		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		CameraPosition position = new CameraPosition.Builder().target(latlon).zoom(15).bearing(90).tilt(90).build();

		map.animateCamera(CameraUpdateFactory.newCameraPosition(position));

	}

	/**
	 * Instrumentation.sendKeyDownUpSync must not be called on the main thread, so it runs on a new
	 * thread; any exception there is ignored. The key goes to the window that has focus, so the
	 * result depends on what is showing at that moment.
	 */
	public static void  simulateKey(final int KeyCode){
	    new Thread(){
	        @Override
	        public void run(){
	            try {
	                Instrumentation inst = new Instrumentation();
	                inst.sendKeyDownUpSync(KeyCode);   
	            }
	            catch(Exception e){
	            }
	        }
	    }.start();
	}
	
	/**
	 * Draws the owner's or a contact's current marker from JSONParse. With vertion 1 it first
	 * fetches notification counts and blocks the calling thread until the fetch returns. The
	 * marker is custom_marker_layout rendered to a bitmap, showing the name, a notification badge
	 * when the total is above zero, a GPRS image, and the photo, depending on vertion, SDK level
	 * and photo. The snippet has no "$…*" suffix, so getInfoContents does not treat it as a friend
	 * marker.
	 */
	private void setUpMap(LatLng latlon, String Email, String Texto, String Nome, Bitmap photoBitmap, String GPS)
			throws IOException { // GPS = de donde viene la info

		click_icon_path = false;

		Log.i(CATEGORIA, "SetUpMapa");

		String EmailOwner = Nameemail();
		BitmapDescriptor iconamigo = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);

		if (EmailOwner.equals(Email)) {
			iconamigo = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
		}

		else {
			iconamigo = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
		}

		if (GPS == "GPRS") {
			iconamigo = BitmapDescriptorFactory.fromResource(R.drawable.cel_verd);
		}

		// Para mensajes nuevos

		String IMEI_Noti = imei();

		Log.i(CATEGORIA,"SetUpMapa:verifico version");
		
		if ((vertion == 1))
		{
		// Pega cantidad de solicitaciones
		String notificaciones = path_site + "Android_Noti_My.php?" + "imei=" + IMEI_Noti;

		
		Log.i(CATEGORIA,"SetUpMapa:Archivo Noti:"+notificaciones);
		
		
	
			try {
				Log.i(CATEGORIA,"SetUpMapa:Try");

				// get() waits for doInBackground, which zeroes all four counters before fetching,
				// so the loop below starts from zero. JSONParse calls setUpMap once per row, so
				// the counts are fetched again for every row.
				String Notificaciones_Array = new JSONParse_Noti_My().execute(notificaciones).get();
				
				Log.i(CATEGORIA,"SetUpMapa:Notificaciones_Array:"+Notificaciones_Array);

				JSONArray Notificaciones_Array_JSon = new JSONArray(Notificaciones_Array);

				for (int i = 0; i < Notificaciones_Array_JSon.length(); i++) {
					
					JSONObject Notificaciones_Array_Data = Notificaciones_Array_JSon.getJSONObject(i);
					
					int tipo_noti = Notificaciones_Array_Data.getInt("tipo");
					
					int cantidad_noti = Notificaciones_Array_Data.getInt("cantidad");
					
					
					// Type 0 adds to the location count, 1 to the friend count and 2 to the
					// message count, and each also adds to the total. For example
					// [{"tipo":0,"cantidad":2},{"tipo":2,"cantidad":3}] gives loc 2, mess 3 and
					// total 5. The task's onPostExecute later overwrites the three type counters
					// but not the total.
					if (tipo_noti == 0) {
						
						numero_solicitaciones_loc = numero_solicitaciones_loc + cantidad_noti;
						
						numero_solicitaciones = numero_solicitaciones
								+ cantidad_noti;
					}
					
					if (tipo_noti == 1) {
						
						numero_solicitaciones_ami = numero_solicitaciones_ami + cantidad_noti;
						
						numero_solicitaciones = numero_solicitaciones
								+ cantidad_noti;
					}
					
					if (tipo_noti == 2) {
						
						numero_solicitaciones_mess = numero_solicitaciones_mess + cantidad_noti;
						
						numero_solicitaciones = numero_solicitaciones
								+ cantidad_noti;
					
					}
					
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		int sdk = Build.VERSION.SDK_INT;
	
		// The photo layout is used only with vertion 1 and SDK above 10; with vertion 1 on older
		// SDKs the else branch further down builds the marker.
		if ((vertion == 1)&&(sdk > 10))
		{
		 
		if (photoBitmap != null) {

			BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(photoBitmap, photoBitmap.getWidth() / 3,
					photoBitmap.getHeight() / 3, false));

			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View markerNew = inflater.inflate(R.layout.custom_marker_layout, null);

			// nome da pessoa

			TextView nome_pessoa = (TextView) markerNew.findViewById(R.id.nome_pessoa);
			nome_pessoa.setText(Nome);

			// The badge shows the summed total, so it appears only when at least one notification
			// of any type is pending.
			if (numero_solicitaciones > 0) {

				ImageView Icononotif = (ImageView) markerNew.findViewById(R.id.icono_notificaciones);
				Bitmap srcBitmapLocal2 = BitmapFactory
						.decodeResource(getApplicationContext().getResources(), R.drawable.icono_notificaciones);

				Icononotif.setImageBitmap(srcBitmapLocal2);

				TextView num_solicitaciones = (TextView) markerNew.findViewById(R.id.solicitaciones);
				num_solicitaciones.setText(String.valueOf(numero_solicitaciones));
			}

			if (GPS == "GPRS") {

				ImageView IconGPRS = (ImageView) markerNew.findViewById(R.id.Image_marker);
				Bitmap srcBitmapLocal = BitmapFactory.decodeResource(getApplicationContext().getResources(),
						R.drawable.custom_marker_gprs);

				IconGPRS.setImageBitmap(srcBitmapLocal);

			}

			ImageView imgPhoto = (ImageView) markerNew.findViewById(R.id.num_txt);
			// we already have a bitmap
			imgPhoto.setImageBitmap(Bitmap.createScaledBitmap(photoBitmap, photoBitmap.getWidth() / 2,
					photoBitmap.getHeight() / 2, false));

			// and now if I try to convert view to bitmap to get current marker's drawable
			iconamigo = BitmapDescriptorFactory.fromBitmap(createDrawableFromView(markerNew));

		map.addMarker(new MarkerOptions().position(latlon).title(getString(R.string.Title_Marker) + Email).icon(iconamigo)
					.snippet(Texto + "&&" + Nome));

	}
		else {

			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View markerNew = inflater.inflate(R.layout.custom_marker_layout, null);

			// nome da pessoa

			TextView nome_pessoa = (TextView) markerNew.findViewById(R.id.nome_pessoa);
			nome_pessoa.setText(Nome);

			ImageView imgPhoto = (ImageView) markerNew.findViewById(R.id.num_txt);

			// and now if I try to convert view to bitmap to get current marker's drawable
			map.addMarker(new MarkerOptions().position(latlon).title(getString(R.string.Title_Marker) + Email)
					.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(markerNew)))
					.snippet(Texto + "&&" + Nome));
		}
}
		else {
					
			Log.i(CATEGORIA,"SETUPMAPA:else por ser version no paga");

			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View markerNew = inflater.inflate(R.layout.custom_marker_layout, null);

			if (GPS == "GPRS") {

				Log.i(CATEGORIA,"SETUPMAPA:GPS=GPRS");
				
				ImageView IconGPRS = (ImageView) markerNew.findViewById(R.id.Image_marker);
				Bitmap srcBitmapLocal = BitmapFactory.decodeResource(getApplicationContext().getResources(),
						R.drawable.cel_verdok1);

				IconGPRS.setImageBitmap(srcBitmapLocal);

			}

			else {

				Log.i(CATEGORIA,"SETUPMAPA:GPS not GPRS");
				ImageView IconGPRS = (ImageView) markerNew.findViewById(R.id.Image_marker);
				Bitmap srcBitmapLocal = BitmapFactory.decodeResource(getApplicationContext().getResources(),
						R.drawable.custom_markersf);

				IconGPRS.setImageBitmap(srcBitmapLocal);

			}

			Log.i(CATEGORIA,"SETUPMAPA:SALGO GPS=GPRS");
			
			// nome da pessoa
			TextView nome_pessoa = (TextView) markerNew.findViewById(R.id.nome_pessoa);
			nome_pessoa.setText(Nome);

			Log.i(CATEGORIA,"SETUPMAPA:CANTIDAD NOTIFICACIONES");

			if (numero_solicitaciones > 0) {

				ImageView Icononotif = (ImageView) markerNew.findViewById(R.id.icono_notificaciones);
				Bitmap srcBitmapLocal2 = BitmapFactory
						.decodeResource(getApplicationContext().getResources(), R.drawable.icono_notificaciones);

				Icononotif.setImageBitmap(srcBitmapLocal2);

				TextView num_solicitaciones = (TextView) markerNew.findViewById(R.id.solicitaciones);
				num_solicitaciones.setText(String.valueOf(numero_solicitaciones));
			}

			Log.i(CATEGORIA,"SETUPMAPA:notificaciones=0");
			
			
			// On SDK 10 or lower the rendered view is not used, and the marker keeps the default
			// or cel_verd icon chosen above.
			if(sdk > 10) {
				
				Log.i(CATEGORIA,"SETUPMAPA:sdk >10");
			
			iconamigo = BitmapDescriptorFactory.fromBitmap(createDrawableFromView(markerNew));
			
			}
			
			Log.i(CATEGORIA,"SETUPMAPA:salgo sdk");

			Log.i(CATEGORIA,"SETUPMAPA:ARMO MARKER TITLE:"+getString(R.string.Title_Marker) + Email);
			Log.i(CATEGORIA,"SETUPMAPA:ARMO MARKER SNIPPLE:"+Texto + "&&" + Nome);
			
			Marker myMarker = map.addMarker(new MarkerOptions().position(latlon).title(getString(R.string.Title_Marker) + Email)
					.icon(iconamigo).snippet(Texto + "&&" + Nome));
			myMarker.showInfoWindow();
		}
		Log.i(CATEGORIA, " FIM SETUPMAPA");

		// Opens the owner dialog: the title email is taken after the first ":", and the name runs
		// from just after "&&" to the end of the snippet. The dialog's buttons show the friend,
		// location and message counts and open friend requests, location requests, messages, the
		// own route, sharing and close.
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(com.google.android.gms.maps.model.Marker myMarker) {

				Log.i(CATEGORIA, "Entre onInfoWindowClick MY");

				String EmailMarker = myMarker.getTitle(); // Para apartir do
															// title tomar in
															// email
				Integer lenemail = EmailMarker.length();

				int positionPUNTOS = EmailMarker.indexOf(":");
				String EmailBusca = EmailMarker.substring(positionPUNTOS + 1, lenemail); // pego depois dos :

				// busco o nome no snnipper

				String busconome = myMarker.getSnippet();
				int longnome = busconome.length(); // Nome pego da Snipple

				int position = busconome.indexOf("&");
				// Unlike the friend handler, there is no "$" suffix here, so the name runs to the
				// end of the snippet.
				String MyNameAmigo = myMarker.getSnippet().substring(position + 2, longnome);

				final View v = getLayoutInflater().inflate(R.layout.layout_info_my_noti3, null);

				Context ctw = new ContextThemeWrapper(MapaFilesOLD.this, R.style.ThemeDialog);
				ContextThemeWrapper themeContext = new ContextThemeWrapper(MapaFilesOLD.this, android.R.style.Theme_DeviceDefault_Light_Dialog);

				AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
				builder.setView(v);
				builder.setTitle(MyNameAmigo);

				final Button notificationsButton = (Button) v.findViewById(R.id.notifications);
				notificationsButton.setText(String.valueOf(numero_solicitaciones_ami));

				notificationsButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

                        dialog_Friend_reques();
						
					}
					
					private void dialog_Friend_reques() {
						
							String IMEI = imei();
							
							// Loads pending friend requests for this device;
							// BuscaSolicitaciondeAmizade shows them as a checklist whose
							// confirmation sends MYLOCFRI.
							String Listaamigos = path_site+"consultar_solic_amizade.php?imei="+IMEI;
							
							new BuscaSolicitaciondeAmizade().execute(Listaamigos);
					
					}

					

				});

				Button RequestLocMyButton = (Button) v.findViewById(R.id.RequestLocMy);
				RequestLocMyButton.setText(String.valueOf(numero_solicitaciones_loc));

				RequestLocMyButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// A title-less dialog with a WebView that lists location requests;
						// JavaScript is off, the cache is cleared on each opening, and a fixed
						// user agent string is sent with the request.
						final Dialog webViewDialog1 = new Dialog(ctw);

						webViewDialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
						webViewDialog1.setContentView(R.layout.webview_locreq_my2);
						webViewDialog1.setCancelable(true);

						ImageButton btClose = (ImageButton) webViewDialog1.findViewById(R.id.close);
						btClose.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								webViewDialog1.dismiss();
							}
						});

						Button clear_locreq_my = (Button) webViewDialog1.findViewById(R.id.ok);
						clear_locreq_my.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								Toast.makeText(getBaseContext(), getString(R.string.update), Toast.LENGTH_LONG).show();

								String IMEI = imei();
								// MYLOCCLEAR with type 0 and an empty last field (the record ends
								// ",;"). Afterwards all four counters are zeroed and the current
								// positions are reloaded with JSONParse.
								String TextoFM = "999,999,MYLOCCLEAR," + IMEI + "," + 0 + "," + ";";

								// Socket
								try {

									envia_socket(TextoFM);

								} catch (IOException e) {
									e.printStackTrace();
								}

								webViewDialog1.dismiss();
								numero_solicitaciones_loc = 0;
								numero_solicitaciones_ami = 0;
								numero_solicitaciones_mess = 0;
								numero_solicitaciones = 0;

								Toast.makeText(getApplicationContext(), getString(R.string.onMapLongClick), Toast.LENGTH_SHORT)
										.show();

								// a mensagem nao funciona bem se estou em zona.

								String pageactual = path_site+"Android_Actual.php?"+"imei="+IMEI;

								new JSONParse().execute(pageactual);

								simulateKey(KeyEvent.KEYCODE_BACK);

							}
						});

						WebView webView = (WebView) webViewDialog1.findViewById(R.id.webViewLocReq);

						webView.setScrollbarFadingEnabled(false);
						webView.setHorizontalScrollBarEnabled(false);
						webView.getSettings().setJavaScriptEnabled(false);
						webView.getSettings().setUserAgentString("AndroidWebViewLocReq");
						webView.clearCache(true);

						String imei = imei();
						webView.loadUrl("http://www.tracker.example/app/consultar_locreq_android.php?imei=" + imei);

						webViewDialog1.show();

					}
				});

				Button SendMessageMyButton = (Button) v.findViewById(R.id.SendMessageMy);
				SendMessageMyButton.setText(String.valueOf(numero_solicitaciones_mess));

				SendMessageMyButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Log.e(CATEGORIA, "Message Clicked");

						final Dialog webViewDialog = new Dialog(ctw);

						// requestWindowFeature() must be called before adding
						// content
						webViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						webViewDialog.setContentView(R.layout.webview_mess_my2);
						webViewDialog.setCancelable(true);

						ImageButton btClose = (ImageButton) webViewDialog.findViewById(R.id.close);
						btClose.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
								webViewDialog.dismiss();

							}
						});
						
						// Sends MYLOCCLEAR with type 2 and closes the dialog; unlike the
						// location-request clear button, it does not reset the counters or reload
						// the map.
						Button clear_mess_my = (Button) webViewDialog.findViewById(R.id.clear_mess_my);
						clear_mess_my.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								Toast.makeText(getBaseContext(), getString(R.string.update), Toast.LENGTH_LONG).show();

								String IMEI = imei();
								String TextoFM = "999,999,MYLOCCLEAR," + IMEI + "," + 2 + "," + ";";

								// Socket
								try {

									envia_socket(TextoFM);

								} catch (IOException e) {
									e.printStackTrace();
								}

								webViewDialog.dismiss();

							}
						});

						WebView webView = (WebView) webViewDialog.findViewById(R.id.webView1);

						webView.setScrollbarFadingEnabled(false);
						webView.setHorizontalScrollBarEnabled(false);
						webView.getSettings().setJavaScriptEnabled(false);
						webView.getSettings().setUserAgentString("AndroidWebView");
						webView.clearCache(true);

						String imei = imei();
						webView.loadUrl("http://www.tracker.example/app/consultar_mess_android.php?imei=" + imei);

						webViewDialog.show();

					}
				});

				Button button = (Button) v.findViewById(R.id.Ok);

				builder.create();
				builder.show();

				// These listeners are attached after show(), which works because v is the same
				// inflated view the dialog displays.
				ImageButton PathButton = (ImageButton) v.findViewById(R.id.Path);
				PathButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String ImeiBusca = imei();
						percursosMy(ImeiBusca);

					}
				});

				ImageButton Sharebutton = (ImageButton) v.findViewById(R.id.Share);
				Sharebutton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						String IMEI = imei();

						// Creates a new twelve-digit password, registers it with a MYLOCPASS
						// record, then offers a share intent whose text holds the share page link
						// ending in that password.
						Random passw = new SecureRandom();
						long pass = 100000000000L + (long) (passw.nextDouble() * 900000000000L);
						String passfm = "PASSW" + pass;
						String TextoFM = "999,999,MYLOCPASS," + passfm + "," + IMEI + ";";

						try {
							// Socket
							envia_socket(TextoFM);

						} catch (IOException e) {
							e.printStackTrace();
						}

						Intent sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						sendIntent
								.putExtra(Intent.EXTRA_TEXT,
										getText(R.string.text_share)
												+ " "
												+ " http://www.tracker.example/app/share.php?share=" + passfm);
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.subject_share));
						sendIntent.setType("text/plain");
						startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));

					}
				});

				ImageButton Close_My = (ImageButton) v.findViewById(R.id.Close_My);
				Close_My.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						simulateKey(KeyEvent.KEYCODE_BACK);

					}
				});

			}
		});

		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		CameraPosition position = new CameraPosition.Builder().target(latlon).zoom(15).bearing(90).tilt(90).build();

		map.animateCamera(CameraUpdateFactory.newCameraPosition(position));

	}

	/**
	 * Renders a view that is not attached to any window: it measures it with UNSPECIFIED to its
	 * natural size, lays it out at 0,0, and draws it onto a new ARGB_8888 bitmap of that size.
	 * Bitmap.createBitmap throws IllegalArgumentException if the measured width or height is 0.
	 */
	@SuppressLint("NewApi")
	public static Bitmap createDrawableFromView(View view) {

		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);

		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);

		return bitmap;

	}

	private BitmapDescriptor setImageURI(Uri contact_Photo) {
		return null;
	}

	/**
	 * Turns off the my-location layer, clears the map and loads the route for the email from
	 * Percursos20.php, or from Percursos.php when vertion is 1; JSONParse1 draws each point with
	 * setUpMap1. The layer stays off until onResume turns it back on.
	 */
	public void percursos(String Email) {

		map.setMyLocationEnabled(false);
		Toast.makeText(getBaseContext(), getString(R.string.Historico), Toast.LENGTH_LONG).show();
		map.clear();

		String percursos = path_site+"Percursos20.php?"+"email="+Email;
		
		if ((vertion == 1))
		{
			percursos = path_site+"Percursos.php?"+"email="+Email;
		}

		new JSONParse1().execute(percursos);
	}

	/**
	 * Same as percursos but keyed by device id, using PercursosMy20.php or PercursosMy.php when
	 * vertion is 1.
	 */
	public void percursosMy(String Imei) {

		map.setMyLocationEnabled(false);
		Toast.makeText(getBaseContext(), getString(R.string.Historico), Toast.LENGTH_LONG).show();
		map.clear();

		String percursos = path_site+"PercursosMy20.php?"+"imei="+Imei;
		
		if ((vertion == 1))
		{
			percursos = path_site+"PercursosMy.php?"+"imei="+Imei;
		}

		new JSONParse1().execute(percursos);
	}

	/**
	 * Loads current positions. A cancelable progress dialog is shown, JSONParser fetches the page
	 * text on the background thread, and onPostExecute clears the map and calls setUpMap for each
	 * row. Rows must contain latitude, longitude, data, hora, E_conv, lat_net and lon_net; a
	 * JSONException stops the loop, keeping markers already added.
	 */
	private class JSONParse extends AsyncTask<String, String, String> {

		// Este metodo es donde correra el ProgressDIaloag
		private ProgressDialog pDialog;
		private ProgressDialog pDialog1;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Antes de ejecutar

			pDialog = new ProgressDialog(MapaFilesOLD.this);
			pDialog.setMessage(getString(R.string.Busca_Amigos)); // Asigno el mensaje
			pDialog.setTitle(getString(R.string.Busca_Amigos2));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
			// Creo objeto de clase JSONParser
			JSONParser jParser = new JSONParser();

			String pagina;

			pagina = params[0];

			String json = jParser.getJSONFromUrl(pagina);

			return json;
		}

		@Override
		protected void onPostExecute(String json) {

			// Aca mostramos algo en el layout despues de ejecutar el
			// doinbackground

			try {
				// Sleeps on the main thread for one second before dismissing the progress dialog,
				// so the interface stays frozen for that second.
				Thread.sleep(1000); // 1 segundo
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			pDialog.dismiss(); // Finaliza dialogo

			// "NoInternet" is the result text that triggers the no-connection toast and the Wi-Fi
			// settings dialog instead of parsing.
			if (json == "NoInternet") {

				Toast.makeText(MapaFilesOLD.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();

				try {
					Alert_Dialog_Internet();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {
				try {

					JSONArray jArray = new JSONArray(json);

					map.clear();

					for (int i = 0; i < jArray.length(); i++) {

						JSONObject json_data = jArray.getJSONObject(i); // numero
																		// indice
																		// registro

						double Lat_Actual = json_data.getDouble("latitude");
						double Lng_Actual = json_data.getDouble("longitude");
						String Data_Actual = json_data.getString("data");
						String Hora_Actual = json_data.getString("hora");
						String Email_Actual = json_data.getString("E_conv");
						String Nome = getContactDisplayNameByEmail(Email_Actual);
						Uri foto_Uri = getContactPhotoByEmail(Email_Actual);
						Bitmap photoBitmap = null;

						if (foto_Uri != null) {
							photoBitmap = getPhoto(foto_Uri);
						}

						double Lat_Net_Actual = json_data.getDouble("lat_net");
						double Lng_Net_Actual = json_data.getDouble("lon_net");

						// A GPS latitude of exactly 0 is treated as no GPS fix, and the network
						// coordinates are used with the "GPRS" style; for example latitude 0 with
						// lat_net -23.1 puts a GPRS marker at the network position.
						if (Lat_Actual != 0) {
							String Texto = "GPS *Date: " + Data_Actual + " Time: " + Hora_Actual; // Texto
																									// para
																									// SWIPLE
																									// del
																									// MAKER
							LatLng latlngActual = new LatLng(Lat_Actual, Lng_Actual);

							Log.i("CATEGORIA", "INVOCO SETUP IF");
							setUpMap(latlngActual, Email_Actual, Texto, Nome, photoBitmap, "GPS");
						}

						else {
							String Texto = "GPRS" + "*Date: " + Data_Actual + " Time: " + Hora_Actual; // Texto
																										// para
																										// SWIPLE
																										// del
																										// MAKER
							LatLng latlngActual = new LatLng(Lat_Net_Actual, Lng_Net_Actual);
							Log.i("CATEGORIA", "INVOCO SETUP ELSE");

							setUpMap(latlngActual, Email_Actual, Texto, Nome, photoBitmap, "GPRS");

							Log.i("CATEGORIA", "SALGO  ELSE COM:" + latlngActual + Email_Actual + Texto + Nome + photoBitmap + "GPRS");

						}

						Log.i("CATEGORIA", " SALGO INVOCO setupmapa");

					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Loads a route: the same fetch and "NoInternet" handling as JSONParse, but onPostExecute
	 * sleeps three seconds, skips the photo lookup and draws each row with setUpMap1, passing the
	 * row index.
	 */
	public class JSONParse1 extends AsyncTask<String, String, String> {

		// Este metodo es donde correra el ProgressDIaloag
		private ProgressDialog pDialog;
		private ProgressDialog pDialog1;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Antes de ejecutar

			pDialog = new ProgressDialog(MapaFilesOLD.this);
			pDialog.setMessage(getString(R.string.Busca_Amigos)); // Asigno el mensaje
			pDialog.setTitle(getString(R.string.Busca_Amigos2));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true); // fecha el dialog proprio.
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
			// Creo objeto de clase JSONParser
			JSONParser jParser = new JSONParser();

			String pagina;

			pagina = params[0];

			String json = jParser.getJSONFromUrl(pagina);

			return json;
		}

		@Override
		protected void onPostExecute(String json) {

			// Aca mostramos algo en el layout despues de ejecutar el
			// doinbackground

			try {
				Thread.sleep(3000); // 3 segundos
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			pDialog.dismiss(); // Finaliza dialogo

			if (json == "NoInternet") {

				Toast.makeText(MapaFilesOLD.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();

				try {
					Alert_Dialog_Internet();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {
				try {

					JSONArray jArray = new JSONArray(json);

					map.clear();

					for (int i = 0; i < jArray.length(); i++) {

						JSONObject json_data = jArray.getJSONObject(i); // numero
																		// indice
																		// registro

						double Lat_Actual = json_data.getDouble("latitude");
						double Lng_Actual = json_data.getDouble("longitude");
						String Data_Actual = json_data.getString("data");
						String Hora_Actual = json_data.getString("hora");
						String Email_Actual = json_data.getString("E_conv");
						double Lat_Net_Actual = json_data.getDouble("lat_net");
						double Lng_Net_Actual = json_data.getDouble("lon_net");
						String Nome = getContactDisplayNameByEmail(Email_Actual);

						// Both Texto prefixes are four characters ("GPS " and "GPRS") followed by
						// "*Date: ", which keeps the date at the fixed offset that setUpMap1 reads
						// with substring(19, 21).
						if (Lat_Actual != 0) {
							String Texto = "GPS *Date: " + Data_Actual + " Time: " + Hora_Actual; // Texto
																									// para
																									// SWIPLE
																									// del
																									// MAKER
							LatLng latlngActual = new LatLng(Lat_Actual, Lng_Actual);

							setUpMap1(latlngActual, Email_Actual, Texto, i, Nome, "GPS");
						}

						else {
							String Texto = "GPRS" + "*Date: " + Data_Actual + " Time: " + Hora_Actual; // Texto
																										// para
																										// SWIPLE
																										// del
																										// MAKER
							LatLng latlngActual = new LatLng(Lat_Net_Actual, Lng_Net_Actual);

							setUpMap1(latlngActual, Email_Actual, Texto, i, Nome, "GPRS");

						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Loads friends: like JSONParse, but each row also gives my_lat and my_lon, and setUpMapAmigo
	 * receives both positions so it can store the distance between them.
	 */
	private class JSONParse2 extends AsyncTask<String, String, String> {

		// Este metodo es donde correra el ProgressDIaloag
		private ProgressDialog pDialog;
		private ProgressDialog pDialog1;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Antes de ejecutar

			pDialog = new ProgressDialog(MapaFilesOLD.this);
			pDialog.setMessage(getString(R.string.Busca_Amigos)); // Asigno el mensaje
			pDialog.setTitle(getString(R.string.Busca_Amigos2));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
			// Creo objeto de clase JSONParser
			JSONParser jParser = new JSONParser();

			String pagina = params[0];

			String json = jParser.getJSONFromUrl(pagina);

			return json;
		}

		@Override
		protected void onPostExecute(String json) {

			// Aca mostramos algo en el layout despues de ejecutar el
			// doinbackground

			try {
				Thread.sleep(3000); // 3 segundos
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			pDialog.dismiss(); // Finaliza dialogo

			if (json == "NoInternet") {

				Toast.makeText(MapaFilesOLD.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();

				try {
					Alert_Dialog_Internet();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {
				try {

					JSONArray jArray = new JSONArray(json);

					map.clear();

					for (int i = 0; i < jArray.length(); i++) {

						JSONObject json_data = jArray.getJSONObject(i); // numero
																		// indice
																		// registro

						double Lat_Actual = json_data.getDouble("latitude");
						double Lng_Actual = json_data.getDouble("longitude");
						String Data_Actual = json_data.getString("data");
						String Hora_Actual = json_data.getString("hora");
						String Email_Actual = json_data.getString("E_conv");
						String Nome = getContactDisplayNameByEmail(Email_Actual);
						Uri foto_Uri = getContactPhotoByEmail(Email_Actual);
						Bitmap photoBitmap = null;

						if (foto_Uri != null) {
							photoBitmap = getPhoto(foto_Uri);
						}

						double Lat_Net_Actual = json_data.getDouble("lat_net");
						double Lng_Net_Actual = json_data.getDouble("lon_net");
						double Lat_My_Actual = json_data.getDouble("my_lat");
						double Lng_My_Actual = json_data.getDouble("my_lon");

						LatLng latlngMy = new LatLng(Lat_My_Actual, Lng_My_Actual);

						if (Lat_Actual != 0) {
							String Texto = "GPS *Date: " + Data_Actual + " Time: " + Hora_Actual; // Texto
																									// para
																									// SWIPLE
																									// del
																									// MAKER
							LatLng latlngActual = new LatLng(Lat_Actual, Lng_Actual);

							setUpMapAmigo(latlngActual, latlngMy, Email_Actual, Texto, Nome, photoBitmap, "GPS");
						}

						else {
							String Texto = "GPRS" + "*Date: " + Data_Actual + " Time: " + Hora_Actual; // Texto
																										// para
																										// SWIPLE
																										// del
																										// MAKER
							LatLng latlngActual = new LatLng(Lat_Net_Actual, Lng_Net_Actual);
							setUpMapAmigo(latlngActual, latlngMy, Email_Actual, Texto, Nome, photoBitmap, "GPRS");

						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fetches notification counts through JSONParser_Noti_My. doInBackground zeroes the four
	 * counters before the request. onPostExecute sleeps three seconds and then sets each type
	 * counter to the last cantidad seen for its tipo, leaving the total unchanged; setUpMap's own
	 * loop over get()'s result fills the counters first.
	 */
	private class JSONParse_Noti_My extends AsyncTask<String, String, String> {

		// Este metodo es donde correra el ProgressDIaloag
		private ProgressDialog pDialog;
		private ProgressDialog pDialog1;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {

			// Seteo en cero las notificaciones
			numero_solicitaciones_loc = 0;
			numero_solicitaciones_ami = 0;
			numero_solicitaciones_mess = 0;
			numero_solicitaciones = 0;

			// Creo objeto de clase JSONParser
			JSONParser_Noti_My jParser2 = new JSONParser_Noti_My();

			String pagina = params[0];

			String json = jParser2.getJSONFromUrl(pagina);

			return json;
		}

		@Override
		protected void onPostExecute(String json) {

			try {
				Thread.sleep(3000); // 3 segundos
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			if (json == "NoInternet") {

				Toast.makeText(MapaFilesOLD.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();

				try {
					Alert_Dialog_Internet();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {
				try {
					JSONArray jArray = new JSONArray(json);

					for (int i = 0; i < jArray.length(); i++) {

						JSONObject json_data = jArray.getJSONObject(i); // numero
																		// indice
																		// registro

						int tipo_noti = json_data.getInt("tipo");
						int cantidad_noti = json_data.getInt("cantidad");

						if (tipo_noti == 0)

							numero_solicitaciones_loc = cantidad_noti;

						if (tipo_noti == 1)

							numero_solicitaciones_ami = cantidad_noti;

						if (tipo_noti == 2)
							numero_solicitaciones_mess = cantidad_noti;

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Set-up order: layout, zone list, StrictMode policy, location updates, GPS dialog, map and
	 * first marker load, start and stop buttons restored from preferences, Config reads, email
	 * prompt, GCM registration, version record, info-window adapter, and click listeners. The map
	 * must be obtained before the adapter and listeners are attached at the end.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_servico_mapa);

		arrayPoints = new ArrayList<LatLng>();

		// Logs whether the device lacks a hardware menu key: SDK above 10 and not (SDK 14 or
		// higher with a permanent menu key). SDK 10 or lower takes the else branch.
		if (Build.VERSION.SDK_INT > 10 &&
				!(Build.VERSION.SDK_INT >= 14 && ViewConfiguration.get(this).hasPermanentMenuKey())) {
		Log.e(CATEGORIA,"no tiene tecla menu");
			
		}else{
			Log.e(CATEGORIA,"Tiene tecla menu");		}
		
			
		
		if (!HaveShownPrefs) {
			saveinstant.intValue();
		}

		// Permite consulta a paginas web
		if (Build.VERSION.SDK_INT > 9) {
			// Permitting everything on the main thread lets this class's socket sends, synchronous
			// get() and icon downloads run from UI callbacks.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// contains the locaion data. The data comes from the Network Provider &
		// GPS Provider

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// MIN_TIME is de 2 segundos y MIN_DISTANCE 10 metros
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, this);

		GPSAdmin gps = new GPSAdmin(this);

		// Pega latitude, longitude e altitude GPS

		double latitudeGPS = 0;
		double altitudeGPS = 0;
		double longitudeGPS = 0;

		// Verifica se tem GPS e infomra se necessario
		if (!gps.TenhoGps()) {

			try {

				Alert_Dialog_GPS();

			} catch (IOException e) {

				e.printStackTrace();
			}

		}

		// check if GPS location can get
		if (gps.canGetLocation()) {

			boolean gpsR = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean networkR = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// Registers GPS again with 0 distance plus the network provider; a second request for
			// the same provider and listener replaces the earlier GPS registration. onPause
			// removes all of them, and onResume re-adds only GPS.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, 0, this);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, 0, this);

			latitudeGPS = gps.getLatitudeGPS();
			altitudeGPS = gps.getAltitudeGPS();
			longitudeGPS = gps.getLongitudeGPS();

			double latitudeNET = gps.getLatitudeNET();
			double longitudeNET = gps.getLongitudeNET();

			}

		// -----MOSTRAR MAPA-----------
		LatLng latlon = new LatLng(latitudeGPS, longitudeGPS);

		
		// latlon stays at 0,0 when the location check fails, so the first camera move targets that
		// point.
		setUpMapIfNeeded(latlon);

		// Servicio
		final Intent it = new Intent("SERVICE_11");
		// Botones
		final Button bParars = (Button) findViewById(R.id.btPararS);
		final Button bIniciars = (Button) findViewById(R.id.btIniciarS);

		// "Boton_Iniciar" is written as "1" or "0" by onPause; "1" restores the started look
		// (green start button) and anything else, including no value, restores the stopped look.
		SharedPreferences pref2 = getSharedPreferences("myapp", 0);
		String botonIniciar = pref2.getString("Boton_Iniciar", null); // Devolve
																		// como
																		// string
		if ("1".equals(botonIniciar)) {
			isIniciarPressed = true;
			bParars.setBackgroundColor(Color.WHITE);
			bIniciars.setBackgroundColor(Color.GREEN);
			bIniciars.setText(R.string.Start1);
			bParars.setText(R.string.Stop);

		} else {

			isIniciarPressed = false;

			bParars.setBackgroundColor(Color.RED);
			bIniciars.setBackgroundColor(Color.WHITE);
			bParars.setText(R.string.Stop1);
			bIniciars.setText(R.string.Start);
		}

		// -----BOTONES---------

		bIniciars.setOnClickListener(new View.OnClickListener() {
			// The colours change on every press, but the map is cleared and the "SERVICE_11"
			// service started only when not already started.
			public void onClick(View v1) {

				bParars.setBackgroundColor(Color.WHITE);
				bIniciars.setBackgroundColor(Color.GREEN);
				bIniciars.setText(R.string.Start1);
				bParars.setText(R.string.Stop);

				if (!isIniciarPressed) {

					map.clear(); // Borro todoas las lineas

					// Start Service
					startService(it);

					isIniciarPressed = true;
					isPararPressed = false;

				}
			}
		});

		bParars.setOnClickListener(new View.OnClickListener() {
			// Stops the service and records the stopped state; onPause saves isIniciarPressed so
			// the next onCreate restores the buttons.
			public void onClick(View v2) {

				isPararPressed = true;
				isIniciarPressed = false;

				bParars.setBackgroundColor(Color.RED);
				bIniciars.setBackgroundColor(Color.WHITE);
				bParars.setText(R.string.Stop1);
				bIniciars.setText(R.string.Start);

				stopService(it); // Para Servicio

			}
		});

		// Atualiza o IP
		try {
			Config.cfg_ip();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Atualiza o PORT
		try {
			Config.cfg_port();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Atualiza a FRE
		try {
			Config.cfg_fre();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// Prompts for an email on first start; the returned value is not used here.
			emailPri();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Registro GCM
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);

		// Registers with GCM only when no registration id is stored yet.
		String regId = GCMRegistrar.getRegistrationId(this);
		if ("".equals(regId)) {

			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");

		}

		// Mando a versao da app ao server
		String IMEIVER = imei();
		// Record fields: tag MYLOCVER, the app_ver string, device id.
		String versionMsg = "999,999,MYLOCVER," + getString(R.string.app_ver) + "," + IMEIVER + ";";
		try {
			// Socket
			envia_socket(versionMsg);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// getInfoWindow returns null, so the map draws its default frame around the view returned
		// by getInfoContents. The title decides the content: "ZONE" calls poligono and returns
		// null, Last_Pos returns null for the default contents, and any other title gets a layout
		// chosen by the snippet and the click flags. The geocoder runs on the main thread each
		// time a window is built.
		map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker myMarker) {

				Log.i(CATEGORIA, "getInfoWindow");
				return null;
			}

			@Override
			public View getInfoContents(Marker myMarker) {

				View vcmy = null;

				Log.i(CATEGORIA, "getInfoContents");
				String poly = myMarker.getTitle();
				
				Log.i(CATEGORIA, "Poly:"+poly);

				if ("ZONE".equals(poly)) {
					poligono(myMarker);
				}

			else if (!getString(R.string.Last_Pos).equals(poly)) {

				Log.i(CATEGORIA, "getInfoContents Poly nao \u00e9 ZONE");


				String busconome = myMarker.getSnippet();
				final int longnome = busconome.length(); // Nome pego da Snipple
				final int position = busconome.indexOf("&"); // busco o nome no snnipper
				final int positionPeso = busconome.lastIndexOf("$"); // busco a distancia no snnipper
								
				Log.i(CATEGORIA, "Nome: "+busconome);
				Log.i(CATEGORIA, "Tamano nome: "+longnome);
				
				double donde_esta_lat = myMarker.getPosition().latitude;
		        double donde_esta_lon = myMarker.getPosition().longitude;
		        Log.i("TAG", "Lta = "+donde_esta_lat + ", long ="+donde_esta_lon);
		        
		        Geocoder donde_esta = new Geocoder(MapaFilesOLD.this.getApplicationContext(), Locale.getDefault());
		        Log.i("TAG", "DOnde esta:"+donde_esta);
		        
		        String dir_marker = "";
				
		        
				try {
					
					Log.i("MyLoc", "Entrer en direciones");
					
					// Asks for one address; the first two address lines are joined as "line0,
					// line1", a blank is used when the list is empty, and an IOException leaves
					// the empty string.
					List<Address> addresses = donde_esta.getFromLocation(donde_esta_lat, donde_esta_lon, 1);
					
					Log.i("MyLoc", "addresses:"+addresses);
					
					
						if (addresses.isEmpty()) {
			            	Log.i("MyLoc", "address vazia");

			            	dir_marker =  " ";
			            	
			            } else {
			            	
			                String address = addresses.get(0).getAddressLine(0);
			                
			                Log.i("MyLoc", "address:"+address);
			                
			                String city = addresses.get(0).getAddressLine(1);
			                
			                Log.i("MyLoc", "city:"+city);
			                
			                String country = addresses.get(0).getAddressLine(2);
			                
			                Log.i("MyLoc", "country:"+country);
			                
			                dir_marker =  address+ ", "+city;
			                Log.i("MyLoc", dir_marker);
			            }
					
				} catch (IOException e3) {
					e3.printStackTrace();
				}
		        
				String Snipperbonito = myMarker.getSnippet();
				Log.i("myloc", "Snipper Bonito"+Snipperbonito);
				
				// The last snippet character separates friend markers from all others. For
				// "…&&NAME$12.5*" the character is "*", the distance is the text between the last
				// "$" and that "*" ("12.5"), and the name is the text between "&&" and "$".
				String lastletter = myMarker.getSnippet().substring(longnome-1, longnome);
				 Log.i("myloc","Sniper:" +myMarker.getSnippet());
				if (lastletter.equals("*")) {
					
					 Log.i("myloc","Layout de AMIGO");
					 
						final String nome_marker = myMarker.getSnippet();
						Log.i("myloc", "nome_marker" + nome_marker);
							
	                //Amigo
						vcmy = getLayoutInflater().inflate(R.layout.layout_info_amigo_noti, null);

						final LatLng lMy = myMarker.getPosition();
						

						TextView nome = (TextView) vcmy.findViewById(R.id.nome);
						TextView email = (TextView) vcmy.findViewById(R.id.email);
						TextView snippet = (TextView) vcmy.findViewById(R.id.snippet);
						TextView direccion = (TextView) vcmy.findViewById(R.id.direccion);
						TextView distancia = (TextView) vcmy.findViewById(R.id.distancia);
						String distance = myMarker.getSnippet().substring(positionPeso+1, longnome-1); 

						nome.setText(getString(R.string.Name)+ myMarker.getSnippet().substring(position + 2, positionPeso));
						email.setText(myMarker.getTitle());
						snippet.setText(myMarker.getSnippet().substring(0, position));
						direccion.setText(dir_marker);
						int pos_punto = distance.indexOf(".");
						distancia.setText(distance+" "+getString(R.string.metros)+" "+getString(R.string.fromyou));
						
					
					
				} else {
					
					String nome_marker = myMarker.getSnippet();
					int pos_email_ami = nome_marker.indexOf("&&NO");
					
					

					// Only a title that is exactly "Account:" gets the own-path layout.
					if ("Account:".equals(poly))

					{
						click_icon_my = true;
						vcmy = getLayoutInflater().inflate(R.layout.layout_info_my_noti_path, null);

						// My
						final LatLng lMy = myMarker.getPosition();

						TextView snippet = (TextView) vcmy.findViewById(R.id.snippet);
						snippet.setText(myMarker.getSnippet().substring(0, position));
						TextView direccion = (TextView) vcmy.findViewById(R.id.direccion);
						direccion.setText(dir_marker);

					} else

					{

						// Markers drawn by setUpMap1 get the route layout while click_icon_path is
						// true; otherwise the owner layout with its three counters is used.
						if (click_icon_path) {

							click_icon_my = true;

							vcmy = getLayoutInflater().inflate(R.layout.layout_info_amigo_noti_path, null);

							final LatLng lMy = myMarker.getPosition();

							TextView snippet = (TextView) vcmy.findViewById(R.id.snippet);
							snippet.setText(myMarker.getSnippet().substring(0, position));
							TextView direccion = (TextView) vcmy.findViewById(R.id.direccion);
							direccion.setText(dir_marker);

						} else {
							
							click_icon_my = true;
							vcmy = getLayoutInflater().inflate(R.layout.layout_info_my_noti, null);

							// My

							final LatLng lMy = myMarker.getPosition();
							TextView nome = (TextView) vcmy.findViewById(R.id.nome);
							
							// The name runs from after "&&" to the end of the snippet, because
							// setUpMap adds nothing after the name.
							nome.setText(getString(R.string.Name)+ myMarker.getSnippet().substring(position + 2, longnome)); //Nome
							TextView email = (TextView) vcmy.findViewById(R.id.email);
							email.setText(myMarker.getTitle());
							
							TextView snippet = (TextView) vcmy.findViewById(R.id.snippet);
							snippet.setText(myMarker.getSnippet().substring(0, position));
							TextView direccion = (TextView) vcmy.findViewById(R.id.direccion);
							direccion.setText(dir_marker);
							
							
							TextView notifications_ami_nro = (TextView) vcmy.findViewById(R.id.notifications_ami_nro);
							notifications_ami_nro.setText(String.valueOf(numero_solicitaciones_ami));
							TextView notifications_loc_nro  = (TextView) vcmy.findViewById(R.id.notifications_loc_nro);
							notifications_loc_nro.setText(String.valueOf(numero_solicitaciones_loc));
							TextView notifications_mess_nro = (TextView) vcmy.findViewById(R.id.notifications_mess_nro);
							notifications_mess_nro.setText(String.valueOf(numero_solicitaciones_mess));
							

						}
					}

				 }
				
			 
			}
			return vcmy;
			}
		});

		// Long press reloads current positions; taps are used only while drawing a zone.
		map.setOnMapLongClickListener(this);
		map.setOnMapClickListener(this);

	}

	// a partir de 3 puntos faz poligono
	public void poligono(Marker myMarker) {

		// Does nothing below three points. Otherwise it draws the polygon (red 7-pixel stroke,
		// green fill) and asks for a zone name. OK sends the zone; both OK and Cancel reset the
		// points and zone state, clear the map and reload current positions. Because
		// getInfoContents calls it, the dialog opens whenever a ZONE marker's info window is
		// built.
		if (arrayPoints.size() >= 3) {

			PolygonOptions polygonOptions = new PolygonOptions(); // ACA ESTA PINTANDO
			polygonOptions.addAll(arrayPoints);
			polygonOptions.strokeColor(Color.RED);
			polygonOptions.strokeWidth(7);
			polygonOptions.fillColor(Color.GREEN);
			map.addPolygon(polygonOptions);

			arrayPoints.toString();

			AlertDialog.Builder dialog_poligono = new AlertDialog.Builder(this);
			dialog_poligono.setTitle("Zones");

			dialog_poligono.setMessage("Ingrese Nombre ZOna");

			// Set an EditText view to get user input
			final EditText zona_name = new EditText(this);
			dialog_poligono.setView(zona_name);

			
			dialog_poligono.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {

					String coordenadas_final = "(";
					int cantidad_coordenadas = arrayPoints.size();

					for (int i = 0; i < cantidad_coordenadas; i++) {

						LatLng lng = arrayPoints.get(i);
						double lat0 = arrayPoints.get(i).latitude;
						double lng0 = arrayPoints.get(i).longitude;

						if (i == cantidad_coordenadas - 1) {
							coordenadas_final = coordenadas_final + lat0 + "*" + lng0;

						} else {
							coordenadas_final = coordenadas_final + lat0 + "*" + lng0 + ";";
						}
					}
					coordenadas_final = coordenadas_final + ")";
					// Points are first joined with ";" and wrapped in parentheses, then each ";"
					// becomes ")(". For (1.5, 2.5), (3, 4), (5, 6) this gives
					// "(1.5*2.5;3.0*4.0;5.0*6.0)" and then "(1.5*2.5)(3.0*4.0)(5.0*6.0)".
					coordenadas_final = coordenadas_final.replace(";", ")(");

					String para_quien = myMarker.getSnippet();
					String imei_para_avisar = imei();

					// Record fields: tag MYLOCZONA, 0, the coordinate text, the tapped ZONE
					// marker's snippet (the friend email from onMapClick), the zone name, and the
					// own device id.
					String TextoZona = "999,999,MYLOCZONA,0" + "," + coordenadas_final + "," + para_quien + "," + zona_name.getText().toString() + "," + imei_para_avisar + ";";

					try {

						// The reset happens only after the send returns; on IOException the points
						// and zone mode stay as they were.
						MapaFiles.envia_socket(TextoZona);

						// new del arreglo de lugs
						arrayPoints = null;
						arrayPoints = new ArrayList<LatLng>();

						click_zona_amigo = false;
						email_click_amigo_zona = null;
						click_icon_my = false;

						map.clear();

						// Actualiza mapa con pedido
						String IMEI = imei();
						String pageactual = path_site+"Android_Actual.php?"+"imei="+IMEI;
						new JSONParse().execute(pageactual);

					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});

			dialog_poligono.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				// Cancel sends nothing and resets the zone state, but leaves click_icon_my
				// unchanged.
				public void onClick(DialogInterface dialog, int whichButton) {

					// new del array de lugs
					arrayPoints = null;
					arrayPoints = new ArrayList<LatLng>();

					map.clear();
					click_zona_amigo = false;
					email_click_amigo_zona = null;

					// Actualiza mapa
					String IMEI = imei();
					String pageactual = path_site+"Android_Actual.php?"+"imei="+IMEI;
					new JSONParse().execute(pageactual);
				}
			});

			dialog_poligono.show();

		}

	}

	/**
	 * Stops all location updates before the superclass call, writes MY_FIRST_TIME false, saves the
	 * start-button state as "1" or "0" under "Boton_Iniciar" in "myapp" for onCreate, and sets
	 * HaveShownPrefs true.
	 */
	@Override
	public void onPause() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);

		}
		super.onPause();

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		settings.edit().putBoolean(MY_FIRST_TIME, false).commit();

		if (my_first_time) {
			Log.i("Comments", "my_first_time on pause TRUE");
		} else {
			Log.i("Comments", "my_first_time  on pause FALSE");
		}
		
		// Pega tecla iniciar
		SharedPreferences pref1 = getSharedPreferences("myapp", 0);
		SharedPreferences.Editor ed = pref1.edit();

		if (isIniciarPressed) {
			ed.putString("Boton_Iniciar", "1");

		}

		else {
			ed.putString("Boton_Iniciar", "0");

		}

		ed.commit();

		SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed3 = prefs.edit();
		ed3.putBoolean("HaveShownPrefs", true);
		ed3.commit();

	}

	/**
	 * Re-registers only the GPS provider at 2 s and 10 m, then turns the my-location layer and
	 * traffic on; the network provider registered in onCreate is not restored. This undoes the
	 * layer being turned off by percursos and percursosMy.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (my_first_time) {
			Log.i("Comments", "my_first_time on RESUME TRUE");
		} else {
			Log.i("Comments", "my_first_time  on RESUME FALSE");
		}

		if (locationManager != null) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
			map.setMyLocationEnabled(true);
			map.setTrafficEnabled(true);
		}

		SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("HaveShownPrefs", true);
		ed.commit();

	}

	/**
	 * onStart and onStop only write HaveShownPrefs as true.
	 */
	@Override
	public void onStart() {
		super.onStart();
		SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("HaveShownPrefs", true);
		ed.commit();
	}

	@Override
	public void onStop() {
		super.onStop();
		SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("HaveShownPrefs", true);
		ed.commit();
	}

	/**
	 * Writes HaveShownPrefs false only when saveinstant is 1, which onSaveInstanceState sets;
	 * since the field is static, the flag can come from an earlier instance.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (saveinstant == 1) {
			SharedPreferences prefs2 = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor ed23 = prefs2.edit();
			HaveShownPrefs = false;
			ed23.putBoolean("HaveShownPrefs", false);
			ed23.commit();

		}

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * The map calls this after setLocationSource(this); the saved listener receives each fix from
	 * onLocationChanged and moves the my-location dot.
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {

		mListener = listener;

		SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("HaveShownPrefs", true);
		ed.commit();

	}

	@Override
	public void deactivate() {
		mListener = null;

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Forwards each fix to the map while a listener exists. While tracking is started, a previous
	 * fix exists and the speed is above 0, it adds a Last_Pos trace marker with the speed in km/h.
	 * The camera pans only when the fix is outside the visible region, and lastLoc is updated even
	 * when no listener is set.
	 */
	@Override
	public void onLocationChanged(Location location) {

		if (mListener != null) {

			mListener.onLocationChanged(location);

			if (isIniciarPressed) {

				LatLng move = new LatLng(location.getLatitude(), location.getLongitude());

				float speed = 0;

				if (lastLoc != null)
					speed = location.getSpeed();

				// Speed in metres per second times 3600/1000 gives km/h; for example 5 m/s gives
				// 18.0, so the snippet reads the Speed string followed by "18.0 Km/H".
				if (speed > 0) {

					// velocidade em km/h = 1 metro/segundo = 3.6 km/h
					String vel = String.valueOf((speed * 3600 / 1000));

					// Snipper
					String TextoTracker = this.getString(R.string.Speed) + vel + " Km/H";
					marcadores(map, move, TextoTracker);
				}
			}

			LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
			if (!bounds.contains(new LatLng(location.getLatitude(), location.getLongitude()))) {
				// Move the camera to the user's location once it's available!
				map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
			}
		}
		lastLoc = location;
	}

	// Envia convite por email ao contato e informa o server
	protected void SendEmail(String textTo) {

		// The invitation text is several string resources joined with the recipient's address in
		// the middle. The chooser returns at once, so the MYLOCFYF record (recipient, device id)
		// is sent whether or not the user actually sends the email.
		String textMessage = getString(R.string.Email) + getString(R.string.Email1) + getString(R.string.Email11)
				+ getString(R.string.Email2) + textTo + getString(R.string.Email3);
		String textSubject = getString(R.string.MyLoc_Invitation);

		String to = textTo.toString();
		String subject = textSubject.toString();
		String message = textMessage.toString();
		String cc = "contact@tracker.example";

		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		email.putExtra(Intent.EXTRA_CC, new String[] { cc });
		email.putExtra(Intent.EXTRA_SUBJECT, subject);
		email.putExtra(Intent.EXTRA_TEXT, message);
		email.setType("message/rfc822");
		startActivity(Intent.createChooser(email, getString(R.string.Email_App)));

		String IMEIFYF = imei();
		String TextFYF = "999,999,MYLOCFYF," + to + "," + IMEIFYF + ";";
		try {
			// Socket
			envia_socket(TextFYF);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Trace markers use the Last_Pos title, which makes getInfoContents return null for them so
	 * the map shows its default title and snippet.
	 */
	protected void marcadores(GoogleMap map, LatLng latLng, String Texto) {

		MarkerOptions markerOptions = new MarkerOptions();

		markerOptions.position(latLng).title(getString(R.string.Last_Pos)).snippet(Texto);
		markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.trace));
		map.addMarker(markerOptions);
	}

	/**
	 * Zeroes all four counters and reloads current positions, the same steps onMapLongClick takes;
	 * the view's drawing cache is dropped first.
	 */
	public void back_button_web_view(View v) {

		Log.e(CATEGORIA, "back_button_web_view");
		v.destroyDrawingCache();

		numero_solicitaciones_loc = 0;
		numero_solicitaciones_ami = 0;
		numero_solicitaciones_mess = 0;
		numero_solicitaciones = 0;
		Toast.makeText(getApplicationContext(), getString(R.string.onMapLongClick), Toast.LENGTH_SHORT).show();
		String IMEI = imei();
		String pageactual = path_site+"Android_Actual.php?"+"imei="+IMEI;
		new JSONParse().execute(pageactual);
	}

	public void clear_mess_my(View v) {

		Log.e(CATEGORIA, "clear_mess_my");

	}

	/**
	 * Saves the start flag and first-time flag in the Bundle, then writes HaveShownPrefs false and
	 * saveinstant 1 to "MyPreferences" and sets the static saveinstant so onDestroy repeats the
	 * false write.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putBoolean(ESTADO_BOTON_INICIAR, isIniciarPressed);
		savedInstanceState.putBoolean(MY_FIRST_TIME, my_first_time);
		super.onSaveInstanceState(savedInstanceState);

		if (my_first_time) {
			Log.i("Comments", "my_first_time on SAVE INST TRUE");
		} else {
			Log.i("Comments", "my_first_time  on SAVE INST FALSE");
		}

		SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();

		ed.putBoolean("HaveShownPrefs", false);
		ed.putInt("saveinstant", 1);
		// Commit the edits!
		ed.commit();
		saveinstant = 1;

	}

	/**
	 * Restores both flags from the Bundle; a missing key reads as false.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		isIniciarPressed = savedInstanceState.getBoolean(ESTADO_BOTON_INICIAR);
		my_first_time = savedInstanceState.getBoolean(MY_FIRST_TIME);

		if (my_first_time) {
			Log.i("Comments", "my_first_time on RESTORE INST TRUE");
		} else {
			Log.i("Comments", "my_first_time  on RESTORE INST FALSE");
		}

		SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("HaveShownPrefs", true);
		ed.commit();

		}

	/**
	 * Acts only while click_zona_amigo is true: each tap adds a ZONE marker whose snippet is the
	 * friend's email, and appends the point to arrayPoints for poligono.
	 */
	@Override
	public void onMapClick(LatLng point) {

		if (click_zona_amigo != null) {
			if (click_zona_amigo) {

				map.addMarker(new MarkerOptions().position(point).title("ZONE").snippet(email_click_amigo_zona));

				markerClicked = false;
				arrayPoints.add(new LatLng(point.latitude, point.longitude));

			}
		}
	}

	public boolean onMarkerClick(Marker marker1) {
		if (markerClicked) {
			if (polyline != null) {
				polyline.remove();
				polyline = null;
			}

			rectOptions.add(marker1.getPosition());
			rectOptions.color(Color.RED);
			polyline = map.addPolyline(rectOptions);
		} else {
			if (polyline != null) {
				polyline.remove();
				polyline = null;
			}

			rectOptions = new PolylineOptions().add(marker1.getPosition());
			markerClicked = true;
		}

		return true;
	}

	/**
	 * Zeroes the counters before reloading, so setUpMap starts the notification totals from zero.
	 */
	@Override
	public void onMapLongClick(LatLng arg0) {

		numero_solicitaciones_loc = 0;
		numero_solicitaciones_ami = 0;
		numero_solicitaciones_mess = 0;
		numero_solicitaciones = 0;

		Toast.makeText(getApplicationContext(), getString(R.string.onMapLongClick), Toast.LENGTH_SHORT).show();
		String IMEI = imei();
		String pageactual = path_site+"Android_Actual.php?"+"imei="+IMEI;
		new JSONParse().execute(pageactual);

	}

	public Bitmap screenShot(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	
// Buscar Solicitaciones de Amizade
	
	private class BuscaSolicitaciondeAmizade extends AsyncTask<String, String, String> {

		/**
		 * Fetches pending friend requests through JSONParser_Solic_Amizade without a progress
		 * dialog and shows them as a multi-choice list.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			// Creo objeto de clase JSONParser
			JSONParser_Solic_Amizade jParser = new JSONParser_Solic_Amizade();

			String pagina = params[0];

			String json = jParser.getJSONFromUrl(pagina);

			return json;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String json) {


			// Each row adds a label "fecha**Email:email" and, at the same index, the "recebedor"
			// id and the "de_imei" value, so a checked item's index selects matching entries in
			// all three lists. The map is cleared before the rows are read.
			if (json == "NoInternet") {

				Toast.makeText(MapaFilesOLD.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();

				try {
					Alert_Dialog_Internet();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {

				List<String> lista_amizades = new ArrayList<String>();
				List<String> id_amizades = new ArrayList<String>();
				List<String> imei_amizades = new ArrayList<String>();

				try {

					JSONArray jArray = new JSONArray(json);

					map.clear();

					for (int i = 0; i < jArray.length(); i++) {

						JSONObject json_data = jArray.getJSONObject(i); // numero
																		// indice
																		// registro
						// Dados para Amizades

						Fecha_solicitacion = json_data.getString("fecha");
						Email_solicitante = json_data.getString("email");
						Imei_solicitante = json_data.getString("de_imei");
						Id_solicitante = json_data.getString("recebedor");

						// Backup para los datos
						lista_amizades.add(Fecha_solicitacion + "**" + "Email:" + Email_solicitante);
						id_amizades.add(Id_solicitante);
						imei_amizades.add(Imei_solicitante);

						}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Aqui armar Lista de Amizade Pendiente

				Context ctw1 = new ContextThemeWrapper(MapaFilesOLD.this, android.R.style.Theme_DeviceDefault_Light_Dialog);

				final CharSequence[] items = lista_amizades.toArray(new CharSequence[lista_amizades.size()]);

				final ArrayList seletedItems = new ArrayList();

				AlertDialog.Builder builder = new AlertDialog.Builder(ctw1);
				builder.setTitle(R.string.accepted);
				// null means no item starts checked. Unchecking removes by Integer.valueOf, so
				// List.remove(Object) removes the index value rather than the element at that
				// position.
				builder.setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
					// indexSelected contains the index of item (of which
					// checkbox checked)

					@Override
					public void onClick(DialogInterface dialog, int indexSelected,
							boolean isChecked) {
						if (isChecked) {
							// If the user checked the item, add it to the
							// selected items
							seletedItems.add(indexSelected);
						} else if (seletedItems.contains(indexSelected)) {
							// Else, if the item is already in the array, remove
							// it
							seletedItems.remove(Integer.valueOf(indexSelected));
						}
					}
				}).setPositiveButton(R.string.confirmar, new DialogInterface.OnClickListener() {

					// Your logic when OK button is clicked
					public void onClick(DialogInterface dialog, int id) {

						int quantidade_amizades_aprovadas = seletedItems.size();

						String MYLOC_Imei_solicitante = "";
						String MYLOC_Id_solicitante = "";

						// Each selected value is placed before the text so far, so the list ends
						// up reversed. For checked items 0 and 2 with IMEIs A, B, C the result is
						// "C*A*"; the ids are built in the same order, so both lists line up.
						for (int i = 0; i < quantidade_amizades_aprovadas; i++) {

							MYLOC_Imei_solicitante = imei_amizades.get(((Integer) seletedItems.get(i))) + "*" + MYLOC_Imei_solicitante;
							MYLOC_Id_solicitante = id_amizades.get(((Integer) seletedItems.get(i))) + "*" + MYLOC_Id_solicitante;

						}

						String IMEI = imei();

						// Record fields: tag MYLOCFRI, own device id, the "*"-joined requester
						// IMEIs, and the matching "*"-joined ids; with nothing checked both fields
						// are empty.
						String TextoFRI = "999,999,MYLOCFRI" + "," + IMEI + "," + MYLOC_Imei_solicitante + "," + MYLOC_Id_solicitante + ";";

						// Socket
						try {

							Toast.makeText(getApplicationContext(), getString(R.string.Delete_User), Toast.LENGTH_SHORT).show();

							MapaFiles.envia_socket(TextoFRI);
							simulateKey(KeyEvent.KEYCODE_BACK);

						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
				builder.create().show();

			}

		}
	}
}
