/*
 * Shows the user's and friends' positions as Google Maps markers, tracks the device's location,
 * and runs account setup, settings dialogs and friend actions. The AsyncTask inner classes fetch
 * position lists as JSON from pages under path_site. Their onPostExecute methods call setUpMap,
 * setUpMapAmigo or setUpMap1 to draw one marker per row. Commands go out through envia_socket as
 * comma-separated text lines ending in ';', and each command built here carries the device IMEI
 * from imei(). Settings and the stored email are one-line files under the external download
 * directory, while static fields carry notification counts, zone-drawing state and the vertion
 * switch between calls.
 */
package com.garnorex.myloc;

import android.annotation.SuppressLint;
import android.app.ActionBar;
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
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapsInitializer;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapaFiles extends FragmentActivity implements LocationSource, LocationListener,
		GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener

{
	/**
	 * Request code that Open_Contact passes to startActivityForResult; onActivityResult matches it
	 * to recognise the contact-picker result.
	 */
	private static final int PICK_CONTACT = 1234;
	/**
	 * Minimum interval, in milliseconds, between GPS updates. Together with MIN_DISTANCE (metres)
	 * it throttles the onLocationChanged callbacks registered in onCreate and onResume.
	 */
	private static final long MIN_TIME = 2000;
	private static final float MIN_DISTANCE = 10;
	/**
	 * Bundle key under which onSaveInstanceState stores isIniciarPressed and
	 * onRestoreInstanceState reads it back.
	 */
	private static final String ESTADO_BOTON_INICIAR = "BotonIniciar";
	/**
	 * Overwritten for each row in BuscaSolicitaciondeAmizade.onPostExecute, so after a fetch these
	 * four fields hold the values of the last friend-request row only.
	 */
	private static String Fecha_solicitacion;
	private static String Email_solicitante;
	private static String Imei_solicitante;
	private static String Id_solicitante;
	/**
	 * Log tag used by most Log calls in this class.
	 */
	private static final String CATEGORIA = "myloc";
	final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Total pending notifications, shown as the badge on markers drawn by setUpMap. setUpMap adds
	 * to it; the clear button, a long click and back_button_web_view reset it to zero together
	 * with the three per-type counters below.
	 */
	private static Integer numero_solicitaciones = 0;
	/**
	 * Per-type counts: tipo 0 in the notification JSON feeds _loc, tipo 1 feeds _ami and tipo 2
	 * feeds _mess. Because they are static, they keep their values across new instances of this
	 * activity in the same process.
	 */
	private static Integer numero_solicitaciones_loc = 0;
	private static Integer numero_solicitaciones_ami = 0;
	private static Integer numero_solicitaciones_mess = 0;
	/**
	 * Zone-drawing switch. It is null until a friend's Zone button sets it to true, which makes
	 * onMapClick collect polygon vertices. poligono's OK and Cancel handlers set it back to false.
	 */
	private static Boolean click_zona_amigo = null;
	/**
	 * Email of the friend the zone is drawn for. onMapClick stores it as the snippet of each ZONE
	 * marker, and poligono sends that snippet.
	 */
	private static String email_click_amigo_zona = null;
	/**
	 * Set to true when getInfoContents builds a window for a non-friend marker. The info-window
	 * listener in setUpMap1 opens a friend's history only while this flag is false.
	 */
	private static Boolean click_icon_my = false;
	/**
	 * True after setUpMap1 draws history markers and false after setUpMap or setUpMapAmigo.
	 * getInfoContents reads it to choose the history layout.
	 */
	private static Boolean click_icon_path = false;
	/**
	 * Selects between two sets of server pages and marker styles. When it is 1, the history,
	 * friends, notification and marker code take their first branch.
	 */
	private static Integer vertion = 1;
	/**
	 * Base URL that prefixes every server page and icon path built in this class.
	 */
	private static String path_site = "http://geo-app.example/app/";
	private static final String MY_FIRST_TIME = "my_first_time";
	/**
	 * Set to 1 by onSaveInstanceState; onDestroy then writes HaveShownPrefs false. onCreate only
	 * logs which branch it takes on this value.
	 */
	private static Integer saveinstant = 0;
	public static String BOTON_INICIAR = "0";
	private GoogleMap map;
	private LocationManager locationManager;
	private OnLocationChangedListener mListener;
	/**
	 * Vertices of the zone polygon, added by onMapClick. poligono needs at least three of them and
	 * replaces the list with a new empty one after sending or cancelling.
	 */
	private ArrayList<LatLng> arrayPoints = null;
	LatLng latlon = null;
	private SharedPreferences settings;
	private SharedPreferences prefs;
	/**
	 * Whether tracking is started. It drives the Start/Stop button look, the trace markers in
	 * onLocationChanged and the "Boton_Iniciar" preference saved in onPause.
	 */
	Boolean isIniciarPressed = false;
	Boolean isPararPressed = false;
	protected MarkerOptions marker;
	/**
	 * Previous fix seen by onLocationChanged. Speed is read only once this is non-null, so the
	 * first fix never drops a trace marker.
	 */
	Location lastLoc = null;
	Polyline polyline;
	/**
	 * Polyline state for onMarkerClick: false means the next marker tap starts a new line, true
	 * means it extends rectOptions.
	 */
	boolean markerClicked;
	PolylineOptions rectOptions;
	Boolean my_first_time = false;
	Boolean HaveShownPrefs = false;

	// -----------------------------------------------------------//
	// Action Bar
	// -----------------------------------------------------------//

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Chooses the menu resource from the stored email, which Nameemail returns as "" when
		// there is none. An address containing "@CM" or "@cm" gets menu_co and sets vertion to 1;
		// any other address, including "", gets the normal menu. Always returns true, so the menu
		// is shown.
		String DouEmail = "";
		Log.i(CATEGORIA, "ateOptionsMenu:");
		try
		{
			DouEmail = Nameemail();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		if ((DouEmail.indexOf("@CM") == -1) && (DouEmail.indexOf("@cm") == -1)) // if not found "@cm"

		{

			Log.e(CATEGORIA, "MENU NORMAL");
			getMenuInflater().inflate(R.menu.menu, menu);

		}
		else
		{

			Log.e(CATEGORIA, "MENU COMPA");
			vertion = 1;

			getMenuInflater().inflate(R.menu.menu_co, menu);
		}
		return true;
	}

	/**
	 * Shows the device IMEI from imei() in a cancelable dialog with a single OK button. Both
	 * Menu_UTEIS and Menu_CO open it.
	 */
	public void Show_imei() throws IOException
	{
		String IMEI = imei();
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setCancelable(true);
		builder1.setTitle(getString(R.string.IMEI));
		TextView textView = new TextView(this);
		// LinkMovementMethod makes any link in the text tappable; followme uses the same setup for
		// its link dialog.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(IMEI);
		builder1.setView(textView);
		builder1.setInverseBackgroundForced(true);
		builder1.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder1.create();
		alert.show();

	}

	/**
	 * Dispatches menu choices. Most entries first toast their own label, then open a settings or
	 * action dialog, catching and logging IOException. It returns false for every item, including
	 * the handled ones.
	 */
	@SuppressLint("NewApi")
	@Override

	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.Menu_ADD:
				Toast.makeText(getApplicationContext(), getString(R.string.Menu_ADD), Toast.LENGTH_SHORT).show();
				Open_Contact(null);
				break;

			case R.id.Menu_FR:
				Toast.makeText(getApplicationContext(), getString(R.string.Menu_FR), Toast.LENGTH_SHORT).show();
				/*---------Friends-------*/
				String IMEI1 = imei();
				// The friends page depends on vertion: Android_Amigos.php when it is 1,
				// Android_Amigos2.php otherwise. JSONParse2 fetches it and draws friend markers
				// with distances.
				String pageamigos = path_site + "Android_Amigos2.php?imei=" + IMEI1;
				if (vertion == 1)
				{
					pageamigos = path_site + "Android_Amigos.php?imei=" + IMEI1;
				}
				new JSONParse2().execute(pageamigos);
				break;

			case R.id.Menu_FM:
				Toast.makeText(getApplicationContext(), getString(R.string.Menu_FM), Toast.LENGTH_SHORT).show();
				try
				{
					followme();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				break;
			case R.id.Menu_FRE:
				Toast.makeText(getApplicationContext(), getString(R.string.Menu_FREQ), Toast.LENGTH_SHORT).show();
				try
				{
					new_cfg_fre();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				break;
			case R.id.Menu_CM:
				Toast.makeText(getApplicationContext(), getString(R.string.Menu_CM), Toast.LENGTH_SHORT).show();
				try
				{
					clube();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				break;
			case R.id.Menu_EMAIL:
				Toast.makeText(getApplicationContext(), getString(R.string.Menu_EMAIL), Toast.LENGTH_SHORT).show();
				try
				{
					new_email();
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}
				break;
			case R.id.Menu_UTEIS:
				try
				{
					Show_imei();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				break;
			case R.id.Menu_HELP:
				// Starts two help activities back to back; the second one is started last, so it
				// is the one on top.
				startActivity(new Intent(getApplicationContext(), HelpActivity.class));
				startActivity(new Intent(getApplicationContext(), HelpActivity2.class));
				break;
			case R.id.Menu_CO:
				try
				{
					Show_imei();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				break;
			case R.id.Menu_IP:
				Toast.makeText(getApplicationContext(), getString(R.string.Menu_IP), Toast.LENGTH_SHORT).show();
				try
				{
					new_cfg_ip();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				break;
			case R.id.Menu_PORT:
				Toast.makeText(getApplicationContext(), getString(R.string.Menu_PORT), Toast.LENGTH_SHORT).show();
				try
				{
					new_cfg_port();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				break;

			default:
				break;
		}
		return false;

	}

	/**
	 * Reads the PHOTO_ID column for the given URI, loads the Data row whose _ID is that value and
	 * decodes its PHOTO blob. Returns null when either cursor is empty or the photo id is null;
	 * both cursors are closed before returning.
	 */
	public Bitmap getPhoto(Uri uri)
	{

		Bitmap photoBitmap = null;

		String[] projection =
		{ ContactsContract.Contacts.PHOTO_ID };

		Cursor cc = getContentResolver().query(uri, projection, null, null, null);

		if (cc.moveToFirst())
		{

			String photoId = cc.getString(cc.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));

			if (photoId != null)
			{
				Cursor photo = getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] {
						ContactsContract.CommonDataKinds.Photo.PHOTO}, ContactsContract.Data._ID + "=?",
						new String[]
						{ photoId
						}
				, null);

				if (photo.moveToFirst())
				{
					byte[] photoBlob = photo.getBlob(photo.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
					photoBitmap = BitmapFactory.decodeByteArray(photoBlob, 0, photoBlob.length);
				}
				photo.close();
			}
		}
		cc.close();
		return photoBitmap;

	}

	// -----------------------------------------------------------//
	// Configuração
	// -----------------------------------------------------------//

	public String email() throws IOException
	{

		// CHECK IF EMAIL EXITS
		Log.i("MyLoc", "ENTRE EM email()");
		// Reads the user's email, kept as one line in myloc_EMAIL.ok under the external download
		// directory, or asks for it. When the file exists its first line is returned. Otherwise a
		// prompt is shown and the method returns "" at once, because the dialog answers later
		// through its OK listener.
		String fileEMAIL = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/myloc_EMAIL.ok";
		Log.i("MyLoc", "Directorio" + Environment.getExternalStorageDirectory().getAbsolutePath());
		final File fileemail = new File(fileEMAIL);
		String EMAIL23 = "";

		// The IMEI is read up front so the OK listener can put it in the MYLOCEMAIL line.
		String IMEI3 = imei();

		Log.i("MyLoc", "IMEI3" + IMEI3);

		if (!fileemail.exists())
		{
			try
			{
				Log.i("MyLoc", "NO EXITE FILE");

				AlertDialog.Builder alert4 = new AlertDialog.Builder(this);
				alert4.setTitle(R.string.EmailConf);
				alert4.setMessage(R.string.EnterEmail);
				final EditText input = new EditText(this);
				alert4.setView(input);
				alert4.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						String MAIL23 = input.getText().toString();
						// VALIDATE EMAIL ADRESS WITH @ and a . after it
						int positionAT = MAIL23.indexOf("@");
						int positionCOM = MAIL23.indexOf(".", positionAT);
						Log.i("MyLoc", "email: " + MAIL23);
						Log.i("MyLoc", "emai ATl: " + positionAT);
						Log.i("MyLoc", "email COM: " + positionCOM);

						if (MAIL23 != null && MAIL23 != "" && positionAT != -1 && positionCOM != -1)
						{
							try
							{
								Log.i("MyLoc", "email OK: " + MAIL23);
								File outputFile2 = new File(fileEMAIL);
								FileOutputStream osr = new FileOutputStream(outputFile2);
								DataOutputStream out = new DataOutputStream(osr);
								try
								{
									// writeBytes keeps only the low byte of each char, so the file
									// holds the address as single-byte text.
									out.writeBytes(MAIL23);
									out.close();
									// VALIDATE USER
									new_user(MAIL23);
									// Order matters here: the email file is written and new_user
									// runs before the MYLOCEMAIL line is sent. The trailing field
									// 0 differs from the 1 that new_email sends when the address
									// is changed.
									String TextoEmail = "999,999,MYLOCEMAIL," + MAIL23 + "," + IMEI3 + ",0;";
									envia_socket(TextoEmail);

								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}

						}
						else
						{
							// CALL MAIL AGAIN

							Log.i("MyLoc", "email NOK: " + MAIL23);
							try
							{
								Log.i("MyLoc", "email DENOVO: ");

								// Calls email() again. The file still does not exist, so this
								// opens a fresh prompt, and the toast explains why it came back.
								email();
								Toast.makeText(MapaFiles.this, R.string.Invalid_Email, Toast.LENGTH_SHORT).show();

							}
							catch (IOException e)

							{
								e.printStackTrace();
							}

						}

					}

				});

				alert4.show();
				Log.i("MyLoc", "email DENOVO1: ");

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		else
		{

			Log.i("MyLoc", "email DENOVO2: ");

			// Only the first line of the file is used.
			BufferedReader br = new BufferedReader(new FileReader(fileemail));
			EMAIL23 = br.readLine();
		}

		Log.i("MyLoc", "email FIM ");
		return EMAIL23;

	}

	/**
	 * Returns the first line of myloc_EMAIL.ok, or "" when the file does not exist; unlike
	 * email(), it never prompts. The marker methods compare this value with a row's email to
	 * choose the red pin for a match and the green pin otherwise.
	 */
	public String Nameemail() throws IOException
	{

		// CHECK IF EMAIL EXITS
		Log.i("MyLoc", "ENTRE EM Nameemail()");
		String fileEMAIL = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/myloc_EMAIL.ok";
		final File fileemail = new File(fileEMAIL);
		// The IMEI is read here only for the log line that follows.
		String IMEI3 = imei();
		Log.i("MyLoc", "IMEI3" + IMEI3);

		String EMAILNAME;
		if (fileemail.exists())
		{
			BufferedReader br = new BufferedReader(new FileReader(fileemail));
			EMAILNAME = br.readLine();
		}
		else
		{
			EMAILNAME = "";
		}

		return EMAILNAME;

	}

	public String emailPri() throws IOException
	{

		// CHECK IF EMAIL EXITS
		Log.i("MyLoc", "ENTRE EM Pri()");
		// Same flow as email(). It returns the stored address, or, when myloc_EMAIL.ok is missing,
		// opens the email prompt and returns "" before the user answers. onCreate calls this, so a
		// first run starts with the prompt. A valid entry writes the file, calls new_user and
		// sends MYLOCEMAIL with flag 0; an invalid one reopens the prompt through a recursive
		// call.
		String fileEMAIL = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/myloc_EMAIL.ok";
		final File fileemail = new File(fileEMAIL);

		String EMAILPRI = "";

		String IMEI3 = imei();

		Log.i("MyLoc", "IMEI3 PRI" + IMEI3);

		if (!fileemail.exists())
		{
			try
			{
				Log.i("MyLoc", "NO EXITE FILE PRI");

				AlertDialog.Builder alert4 = new AlertDialog.Builder(this);
				alert4.setTitle(R.string.EmailConf);
				alert4.setMessage(R.string.EnterEmail);
				final EditText input = new EditText(this);
				alert4.setView(input);
				alert4.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						String MAILPRI = input.getText().toString();
						// VALIDATE EMAIL ADRESS WITH @ and a . after it
						int positionAT = MAILPRI.indexOf("@");
						int positionCOM = MAILPRI.indexOf(".", positionAT);
						Log.i("MyLoc", "email PRI: " + MAILPRI);
						Log.i("MyLoc", "emai ATl PRI: " + positionAT);
						Log.i("MyLoc", "email COM PRI: " + positionCOM);

						if (MAILPRI != null && MAILPRI != "" && positionAT != -1 && positionCOM != -1)
						{
							try
							{
								Log.i("MyLoc", "email OK PRI: " + MAILPRI);
								File outputFile = new File(fileEMAIL);
								FileOutputStream osr = new FileOutputStream(outputFile);
								DataOutputStream out = new DataOutputStream(osr);
								try
								{
									out.writeBytes(MAILPRI);
									out.close();
									// VALIDATE USER
									new_user(MAILPRI);
									String TextoEmail = "999,999,MYLOCEMAIL," + MAILPRI + "," + IMEI3 + ",0;";
									envia_socket(TextoEmail);

								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}

						}
						else
						{

							// CALL MAIL AGAIN
							Log.i("MyLoc", "email NOK PRI: " + MAILPRI);
							try
							{
								Log.i("MyLoc", "email DENOVO PRI: ");

								emailPri();
								Toast.makeText(MapaFiles.this, R.string.Invalid_Email, Toast.LENGTH_SHORT).show();

							}
							catch (IOException e)

							{
								e.printStackTrace();
							}

						}

					}

				});

				alert4.show();
				Log.i("MyLoc", "email DENOVO1 PRI: ");

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		else
		{

			Log.i("MyLoc", "email DENOVO2PRI: ");

			BufferedReader br = new BufferedReader(new FileReader(fileemail));
			EMAILPRI = br.readLine();

		}

		Log.i("MyLoc", "email FIM " + EMAILPRI);
		return EMAILPRI;

	}

	/**
	 * Reads the device id through TelephonyManager.getDeviceId(). Each socket command built here,
	 * and most server page URLs, use this value to identify the device.
	 */
	public String imei()
	{

		TelephonyManager mngr = (TelephonyManager) getSystemService(
		Context.TELEPHONY_SERVICE);
		String IMEI = mngr.getDeviceId();
		return IMEI;
	}

	/**
	 * Offers to open the system location settings; Cancel just closes the dialog. onCreate shows
	 * it when GPSAdmin reports no GPS.
	 */
	public void Alert_Dialog_GPS() throws IOException
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getString(R.string.GPS_Set));

		alert.setMessage(getString(R.string.GPS_Set1));

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{

				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);

			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{

			}

		});
		alert.show();

	}

	/**
	 * Offers to open the Wi-Fi settings; the fetch tasks show it in their NoInternet branch.
	 */
	public void Alert_Dialog_Internet() throws IOException
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getString(R.string.INTERNET_Set));

		alert.setMessage(getString(R.string.INTERNET_Set1));

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{

				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);

			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{

			}

		});
		alert.show();

	}

	/**
	 * Registers a new install, but only when Config.existe_imei() returns 0. In that case it
	 * builds a twelve-digit account name, writes the IMEI to myloc_IMEI.ok, sends MYLOCNEW and
	 * shows two welcome dialogs. It returns "1" when the registration branch ran and "0"
	 * otherwise.
	 */
	public String new_user(String eMAIL2) throws IOException
	{

		Log.i("MyLoc", "New User - con email: " + eMAIL2);
		String instalado = "0";

		// CHECK IF IMEI EXITS
		int nuevo = Config.existe_imei();
		if (nuevo == 0)
		{
			instalado = "1";
			String IMEI1 = imei();
			Random us = new SecureRandom();
			// Produces a number from 100000000000 to 999999999999, always twelve digits. For
			// example, nextDouble 0.5 gives 100000000000 + 450000000000 = 550000000000, so USER
			// becomes "USER550000000000".
			long use = 100000000000L + (long) (us.nextDouble() * 900000000000L);
			String USER = "USER" + use;
			if (eMAIL2 != "")
			{
				// Maps the language name from Config.idioma() to a code for the server: "español"
				// gives 2, "português" gives 1, any other value gives 3.
				String lang = Config.idioma();
				String Idioma;
				if (lang.equals("espa\u00f1ol"))
				{

					Idioma = "2";

				}
				else
				{
					if (lang.equals("portugu\u00eas"))
					{

						Idioma = "1";

					}
					else
					{
						Idioma = "3";
					}
				}

				// Field order of the registration line: tag, generated account name, IMEI, email,
				// language code.
				String enviauser = "999,999,MYLOCNEW," + USER + "," + IMEI1 + "," + eMAIL2 + "," + Idioma + ";";

				AlertDialog.Builder alert3 = new AlertDialog.Builder(this);
				alert3.setTitle(R.string.Welcome);
				alert3.setMessage(R.string.Welcome1);

				alert3.setNegativeButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{

					}

				});
				// show() does not wait for the user, so the file write, the MYLOCNEW send and the
				// second dialog follow at once. alert5 is shown last and sits on top of this one.
				alert3.show();

				String fileIMEI = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/myloc_IMEI.ok";
				final File fileimei = new File(fileIMEI);

				try
				{
					File outputFile1 = new File(fileIMEI);
					FileOutputStream por = new FileOutputStream(outputFile1);
					DataOutputStream out1 = new DataOutputStream(por);
					try
					{
						out1.writeBytes(IMEI1);
						out1.close();
						// The registration line is sent only after the IMEI file was written; a
						// failed open or write skips the send and is only logged.
						envia_socket(enviauser);

					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				catch (Exception e2)
				{
					e2.printStackTrace();
				}

				AlertDialog.Builder alert5 = new AlertDialog.Builder(this);
				alert5.setTitle(R.string.Welcome2);
				// The generated account name is shown to the user as the password for the entered
				// email.
				alert5.setMessage("User:" + eMAIL2 + " / " + "Passw:" + USER);

				alert5.setNegativeButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{

					}

				});
				alert5.show();

			}

		}
		return instalado;

	}

	/**
	 * Shows the stored server host from myloc_IP.ok and lets the user replace it; nothing happens
	 * when the file is missing. It returns "" in every case, because the entered value exists only
	 * inside the dialog listener.
	 */
	public String new_cfg_ip() throws IOException
	{

		String fileNIP = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/myloc_IP.ok";
		File fileip = new File(fileNIP);
		String HOST = "";
		if (fileip.exists())
		{
			BufferedReader br3 = new BufferedReader(new FileReader(fileip));
			final String HOS2 = br3.readLine();
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.IpConf);
			alert.setMessage(getString(R.string.EnterIp) + "\n" + HOS2 + "\n\n" + getString(R.string.EnterIp1));
			final EditText input = new EditText(this);

			alert.setView(input);

			alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					String HOST = input.getText().toString();
					int valuehost = HOST.length();
					// Any entry longer than one character overwrites the file. A shorter entry
					// reopens this dialog with an Invalid_Ad toast.
					if (HOST != null && HOST != "" && valuehost > 1)
					{

						File outputFile = new File(fileNIP);
						try
						{
							FileOutputStream osr3 = new FileOutputStream(outputFile);
							DataOutputStream out3 = new DataOutputStream(osr3);
							try
							{
								out3.writeBytes(HOST);
								out3.flush();

							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
						}
						catch (FileNotFoundException e)
						{
							e.printStackTrace();
						}
					}
					else
					{

						try
						{

							new_cfg_ip();
							Toast.makeText(MapaFiles.this, getString(R.string.Invalid_Ad), Toast.LENGTH_SHORT).show();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			});

			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{

				}

			});
			alert.show();

		}

		return HOST;
	}

	// FUNCION NEW CONFIG PORT
	public String new_cfg_port() throws IOException
	{

		// Same pattern as new_cfg_ip, for myloc_PORT.ok, and it always returns "". The entry must
		// be exactly four characters: "8080" is stored, while "80" or "80800" reopen the dialog
		// with Invalid_Port. Digits are not checked here, but envia_socket later parses the port
		// from Config.cfg_port() with parseInt.
		String fileNPORT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/myloc_PORT.ok";
		final File filenport = new File(fileNPORT);
		if (filenport.exists())
		{
			BufferedReader br3 = new BufferedReader(new FileReader(filenport));
			final String PORT2 = br3.readLine();
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.PortConf);
			alert.setMessage(getString(R.string.EnterPort) + "\n" + PORT2 + "\n\n" + getString(R.string.EnterPort1));
			final EditText input = new EditText(this);

			alert.setView(input);

			alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					String PORT = input.getText().toString();
					int valueport = PORT.length();
					if (PORT != null && PORT != "" && valueport == 4)
					{
						File outputFile = new File(fileNPORT);
						try
						{
							FileOutputStream osr3 = new FileOutputStream(outputFile);
							DataOutputStream out3 = new DataOutputStream(osr3);
							try
							{
								out3.writeBytes(PORT);
								out3.flush();
							}
							catch (IOException e)
							{

								e.printStackTrace();
							}
						}
						catch (FileNotFoundException e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						try
						{
							new_cfg_port();
							Toast.makeText(MapaFiles.this, getString(R.string.Invalid_Port), Toast.LENGTH_SHORT)
							.show();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}

			});

			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{

				}

			});
			alert.show();

		}
		return "";

	}

	// NEW EMAIL
	public String new_email() throws IOException
	{

		// Lets the user replace the stored email, and runs only when myloc_EMAIL.ok exists. A
		// valid address (an "@" with a "." after it) overwrites the file and is sent as MYLOCEMAIL
		// with flag 1; an invalid one reopens the dialog. Always returns "".
		String fileNMAIL = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/myloc_EMAIL.ok";
		File filenmail = new File(fileNMAIL);
		final String MAIL2;
		if (filenmail.exists())
		{
			// A final copy of the path, so the anonymous listener can capture it.
			final String fileNMAIL1 = fileNMAIL;
			BufferedReader br3 = new BufferedReader(new FileReader(filenmail));
			MAIL2 = br3.readLine();
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.EmailConf);
			alert.setMessage(getString(R.string.EnterEmail) + "\n" + MAIL2 + "\n\n" + getString(R.string.EnterNewEmail));
			final EditText input = new EditText(this);

			alert.setView(input);

			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					String MAIL = input.getText().toString();
					int positionAT = MAIL.indexOf("@");
					int positionCOM = MAIL.indexOf(".", positionAT);
					if (MAIL != null && MAIL != "" && positionAT != -1 && positionCOM != -1)
					{
						File outputFile = new File(fileNMAIL1);
						try
						{
							FileOutputStream osr3 = new FileOutputStream(outputFile);
							DataOutputStream out3 = new DataOutputStream(osr3);
							try
							{
								out3.writeBytes(MAIL);
								out3.flush();
								String IMEI2 = imei();
								String TextoEmail = "999,999,MYLOCEMAIL," + MAIL + "," + IMEI2 + ",1;";
								envia_socket(TextoEmail);
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
						}
						catch (FileNotFoundException e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						try
						{
							new_email();
							Toast.makeText(MapaFiles.this, getString(R.string.Invalid_Email), Toast.LENGTH_SHORT)
							.show();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}

			});

			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{

				}

			});

			alert.show();

		}
		return "";

	}

	// FUNCION NEW CONFIG FRE
	public String new_cfg_fre() throws IOException
	{

		// Edits the update frequency in myloc_FRE.ok the same way. Any non-empty entry is stored
		// as typed, whether or not it is numeric. It returns the literal "30" every time, because
		// the entry is known only inside the listener.
		String fileNFREQ = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/myloc_FRE.ok";
		final File filenfreq = new File(fileNFREQ);
		String FREQ = "30";
		if (filenfreq.exists())
		{

			BufferedReader br3 = new BufferedReader(new FileReader(filenfreq));
			final String FREQ2 = br3.readLine();
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.FreConf);
			alert.setMessage(getString(R.string.EnterFre) + "\n" + FREQ2 + "\n\n" + getString(R.string.EnterFre1));
			final EditText input = new EditText(this);

			alert.setView(input);
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					String FREQ = input.getText().toString();
					int valuefreq = FREQ.length();
					if (FREQ != null && FREQ != "" && valuefreq >= 1)
					{
						File outputFile = new File(fileNFREQ);

						try

						{
							FileOutputStream osr3 = new FileOutputStream(outputFile);
							DataOutputStream out3 = new DataOutputStream(osr3);
							try

							{
								out3.writeBytes(FREQ);
								out3.flush();
							}
							catch (IOException e)
							{

								e.printStackTrace();
							}
						}
						catch (FileNotFoundException e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						try
						{
							new_cfg_fre();
							Toast.makeText(MapaFiles.this, getString(R.string.Invalid_Freq), Toast.LENGTH_SHORT)
							.show();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}

			});

			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{

				}

			});
			alert.show();

		}
		return FREQ;

	}

	// FUNCION ENVIA SOCKET
	public static void envia_socket(String texto) throws IOException
	{

		// Sends one text command through EnviaSocket to the host from Config.cfg_ip() and the port
		// from Config.cfg_port(), on the calling thread. A non-numeric port makes parseInt throw
		// NumberFormatException. That exception is unchecked, so it passes the callers'
		// IOException handlers.
		int PORTA = Integer.parseInt(Config.cfg_port());
		String IP = Config.cfg_ip();
		EnviaSocket enviaSocket = new EnviaSocket(IP, PORTA);
		enviaSocket.enviar(texto);

	}

	// FUNCION FOLLOW ME
	public void followme() throws IOException
	{

		// Creates a one-off follow-me password with the same twelve-digit range as new_user
		// ("PASSW" + 100000000000..999999999999) and sends it with the IMEI as MYLOCPASS. It then
		// shows the link dialog and the password dialog; the password dialog is created last and
		// opens on top. A failed send is logged, and the dialogs still appear.
		String IMEI = imei();

		Random us = new SecureRandom();
		long passw = 100000000000L + (long) (us.nextDouble() * 900000000000L);
		String passfm = "PASSW" + passw;

		String TextoFM = "999,999,MYLOCPASS," + passfm + "," + IMEI + ";";
		try
		{
			envia_socket(TextoFM);

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setCancelable(true);
		builder1.setTitle(R.string.Follow1);
		TextView textView = new TextView(this);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(R.string.followme_link);
		builder1.setView(textView);
		builder1.setInverseBackgroundForced(true);
		builder1.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		AlertDialog alert1 = builder1.create();
		alert1.show();

		AlertDialog.Builder builder7 = new AlertDialog.Builder(this);
		builder7.setCancelable(true);
		builder7.setTitle(R.string.Follow2);
		builder7.setMessage(getString(R.string.Follow3) + passfm);
		builder7.setInverseBackgroundForced(true);
		builder7.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder7.create();
		alert.show();

	}

	// FUNCION NEW CLUBE
	public void clube() throws IOException
	{
		// Asks for a club code. Any non-empty text is sent with the IMEI as MYLOCCLUBE; an empty
		// entry reopens the dialog with an Invalid_Code toast.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.Clube);
		alert.setMessage(getString(R.string.EnterClube));
		final EditText input = new EditText(this);

		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{

				String CLUBE = input.getText().toString();
				int valueclube = CLUBE.length();
				if (CLUBE != null && CLUBE != "" && valueclube > 0)
				{

					String IMEI = imei();
					String TextoFM = "999,999,MYLOCCLUBE," + CLUBE + "," + IMEI + ";";
					try
					{
						envia_socket(TextoFM);

					}
					catch (IOException e)
					{
						e.printStackTrace();
					}

				}
				else
				{

					try
					{
						clube();
						Toast.makeText(MapaFiles.this, getString(R.string.Invalid_Code), Toast.LENGTH_SHORT).show();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{

			}

		});

		alert.show();

	}

	// -----------------------------------------------------------//
	// CONTACT FUNCTIONS
	// -----------------------------------------------------------//

	@SuppressLint("NewApi")
	public void Open_Contact(View contact)
	{
		// Opens the system contact picker; the chosen contact comes back to onActivityResult under
		// PICK_CONTACT. The View argument is not read, so the menu passes null.
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(contactPickerIntent, PICK_CONTACT);
	}

	protected void onActivityCreated()
	{

	}

	/**
	 * Handles only RESULT_OK results with request code PICK_CONTACT. The first Email row of the
	 * picked contact supplies the address and display name, and the invitation goes out through
	 * SendEmail. Any exception is swallowed; when nothing was read, the No_Email_Selected toast
	 * appears.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case PICK_CONTACT:

					Cursor cursor = null;
					String email = "";
					String name = "";

					try
					{
						Uri result = data.getData();
						// The contact id is the last path segment of the returned URI. For
						// example, a URI ending in "/42" gives "42", which filters the Email rows
						// by CONTACT_ID.
						String id = result.getLastPathSegment();
						cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]
						{ id
						}
						, null);
						int nameId = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
						int emailIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);

						if (cursor.moveToFirst())
						{
							email = cursor.getString(emailIdx);
							name = cursor.getString(nameId);

							SendEmail(email);

						}

					}
					catch (Exception e)
					{

					}
					finally
					{
						if (cursor != null)
						{

							cursor.close();

						}
						// This runs in finally, so a failed query, or a contact with no email
						// rows, still gets the toast. email and name start as "", so the length
						// checks see the empty values.
						if ((email.length() == 0) && (name.length() == 0))
						{

							Toast.makeText(this, getString(R.string.No_Email_Selected), Toast.LENGTH_LONG).show();
						}
					}
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Function to load map. If map is not created it will create it for you
	 * */
	private void setUpMapIfNeeded(LatLng latlon)
	{
		// Do a null check to confirm that we have not already instantiated the
		// map.
		Log.i(CATEGORIA, "Entre setUpMapIfNeeded()");

		// The map is obtained from the layout_map fragment only while map is null. Only on that
		// first success is this activity set as the location source and the current positions
		// fetched through JSONParse. Later calls go straight to the camera move.
		if (map == null)
		{
			Log.i(CATEGORIA, "MAP Null");
			// Try to obtain the map from the SupportMapFragment.
			map = ((SupportMapFragment) getSupportFragmentManager()
			.findFragmentById(R.id.layout_map)).getMap();
			// Check if we were successful in obtaining the map.

			if (map != null)

			{
				Log.i(CATEGORIA, "MAP NOT Null");

				// The Map is verified. It is now safe to manipulate the map.

				map.setLocationSource(this);

				String IMEI = imei();

				String pageactual = path_site + "Android_Actual.php?imei=" + IMEI;
				new JSONParse().execute(pageactual);

			}

		}

		Log.i(CATEGORIA, "CameraFactory");
		try
		{
			// Initialises the Maps API factories such as CameraUpdateFactory and
			// BitmapDescriptorFactory. Without Play Services, the checked exception is rethrown as
			// an unchecked RuntimeException.
			MapsInitializer.initialize(this);
		}
		catch (GooglePlayServicesNotAvailableException e)
		{
			throw new RuntimeException(e);
		}

		Log.i(CATEGORIA, "CameraFactory2");
	    // Places the camera on the given point at zoom 18, bearing 90 and tilt 90. onCreate passes
	    // 0,0 here when no location could be read. This line needs map to be non-null.
	    CameraPosition position = new CameraPosition.Builder().target(latlon).zoom(18).bearing(90).tilt(90).build();
		map.moveCamera(CameraUpdateFactory.newCameraPosition(position));
	}

	// -----------------------------------------------------------//
	// HISTORIAL FUNCTIONS
	// -----------------------------------------------------------//

	public void setUpMap1(LatLng latlon, String Email, String Texto, Integer nroicon, String Nome, String GPS) throws IOException
	{

		// Draws one history point. It switches info windows to history mode and picks a coloured,
		// numbered icon downloaded from the server, or the bundled cel_verd icon for GPRS rows. It
		// then animates the camera to the point at zoom 15. It also replaces the map's info-window
		// click listener, so the last call decides what a click does.
		click_icon_path = true;

		String EmailOwner = Nameemail();
		BitmapDescriptor iconamigo = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
		if (EmailOwner.equals(Email))
		{
			iconamigo = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
		}
		else
		{
			iconamigo = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
		}

		URL url = new URL(path_site + "Imagens/Icons/RedIcons/marker0.png");

		// Texto starts with an 11-character prefix ("GPS *Date: " or "GPRS*Date: "), so indexes 19
		// and 20 are characters 8 and 9 of the server's data value. They must be digits, or
		// parseInt below throws NumberFormatException.
		String diadate = Texto.substring(19, 21);

		if (vertion == 1)
		{
			url = new URL(path_site + "Imagens/Icons/RedIcons/marker" + diadate + ".png");
		}
		Integer dianumero = Integer.parseInt(diadate);

		if (vertion == 1)
		{

			// Colour choice: values 0 to 3 map straight to blue, green, red and yellow, and larger
			// values use value % 4 the same way. For "07" the value is 7, and 7 % 4 = 3, so the
			// URL ends in YellowIcons/marker07.png. For "10", 10 % 4 = 2, which gives
			// RedIcons/marker10.png.
			if (dianumero <= 3)
			{
				// 0(AZUL), 1(VERDE), 2(ROJO), 3(AMARILLO)

				if (dianumero == 0)
				{
					url = new URL(path_site + "Imagens/Icons/BlueIcons/marker" + diadate + ".png");
				}
				if (dianumero == 1)
				{
					url = new URL(path_site + "Imagens/Icons/GreenIcons/marker" + diadate + ".png");
				}
				if (dianumero == 2)
				{
					url = new URL(path_site + "Imagens/Icons/RedIcons/marker" + diadate + ".png");
				}
				if (dianumero == 3)
				{
					url = new URL(path_site + "Imagens/Icons/YellowIcons/marker" + diadate + ".png");
				}

			}
			else
			{

				Integer color = dianumero % 4;

				if (color == 0)
				{
					url = new URL(path_site + "Imagens/Icons/BlueIcons/marker" + diadate + ".png");
				}
				if (color == 1)
				{
					url = new URL(path_site + "Imagens/Icons/GreenIcons/marker" + diadate + ".png");
				}
				if (color == 2)
				{
					url = new URL(path_site + "Imagens/Icons/RedIcons/marker" + diadate + ".png");
				}
				if (color == 3)
				{
					url = new URL(path_site + "Imagens/Icons/YellowIcons/marker" + diadate + ".png");
				}

			}
		}

		// GPRS rows use the bundled icon. Every other row downloads its PNG on the calling thread,
		// which is the main thread when JSONParse1.onPostExecute is the caller.
		if (GPS == "GPRS")
		{

			iconamigo = BitmapDescriptorFactory.fromResource(R.drawable.cel_verd);

		}
		else
		{
			InputStream in = url.openConnection().getInputStream();
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			iconamigo = BitmapDescriptorFactory.fromBitmap(bmp);
		}

		// The snippet has the form Texto + "&&" + name; getInfoContents splits it at the first
		// "&".
		map.addMarker(new MarkerOptions().position(latlon).title(getString(R.string.Title_Marker) + Email)
		.icon(iconamigo)
		.snippet(Texto + "&&" + Nome));

		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
		{

			@Override
			public void onInfoWindowClick(Marker myMarker)
			{
				if (click_icon_my == false)

				{

					String EmailMarker = myMarker.getTitle();
					Integer lenemail = EmailMarker.length();
					// Drops the first nine characters of the title, which matches only a
					// nine-character Title_Marker prefix, and opens that email's history. This
					// happens only while click_icon_my is false.
					String EmailBusca = EmailMarker.substring(9, lenemail);
					Log.i(CATEGORIA, "Click" + myMarker.getTitle());
					Log.i(CATEGORIA, "Long " + lenemail);
					Log.i(CATEGORIA, "EmailBusca" + EmailBusca + "*");

					percursos(EmailBusca);
				}

			}

			private String StringSub(String emailMarker, int i, Integer lenemail)
			{
				return null;
			}

		});

		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		// Custom camera position

		CameraPosition position = new CameraPosition.Builder().target(latlon).zoom(15).bearing(90).tilt(90).build();
		map.animateCamera(CameraUpdateFactory.newCameraPosition(position));

	}

	// -----------------------------------------------------------//
	// ADD TO MAP (FUNCTION)
	// -----------------------------------------------------------//

	public String getContactDisplayNameByEmail(String Email1)
	{

		// Finds a contact by email through the Email filter URI. Returns the first match's display
		// name, or the No_Name string when there is no match; the cursor is closed in finally. The
		// parameter variable is reused to hold the result.
		Log.i(CATEGORIA, "Entre get contact");
		Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI, Uri.encode(Email1));

		ContentResolver contentResolver = getContentResolver();
		Cursor contactLookup = contentResolver.query(uri, new String[]
		{ BaseColumns._ID, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME
		}
		, null, null, null);

		try
		{
			if (contactLookup != null && contactLookup.getCount() > 0)
			{
				contactLookup.moveToNext();
				Email1 = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
			}
			else
			{
				Email1 = getString(R.string.No_Name);
			}
		}
		finally
		{

			if (contactLookup != null)
			{

				contactLookup.close();

			}

		}

		return Email1;
	}

	/**
	 * Returns a Data URI built from the first matching email row's PHOTO_ID. Returns null when
	 * there is no match or the id is 0. The fetch tasks pass a non-null result to getPhoto.
	 */
	private Uri getContactPhotoByEmail(String Email1)
	{
		Uri photoUri = null;
		Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI, Uri.encode(Email1));
		ContentResolver cr = getContentResolver();
		Cursor cur = cr.query(uri, new String[]
		{ ContactsContract.CommonDataKinds.Email._ID, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.PHOTO_ID
		}
		, null, null, null);
		if (cur != null)
		{
			try
			{
				if (cur.getCount() > 0)
				{
					cur.moveToFirst();
					int photoID = cur.getInt(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.PHOTO_ID));
					if (photoID != 0)
					{
						photoUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoID);
					}
				}
			}
			finally
			{
				if (cur != null)
				{
					cur.close();
				}
			}
		}
		return photoUri;
	}

	/**
	 * Variant that opens the contact's photo stream with openContactPhotoInputStream, using the
	 * row's contact id, and decodes it. Returns null when there is no match, no photo id or no
	 * stream.
	 */
	private Bitmap getContactPhotoByEmail2(String Email1)
	{
		Bitmap bitmap = null;
		Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI, Uri.encode(Email1));
		ContentResolver cr = getContentResolver();
		Cursor cur = cr.query(uri, new String[]
		{ ContactsContract.CommonDataKinds.Email._ID, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.PHOTO_ID, ContactsContract.CommonDataKinds.Email.CONTACT_ID
		}
		, null, null, null);
		if (cur != null)
		{
			try
			{
				if (cur.getCount() > 0)
				{
					cur.moveToFirst();
					int photoID = cur.getInt(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.PHOTO_ID));
					if (photoID != 0)
					{
						Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cur.getLong(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID)));
						InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, photoUri);
						if (input != null)
						{
							bitmap = BitmapFactory.decodeStream(input);
						}
					}
				}
			}
			finally
			{
				if (cur != null)
				{
					cur.close();
				}
			}
		}
		return bitmap;
	}

	/**
	 * Draws one friend's marker with the straight-line distance to latlonMy. With vertion 1 on API
	 * level above 10, the marker is a rendered custom layout with the name and an optional photo.
	 * Otherwise a default pin is added and its info window opened at once. The click listener it
	 * installs opens a dialog of actions for that friend.
	 */
	private void setUpMapAmigo(LatLng latlon, LatLng latlonMy, String Email, String Texto, String Nome, Bitmap photoBitmap, String GPS) throws IOException
	{

		click_icon_path = false;

		// Calculo Distancia entre myloc y amigo en metros.

		float[] Dis = new float[1];
		// distanceBetween writes the distance in metres into Dis[0].
		Location.distanceBetween(latlon.latitude, latlon.longitude, latlonMy.latitude, latlonMy.longitude, Dis);
		DecimalFormat decimalFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
		// Rounds to at most two decimals: 1234.5678 m is formatted as "1234.57" and parsed back.
		// Locale.US keeps the dot separator that parseDouble needs.
		double Distancia = Double.parseDouble(decimalFormat.format(Dis[0]));

		// FIN DE CALCULO DE DISTANCIA

		String EmailOwner = Nameemail();
		BitmapDescriptor iconamigo = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);

		if (EmailOwner.equals(Email))
		{

			iconamigo = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
		}
		else
		{

			iconamigo = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
		}

		if (GPS == "GPRS")
		{

			iconamigo = BitmapDescriptorFactory.fromResource(R.drawable.cel_verd);

		}

		int sdk = Build.VERSION.SDK_INT;
		if (vertion == 1 && sdk > 10)
		{

			if (photoBitmap != null)
			{

				Bitmap photoBitmap_med = Bitmap.createScaledBitmap(photoBitmap, (photoBitmap.getWidth() / 3), (photoBitmap.getHeight() / 3), false);
				BitmapDescriptor iconamigo2 = BitmapDescriptorFactory.fromBitmap(photoBitmap_med);

				LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View markerNew = inflater.inflate(R.layout.custom_marker_layout, null);
				TextView nome_pessoa = (TextView) markerNew.findViewById(R.id.nome_pessoa);

				nome_pessoa.setText(Nome);

				if (GPS == "GPRS")
				{
					ImageView IconGPRS = (ImageView) markerNew.findViewById(R.id.Image_marker);
					Bitmap srcBitmapLocal = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.custom_marker_gprs);
					IconGPRS.setImageBitmap(srcBitmapLocal);
				}

				ImageView imgPhoto = (ImageView) markerNew.findViewById(R.id.num_txt);
				// The photo is halved in each dimension for the layout's image view;
				// createDrawableFromView then renders the whole layout into one bitmap.
				imgPhoto.setImageBitmap(Bitmap.createScaledBitmap(photoBitmap, (photoBitmap.getWidth() / 2), (photoBitmap.getHeight() / 2), false));

				// The snippet ends with "$" + distance + "*", for example "…&&Ana$12.5*".
				// getInfoContents uses the trailing "*" to choose the friend layout and reads the
				// text after "$" as the distance.
				map.addMarker(new MarkerOptions().position(latlon).title(getString(R.string.Title_Marker) + Email).icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(markerNew))).snippet(Texto + "&&" + Nome + "$" + Distancia + "*"));

			}
			else
			{

				LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View markerNew = inflater.inflate(R.layout.custom_marker_layout, null);
				TextView nome_pessoa = (TextView) markerNew.findViewById(R.id.nome_pessoa);
				nome_pessoa.setText(Nome);
				ImageView view = (ImageView) markerNew.findViewById(R.id.num_txt);
				map.addMarker(new MarkerOptions().position(latlon).title(getString(R.string.Title_Marker) + Email).icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(markerNew))).snippet(Texto + "&&" + Nome + "$" + Distancia + "*"));
			}

		}
		else
		{
			// In this branch the info window opens right after the marker is added, so with
			// several rows the last friend drawn keeps its window open.
			map.addMarker(new MarkerOptions().position(latlon).title(getString(R.string.Title_Marker) + Email).icon(iconamigo).snippet(Texto + "&&" + Nome + "$" + Distancia + "*")).showInfoWindow();
		}

		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
		{

			@Override
			public void onInfoWindowClick(Marker myMarker)
			{
				// Leo el mail del Icono clickeado
				String EmailMarker = myMarker.getTitle();
				// Get Length String
				Integer lenemail = EmailMarker.length();
				// Busco ":"
				int positionPUNTOS = EmailMarker.indexOf(":");

				// Separo el mail para buscar historico
				String EmailBusca = EmailMarker.substring(positionPUNTOS + 1, lenemail);

				// Before this line, the email used by all the buttons below is taken from the
				// title, after its first ":". The dialog is built on the ThemeDialog style.
				ContextThemeWrapper ctw = new ContextThemeWrapper(MapaFiles.this, R.style.ThemeDialog);
				AlertDialog.Builder itemAmigoDilog = new AlertDialog.Builder(ctw);

				LayoutInflater inflater = getLayoutInflater();

				View v = inflater.inflate(R.layout.layout_info_amigo_noti3, null);

				// separo nome
				String busconome = myMarker.getSnippet();
				int longnome = busconome.length();
				int position = busconome.indexOf("&");
				int positionPes = busconome.lastIndexOf("$");
				// For "…&&Ana$12.5*", indexOf("&") + 2 skips both ampersands and lastIndexOf("$")
				// ends the name, which gives "Ana".
				String MyNameAmigo = myMarker.getSnippet().substring(position + 2, positionPes);

				itemAmigoDilog.setTitle(getString(R.string.Amigo) + MyNameAmigo);

				itemAmigoDilog.setCancelable(true);

				itemAmigoDilog.setView(v);

				itemAmigoDilog.show();

				ImageButton button = (ImageButton) v.findViewById(R.id.DeleteUser);
				button.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{

						String IMEI = imei();
						// Asks the server to remove this friend (MYLOCNDU with the friend's email
						// and the IMEI), then closes the dialog through a simulated back key.
						String TextoNRL = "999,999,MYLOCNDU," + EmailBusca + "," + IMEI + ";";
						try
						{
							Toast.makeText(getApplicationContext(), getString(R.string.Delete_User), Toast.LENGTH_SHORT).show();
							envia_socket(TextoNRL);
							simulateKey(KeyEvent.KEYCODE_BACK);
						}

						catch (IOException e)
						{
							e.printStackTrace();
						}

					}
				});

				ImageButton buttonRequestLoc = (ImageButton) v.findViewById(R.id.RequestLoc);
				buttonRequestLoc.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						String IMEI = imei();
						// MYLOCNRL, with the friend's email, the IMEI and a trailing 0, is sent
						// before the dialog is closed the same way.
						String TextoNRL = "999,999,MYLOCNRL," + EmailBusca + "," + IMEI + ",0;";
						try
						{
							envia_socket(TextoNRL);
							simulateKey(KeyEvent.KEYCODE_BACK);
						}

						catch (IOException e)
						{
							e.printStackTrace();
						}

					}
				});

				ImageButton buttonSendMessage = (ImageButton) v.findViewById(R.id.SendMessage);
				buttonSendMessage.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						simulateKey(KeyEvent.KEYCODE_BACK);

						View Chat_View = getLayoutInflater().inflate(R.layout.layout_chat, null);
						TextView Mssg_To = (TextView) Chat_View.findViewById(R.id.Mssg_To);
						Mssg_To.setText(EmailBusca);
						// Replaces the whole activity content with the chat layout. The map stays
						// hidden until the exit button restarts the activity.
						setContentView(Chat_View);
						final EditText msgEdit = (EditText) findViewById(R.id.msg_edit);
						Button sendBtn = (Button) findViewById(R.id.send_btn);
						sendBtn.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								String IMEI = imei();
								String Msg_Ami = msgEdit.getText().toString();

								msgEdit.setText(null);
								// Message line fields: tag, recipient email, IMEI, the fixed field
								// 99, then the text as typed. The edit box is cleared before the
								// send.
								String TextoMSG = "999,999,MYLOCNMG," + EmailBusca + "," + IMEI + ",99," + Msg_Ami + ";";

								try
								{
									envia_socket(TextoMSG);
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}

							}
						});

						Button exit = (Button) findViewById(R.id.exit);
						exit.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								// Relaunches this activity with its own intent and finishes the
								// current instance, which brings back the map layout.
								startActivity(getIntent());
								finish();
							}

						});
					}

				});

				ImageButton buttonPath = (ImageButton) v.findViewById(R.id.Path);
				buttonPath.setOnClickListener(new View.OnClickListener()

				{

					@Override
					public void onClick(View v)
					{
						percursos(EmailBusca);
					}
				});

				ImageButton buttonOk = (ImageButton) v.findViewById(R.id.Ok);
				buttonOk.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						simulateKey(KeyEvent.KEYCODE_BACK);
					}

				});

				ImageButton buttonZone = (ImageButton) v.findViewById(R.id.Zone);
				buttonZone.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Enters zone mode: it closes the dialog, clears the map and lets
						// onMapClick collect vertices tagged with this friend's email.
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

		// Custom camera position

		CameraPosition position = new CameraPosition.Builder().target(latlon).zoom(15).bearing(90).tilt(90).build();
		map.animateCamera(CameraUpdateFactory.newCameraPosition(position));

	}

	/**
	 * Sends a key press (down and up) through Instrumentation on a new thread, because the
	 * synchronous call waits for the key to be handled and so cannot run on the main thread. Here
	 * it is used with KEYCODE_BACK to close dialogs. Any exception is ignored.
	 */
	public static void simulateKey(final int KeyCode)
	{

		new Thread()
		{
			public void run()
			{
				try
				{
					Instrumentation inst = new Instrumentation();
					inst.sendKeyDownUpSync(KeyCode);
				}
				catch (Exception e)
				{

				}
			}
		}.start();
	}

	/**
	 * Draws one marker for a row of the current-positions list. When vertion is 1, it first
	 * fetches the notification counts, so the rendered badge shows numero_solicitaciones. Clicking
	 * the info window opens a dialog with the counts, the message and location-request web views,
	 * history, sharing and close.
	 */
	private void setUpMap(LatLng latlon, String Email, String Texto, String Nome, Bitmap photoBitmap, String GPS) throws IOException
	{

		click_icon_path = false;

		String EmailOwner = Nameemail();
		BitmapDescriptor iconamigo = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
		if (EmailOwner.equals(Email))
		{
			iconamigo = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
		}
		else
		{
			iconamigo = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
		}

		if (GPS == "GPRS")
		{
			iconamigo = BitmapDescriptorFactory.fromResource(R.drawable.cel_verd);
		}

		// Notifications

		String IMEI_Noti = imei();

		if (vertion == 1)
		{

			String notificaciones = path_site + "Android_Noti_My.php?imei=" + IMEI_Noti;

			try
			{
				// get() blocks this thread until the background fetch returns. That task's
				// doInBackground zeroes all four counters first, so the additions below start from
				// zero on each call. Its onPostExecute runs later and sets the three per-type
				// counters again.
				String Notificaciones_Array = new JSONParse_Noti_My().execute(notificaciones).get();
				JSONArray Notificaciones_Array_JSon = new JSONArray(Notificaciones_Array);

				for (int i = 0; i < Notificaciones_Array_JSon.length(); i++)
				{

					JSONObject Notificaciones_Array_Data = Notificaciones_Array_JSon.getJSONObject(i);

					int tipo_noti = Notificaciones_Array_Data.getInt("tipo");
					int cantidad_noti = Notificaciones_Array_Data.getInt("cantidad");

					// For [{tipo:0,cantidad:2},{tipo:2,cantidad:1}], the loop leaves _loc at 2,
					// _ami at 0, _mess at 1 and the total at 3. Other tipo values are ignored.
					if (tipo_noti == 0)
					{
						numero_solicitaciones_loc = numero_solicitaciones_loc + cantidad_noti;
						numero_solicitaciones = numero_solicitaciones + cantidad_noti;
					}

					if (tipo_noti == 1)
					{
						numero_solicitaciones_ami = numero_solicitaciones_ami + cantidad_noti;
						numero_solicitaciones = numero_solicitaciones + cantidad_noti;
					}
					if (tipo_noti == 2)
					{
						numero_solicitaciones_mess = numero_solicitaciones_mess + cantidad_noti;
						numero_solicitaciones = numero_solicitaciones + cantidad_noti;
					}

				}

			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			catch (ExecutionException e)
			{
				e.printStackTrace();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

		}

		int sdk = Build.VERSION.SDK_INT;
		if (vertion == 1 && sdk > 10)
		{

			if (photoBitmap != null)
			{

				Bitmap photoBitmap_med = Bitmap.createScaledBitmap(photoBitmap, (photoBitmap.getWidth() / 3), (photoBitmap.getHeight() / 3), false);
				BitmapDescriptor iconamigo2 = BitmapDescriptorFactory.fromBitmap(photoBitmap_med);

				LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View markerNew = inflater.inflate(R.layout.custom_marker_layout, null);
				TextView nome_pessoa = (TextView) markerNew.findViewById(R.id.nome_pessoa);

				nome_pessoa.setText(Nome);

				// The badge icon and number appear only when the total is above zero.
				if (numero_solicitaciones > 0)
				{

					ImageView Icononotif = (ImageView) markerNew.findViewById(R.id.icono_notificaciones);
					Bitmap srcBitmapLocal2 = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.icono_notificaciones);
					Icononotif.setImageBitmap(srcBitmapLocal2);
					TextView num_solicitaciones = (TextView) markerNew.findViewById(R.id.solicitaciones);
					num_solicitaciones.setText(String.valueOf(numero_solicitaciones));

				}

				if (GPS == "GPRS")
				{
					ImageView IconGPRS = (ImageView) markerNew.findViewById(R.id.Image_marker);
					Bitmap srcBitmapLocal = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.custom_marker_gprs);
					IconGPRS.setImageBitmap(srcBitmapLocal);
				}

				ImageView imgPhoto = (ImageView) markerNew.findViewById(R.id.num_txt);
				imgPhoto.setImageBitmap(Bitmap.createScaledBitmap(photoBitmap, (photoBitmap.getWidth() / 2), (photoBitmap.getHeight() / 2), false));

				map.addMarker(new MarkerOptions().position(latlon).title(getString(R.string.Title_Marker) + Email).icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(markerNew))).snippet(Texto + "&&" + Nome));

			}
			else
			{

				LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View markerNew = inflater.inflate(R.layout.custom_marker_layout, null);
				TextView nome_pessoa = (TextView) markerNew.findViewById(R.id.nome_pessoa);
				nome_pessoa.setText(Nome);
				ImageView view = (ImageView) markerNew.findViewById(R.id.num_txt);
				map.addMarker(new MarkerOptions().position(latlon).title(getString(R.string.Title_Marker) + Email).icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(markerNew))).snippet(Texto + "&&" + Nome));
			}

		}
		else
		{

			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View markerNew = inflater.inflate(R.layout.custom_marker_layout, null);

			if (GPS == "GPRS")
			{
				ImageView IconGPRS = (ImageView) markerNew.findViewById(R.id.Image_marker);
				Bitmap srcBitmapLocal = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.cel_verdok1);
				IconGPRS.setImageBitmap(srcBitmapLocal);
			}
			else
			{

				ImageView IconGPRS = (ImageView) markerNew.findViewById(R.id.Image_marker);
				Bitmap srcBitmapLocal = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.custom_markersf);
				IconGPRS.setImageBitmap(srcBitmapLocal);
			}

			TextView nome_pessoa = (TextView) markerNew.findViewById(R.id.nome_pessoa);

			nome_pessoa.setText(Nome);

			if (numero_solicitaciones > 0)
			{

				ImageView Icononotif = (ImageView) markerNew.findViewById(R.id.icono_notificaciones);
				Bitmap srcBitmapLocal2 = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.icono_notificaciones);
				Icononotif.setImageBitmap(srcBitmapLocal2);
				TextView num_solicitaciones = (TextView) markerNew.findViewById(R.id.solicitaciones);
				num_solicitaciones.setText(String.valueOf(numero_solicitaciones));

			}

			// On API level 10 and below, the default or cel_verd pin set earlier is kept and the
			// rendered layout is not used.
			if (sdk > 10)
			{
				iconamigo = BitmapDescriptorFactory.fromBitmap(createDrawableFromView(markerNew));
			}

			Marker myMarker = map.addMarker(new MarkerOptions().position(latlon).title(getString(R.string.Title_Marker) + Email).icon(iconamigo).snippet(Texto + "&&" + Nome));

			// The info window is opened right away; the map shows only one at a time, so the last
			// marker added keeps it.
			myMarker.showInfoWindow();

		}

		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
		{

			@Override
			public void onInfoWindowClick(Marker myMarker)
			{
				// Leo el mail del Icono clickeado
				String EmailMarker = myMarker.getTitle();
				// Get Length String
				Integer lenemail = EmailMarker.length();
				// Busco ":"
				int positionPUNTOS = EmailMarker.indexOf(":");

				// Separo el mail para buscar historico
				String EmailBusca = EmailMarker.substring(positionPUNTOS + 1, lenemail);

				// Separo el nombre

				String busconome = myMarker.getSnippet();
				int longnome = busconome.length();
				int position = busconome.indexOf("&");

				// This snippet has no "$" part, so the name runs from two characters after the
				// first "&" to the end: "…&&Ana" gives "Ana".
				String nameMy = myMarker.getSnippet().substring(position + 2, longnome);

				LayoutInflater inflater = getLayoutInflater();

				View v = inflater.inflate(R.layout.layout_info_my_noti3, null);

				final ContextThemeWrapper ctw = new ContextThemeWrapper(MapaFiles.this, R.style.ThemeDialog);
				new ContextThemeWrapper(MapaFiles.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
				AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
				builder.setView(v);

				builder.setTitle(nameMy);

				Button notificationsButton = (Button) v.findViewById(R.id.notifications);
				// Each button's label is its current count.
				notificationsButton.setText(String.valueOf(numero_solicitaciones_ami));
				notificationsButton.setOnClickListener(new View.OnClickListener()
				{

					@SuppressLint("NewApi")
					public void onClick(View v)
					{
						Log.e(CATEGORIA, "Friend Req");
						dialog_Friend_reques();

					}

					private void dialog_Friend_reques()
					{
						String IMEI = imei();
						String Listaamigos = path_site + "consultar_solic_amizade.php?imei=" + IMEI;
						// Fetches the pending friend requests; BuscaSolicitaciondeAmizade lists
						// them in a multi-choice dialog.
						new BuscaSolicitaciondeAmizade().execute(Listaamigos);

					}

				});

				Button RequestLocMyButton = (Button) v.findViewById(R.id.RequestLocMy);

				RequestLocMyButton.setText(String.valueOf(numero_solicitaciones_loc));
				RequestLocMyButton.setOnClickListener(new View.OnClickListener()
				{

					@SuppressLint("NewApi")
					public void onClick(View v)
					{
						Log.e(CATEGORIA, "Loc Request");
						final Dialog webViewDialog1 = new Dialog(ctw);

						webViewDialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
						webViewDialog1.setContentView(R.layout.webview_locreq_my2);
						webViewDialog1.setCancelable(true);

						ImageButton btClose = (ImageButton) webViewDialog1.findViewById(R.id.close);
						btClose.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{

								webViewDialog1.dismiss();

							}
						});

						Button clear_locreq_my = (Button) webViewDialog1.findViewById(R.id.ok);
						clear_locreq_my.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								Toast.makeText(getBaseContext(), getString(R.string.update), Toast.LENGTH_LONG).show();
								String IMEI = imei();
								// Sends MYLOCCLEAR with field 0. It then zeroes all four counters
								// locally and reloads the current positions, so the redrawn marker
								// has no badge.
								String TextoFM = "999,999,MYLOCCLEAR," + IMEI + ",0,;";
								try
								{
									envia_socket(TextoFM);
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
								webViewDialog1.dismiss();
								numero_solicitaciones_loc = 0;
								numero_solicitaciones_ami = 0;
								numero_solicitaciones_mess = 0;
								numero_solicitaciones = 0;
								Toast.makeText(getApplicationContext(), getString(R.string.onMapLongClick), Toast.LENGTH_SHORT).show();
								String pageactual = path_site + "Android_Actual.php?imei=" + IMEI;
								new JSONParse().execute(pageactual);
								simulateKey(KeyEvent.KEYCODE_BACK);
							}
						});

						WebView webView = (WebView) webViewDialog1.findViewById(R.id.webViewLocReq);
						webView.setScrollbarFadingEnabled(false);
						webView.setHorizontalScrollBarEnabled(false);
						// The cache is cleared before loading, so the page is fetched again each
						// time the dialog opens.
						webView.getSettings().setJavaScriptEnabled(false);
						webView.getSettings().setUserAgentString("AndroidWebViewLocReq");
						webView.clearCache(true);
						String imei = imei();
						webView.loadUrl("http://www.geo-app.example/app/consultar_locreq_android.php?imei=" + imei);
						webViewDialog1.show();

					}
				});

				Button SendMessageMyButton = (Button) v.findViewById(R.id.SendMessageMy);
				SendMessageMyButton.setText(String.valueOf(numero_solicitaciones_mess));
				SendMessageMyButton.setOnClickListener(new View.OnClickListener()
				{

					@SuppressLint("NewApi")
					public void onClick(View v)
					{
						Log.e(CATEGORIA, "Message Clicked");

						final Dialog webViewDialog = new Dialog(ctw);

						webViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						webViewDialog.setContentView(R.layout.webview_mess_my2);
						webViewDialog.setCancelable(true);

						ImageButton btClose = (ImageButton) webViewDialog.findViewById(R.id.close);
						btClose.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{

								webViewDialog.dismiss();

							}
						});

						Button clear_mess_my = (Button) webViewDialog.findViewById(R.id.clear_mess_my);
						clear_mess_my.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								Toast.makeText(getBaseContext(), getString(R.string.update), Toast.LENGTH_LONG).show();
								String IMEI = imei();
								// Same clear command, with field 2. Unlike the location-request
								// clear, this one leaves the counters and markers unchanged.
								String TextoFM = "999,999,MYLOCCLEAR," + IMEI + ",2,;";
								try
								{
									envia_socket(TextoFM);
								}
								catch (IOException e)
								{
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
						webView.loadUrl("http://www.geo-app.example/app/consultar_mess_android.php?imei=" + imei);
						webViewDialog.show();

					}
				});

				Button button = (Button) v.findViewById(R.id.Ok);

				AlertDialog alert = builder.create();
				// The dialog is shown before the Path, Share and Close buttons get their
				// listeners; they still work, because v is the view inside this dialog.
				alert.show();

				ImageButton PathButton = (ImageButton) v.findViewById(R.id.Path);
				PathButton.setOnClickListener(new View.OnClickListener()

				{

					@Override
					public void onClick(View v)
					{
						String ImeiBusca = imei();
						percursosMy(ImeiBusca);
					}
				});

				/** Share a follow-me link **/

				ImageButton Sharebutton = (ImageButton) v.findViewById(R.id.Share);
				Sharebutton.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// follow me start

						String IMEI = imei();
						Random us = new SecureRandom();
						// Same twelve-digit password as followme. It is sent as MYLOCPASS and then
						// appended to a share link offered through the system share chooser.
						long passw = 100000000000L + (long) (us.nextDouble() * 900000000000L);
						String passfm = "PASSW" + passw;

						String TextoFM = "999,999,MYLOCPASS," + passfm + "," + IMEI + ";";
						try
						{
							envia_socket(TextoFM);

						}
						catch (IOException e)
						{
							e.printStackTrace();
						}

						// follow me fin

						Intent sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						sendIntent.putExtra(Intent.EXTRA_TEXT, MapaFiles.this.getText(R.string.text_share) + "  http://www.geo-app.example/app/share.php?share=" + passfm);

						sendIntent.putExtra(Intent.EXTRA_SUBJECT, MapaFiles.this.getText(R.string.subject_share));
						sendIntent.setType("text/plain");
						startActivity(Intent.createChooser(sendIntent, MapaFiles.this.getResources().getText(R.string.send_to)));
					}

				});

				ImageButton Close_My = (ImageButton) v.findViewById(R.id.Close_My);
				Close_My.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						simulateKey(KeyEvent.KEYCODE_BACK);
					}

				});

			}

		});

		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		// Custom camera position
		CameraPosition position = new CameraPosition.Builder().target(latlon).zoom(15).bearing(90).tilt(90).build();
		map.animateCamera(CameraUpdateFactory.newCameraPosition(position));

	}

	// Convert View to Bitmap
	@SuppressLint("NewApi")
	public static Bitmap createDrawableFromView(View view)

	{

		// Renders a view that is attached to no window. It measures the view with no constraints,
		// lays it out at the measured size, draws it into a new ARGB_8888 bitmap of that size and
		// returns the bitmap for use as a marker icon.
		view.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);

		view.draw(canvas);

		return bitmap;

	}

	private BitmapDescriptor setImageURI(Uri contact_Photo)
	{
		return null;
	}

	// -----------------------------------------------------------//
	// PERCURSOS
	// -----------------------------------------------------------//
	public void percursos(String Email)
	{

		// Switches to an email's history. It turns off the my-location layer, clears all markers
		// and fetches Percursos.php (vertion 1) or Percursos20.php for that email; JSONParse1 then
		// draws each point with setUpMap1.
		map.setMyLocationEnabled(false);
		Toast.makeText(getBaseContext(), getString(R.string.Historico), Toast.LENGTH_LONG).show();
		map.clear();

		String percursos = path_site + "Percursos20.php?email=" + Email;
		if (vertion == 1)
		{
			percursos = path_site + "Percursos.php?email=" + Email;
		}
		new JSONParse1().execute(percursos);

	}

	/**
	 * Same as percursos, but keyed by this device's IMEI, for the user's own history.
	 */
	public void percursosMy(String Imei)
	{

		map.setMyLocationEnabled(false);
		Toast.makeText(getBaseContext(), getString(R.string.Historico), Toast.LENGTH_LONG).show();
		map.clear();
		String percursos = path_site + "PercursosMy20.php?imei=" + Imei;
		if (vertion == 1)
		{
			percursos = path_site + "PercursosMy.php?imei=" + Imei;
		}
		new JSONParse1().execute(percursos);

	}

	// JSONParse
	private class JSONParse extends AsyncTask<String, String, String>
	{
		/**
		 * Fetches the current-positions list and redraws the map with one setUpMap marker per row,
		 * under a progress dialog.
		 */
		private ProgressDialog pDialog;
		private ProgressDialog pDialog1;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(MapaFiles.this);
			pDialog.setMessage(getString(R.string.Busca_Amigos));
			pDialog.setTitle(getString(R.string.Busca_Amigos2));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);

			pDialog.show();

		}

		@Override
		protected String doInBackground(String... params)
		{
			JSONParser jParser = new JSONParser();
			String pagina = params[0];

			// Getting JSON from URL
			String json = jParser.getJSONFromUrl(pagina);
			return json;
		}

		@SuppressWarnings("unused")
		@Override
		protected void onPostExecute(String json)
		{

			try
			{
				// onPostExecute runs on the main thread, so the screen pauses for one second
				// before the progress dialog is dismissed.
				Thread.sleep(1000);
			}
			catch (InterruptedException e1)
			{
				e1.printStackTrace();
			}
			pDialog.dismiss();

			if (json == "NoInternet")
			{
				Toast.makeText(MapaFiles.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
				try
				{
					Alert_Dialog_Internet();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				try
				{
					JSONArray jArray = new JSONArray(json);
					// The map is cleared only after the text parsed as a JSON array, so a parse
					// failure leaves the old markers in place.
					map.clear();

					for (int i = 0; i < jArray.length(); i++)
					{
						JSONObject json_data = jArray.getJSONObject(i);

						double Lat_Actual = json_data.getDouble("latitude");
						double Lng_Actual = json_data.getDouble("longitude");
						String Data_Actual = json_data.getString("data");
						String Hora_Actual = json_data.getString("hora");
						String Email_Actual = json_data.getString("E_conv");
						String Nome = getContactDisplayNameByEmail(Email_Actual);

						Uri foto_Uri = getContactPhotoByEmail(Email_Actual);

						Bitmap photoBitmap = null;
						if (foto_Uri != null)
						{

							photoBitmap = getPhoto(foto_Uri);

						}

						double Lat_Net_Actual = json_data.getDouble("lat_net");
						double Lng_Net_Actual = json_data.getDouble("lon_net");

						// A row with latitude 0 is drawn at lat_net/lon_net with the "GPRS*"
						// prefix and the GPRS icon. Any other latitude uses latitude/longitude
						// with "GPS *". Both prefixes are 11 characters long, which setUpMap1
						// relies on.
						if (Lat_Actual != 0)
						{
							String Texto = "GPS *Date: " + Data_Actual + " Time: " + Hora_Actual;
							LatLng latlngActual = new LatLng(Lat_Actual, Lng_Actual);
							setUpMap(latlngActual, Email_Actual, Texto, Nome, photoBitmap, "GPS");

						}
						else
						{
							String Texto = "GPRS*Date: " + Data_Actual + " Time: " + Hora_Actual;
							LatLng latlngActual = new LatLng(Lat_Net_Actual, Lng_Net_Actual);
							setUpMap(latlngActual, Email_Actual, Texto, Nome, photoBitmap, "GPRS");
						}

					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

			}
		}

	}

	// JSON PARSE 1
	public class JSONParse1 extends AsyncTask<String, String, String>
	{
		/**
		 * Fetches a history list for percursos or percursosMy and draws each point with setUpMap1,
		 * passing the row index. The per-row choice between GPS and network coordinates is the
		 * same as in JSONParse.
		 */
		private ProgressDialog pDialog;
		private ProgressDialog pDialog1;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(MapaFiles.this);
			pDialog.setMessage(getString(R.string.Busca_Amigos));
			pDialog.setTitle(getString(R.string.Busca_Amigos2));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);

			pDialog.show();

		}

		@Override
		protected String doInBackground(String... params)
		{
			JSONParser jParser = new JSONParser();
			String pagina = params[0];

			// Getting JSON from URL
			String json = jParser.getJSONFromUrl(pagina);
			return json;
		}

		@SuppressWarnings("unused")
		@Override
		protected void onPostExecute(String json)
		{

			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e1)
			{
				e1.printStackTrace();
			}

			pDialog.dismiss();

			if (json == "NoInternet")
			{
				Toast.makeText(MapaFiles.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
				try
				{
					Alert_Dialog_Internet();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				try
				{
					JSONArray jArray = new JSONArray(json);
					map.clear();

					for (int i = 0; i < jArray.length(); i++)
					{
						JSONObject json_data = jArray.getJSONObject(i);

						double Lat_Actual = json_data.getDouble("latitude");
						double Lng_Actual = json_data.getDouble("longitude");
						String Data_Actual = json_data.getString("data");
						String Hora_Actual = json_data.getString("hora");
						String Email_Actual = json_data.getString("E_conv");

						double Lat_Net_Actual = json_data.getDouble("lat_net");
						double Lng_Net_Actual = json_data.getDouble("lon_net");

						String Nome = getContactDisplayNameByEmail(Email_Actual);

						if (Lat_Actual != 0)
						{
							String Texto = "GPS *Date: " + Data_Actual + " Time: " + Hora_Actual;
							LatLng latlngActual = new LatLng(Lat_Actual, Lng_Actual);
							setUpMap1(latlngActual, Email_Actual, Texto, i, Nome, "GPS");

						}
						else
						{
							String Texto = "GPRS*Date: " + Data_Actual + " Time: " + Hora_Actual;
							LatLng latlngActual = new LatLng(Lat_Net_Actual, Lng_Net_Actual);
							setUpMap1(latlngActual, Email_Actual, Texto, i, Nome, "GPRS");
						}

					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

			}
		}

	}

	// Friend's List

	// JSON PARSE 2

	private class JSONParse2 extends AsyncTask<String, String, String>
	{
		/**
		 * Fetches the friends list. Besides the friend's coordinates, each row carries my_lat and
		 * my_lon, which setUpMapAmigo uses as the other end of the distance.
		 */
		private ProgressDialog pDialog;
		private ProgressDialog pDialog1;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(MapaFiles.this);
			pDialog.setMessage(getString(R.string.Busca_Amigos));
			pDialog.setTitle(getString(R.string.Busca_Amigos2));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);

			pDialog.show();

		}

		@Override
		protected String doInBackground(String... params)
		{
			JSONParser jParser = new JSONParser();
			String pagina = params[0];

			// Getting JSON from URL
			String json = jParser.getJSONFromUrl(pagina);
			return json;
		}

		@SuppressWarnings("unused")
		@Override
		protected void onPostExecute(String json)
		{
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e1)
			{
				e1.printStackTrace();
			}
			pDialog.dismiss();

			if (json == "NoInternet")
			{
				Toast.makeText(MapaFiles.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
				try
				{
					Alert_Dialog_Internet();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			else

			{

				try
				{
					JSONArray jArray = new JSONArray(json);
					map.clear();

					for (int i = 0; i < jArray.length(); i++)
					{
						JSONObject json_data = jArray.getJSONObject(i);

						double Lat_Actual = json_data.getDouble("latitude");
						double Lng_Actual = json_data.getDouble("longitude");
						String Data_Actual = json_data.getString("data");
						String Hora_Actual = json_data.getString("hora");
						String Email_Actual = json_data.getString("E_conv");
						String Nome = getContactDisplayNameByEmail(Email_Actual);
						Uri foto_Uri = getContactPhotoByEmail(Email_Actual);

						Bitmap photoBitmap = null;
						if (foto_Uri != null)
						{

							photoBitmap = getPhoto(foto_Uri);

						}

						// ***********Agrego mis Datos

						double Lat_Net_Actual = json_data.getDouble("lat_net");
						double Lng_Net_Actual = json_data.getDouble("lon_net");

						// A row without my_lat or my_lon throws JSONException, which ends the loop
						// and keeps the markers already drawn.
						double Lat_My_Actual = json_data.getDouble("my_lat");
						double Lng_My_Actual = json_data.getDouble("my_lon");

						LatLng latlngMy = new LatLng(Lat_My_Actual, Lng_My_Actual); // "My" Datos

						if (Lat_Actual != 0)
						{
							String Texto = "GPS *Date: " + Data_Actual + " Time: " + Hora_Actual;
							LatLng latlngActual = new LatLng(Lat_Actual, Lng_Actual);

							// ****************Agrego LatLngMy

							setUpMapAmigo(latlngActual, latlngMy, Email_Actual, Texto, Nome, photoBitmap, "GPS");

						}
						else
						{
							String Texto = "GPRS*Date: " + Data_Actual + " Time: " + Hora_Actual;
							LatLng latlngActual = new LatLng(Lat_Net_Actual, Lng_Net_Actual);

							// AGREGO LatLngMy

							setUpMapAmigo(latlngActual, latlngMy, Email_Actual, Texto, Nome, photoBitmap, "GPRS");
						}

					}

				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{

					e.printStackTrace();
				}

			}
		}
	}

	// Remote Notifications

	// JSON PARSE Noti My

	private class JSONParse_Noti_My extends AsyncTask<String, String, String>
	{
		/**
		 * Fetches the notification counts without a progress dialog. setUpMap starts it and waits
		 * on get().
		 */
		private ProgressDialog pDialog;
		private ProgressDialog pDialog1;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params)
		{

			// Zeroed on the background thread before the fetch; setUpMap relies on this reset
			// before it adds the counts.
			numero_solicitaciones_loc = 0;
			numero_solicitaciones_ami = 0;
			numero_solicitaciones_mess = 0;
			numero_solicitaciones = 0;

			JSONParser_Noti_My jParser2 = new JSONParser_Noti_My();
			String pagina = params[0];

			// Getting JSON from URL
			String json = jParser2.getJSONFromUrl(pagina);
			return json;
		}

		@SuppressWarnings("unused")
		@Override
		protected void onPostExecute(String json)
		{

			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e1)
			{
				e1.printStackTrace();
			}

			if (json == "NoInternet")
			{
				Toast.makeText(MapaFiles.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
				try
				{
					Alert_Dialog_Internet();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				try
				{
					JSONArray jArray = new JSONArray(json);

					for (int i = 0; i < jArray.length(); i++)
					{

						JSONObject json_data = jArray.getJSONObject(i);

						int tipo_noti = json_data.getInt("tipo");
						int cantidad_noti = json_data.getInt("cantidad");

						if (tipo_noti == 0)
						{
							// Assigns rather than adds. After onPostExecute, each per-type counter
							// holds the last row of its type, while numero_solicitaciones keeps
							// the sum built by setUpMap.
							numero_solicitaciones_loc = cantidad_noti;
						}

						if (tipo_noti == 1)
						{
							numero_solicitaciones_ami = cantidad_noti;
						}
						if (tipo_noti == 2)
						{
							numero_solicitaciones_mess = cantidad_noti;
						}

					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
		}

	}

	// JSON PARSE Solicitacion de Amizade

	private class BuscaSolicitaciondeAmizade extends AsyncTask<String, String, String>
	{
		/**
		 * Fetches the pending friend requests and lists them as "date**Email:address" in a
		 * multi-choice dialog. Confirming sends the IMEIs and ids of the checked requesters as
		 * MYLOCFRI.
		 */
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params)
		{

			JSONParser_Solic_Amizade jParser = new JSONParser_Solic_Amizade();

			String pagina = params[0];

			// Getting JSON from URL
			String json = jParser.getJSONFromUrl(pagina);
			return json;

		}

		@Override
		protected void onPostExecute(String json)
		{

			if (json == "NoInternet")
			{
				Toast.makeText(MapaFiles.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
				try
				{
					Alert_Dialog_Internet();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			else
			{

				/** criando lista de string */

				final List<String> lista_amizades = new ArrayList<String>();
				// Parallel lists: index i in all three comes from the same row, so a checked item
				// index reads its id and IMEI at the same position.
				final List<String> id_amizades = new ArrayList<String>();
				final List<String> imei_amizades = new ArrayList<String>();

				try
				{

					JSONArray jArray = new JSONArray(json);

					// The map is cleared here and this task draws nothing back; markers return on
					// the next positions fetch.
					map.clear();

					for (int i = 0; i < jArray.length(); i++)
					{

						JSONObject json_data = jArray.getJSONObject(i);

						Fecha_solicitacion = json_data.getString("fecha");
						Email_solicitante = json_data.getString("email");
						Imei_solicitante = json_data.getString("de_imei");
						Id_solicitante = json_data.getString("recebedor");

						Log.e(CATEGORIA, "Fecha_solicitacion:" + Fecha_solicitacion + " Email_solicitante:" + Email_solicitante);

						lista_amizades.add(Fecha_solicitacion + "**Email:" + Email_solicitante);
						id_amizades.add(Id_solicitante);
						imei_amizades.add(Imei_solicitante);

					}

				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

				ContextThemeWrapper ctw = new ContextThemeWrapper(MapaFiles.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
				// The items appear in row order. A failed parse leaves the lists empty, and the
				// dialog still opens with no items.
				final CharSequence[] items = lista_amizades.toArray(new CharSequence[lista_amizades.size()]);
				final ArrayList seletedItems = new ArrayList();

				AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

				builder.setTitle(R.string.accepted);

				builder.setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked)
					{
						if (isChecked)
						{

							seletedItems.add(indexSelected);

						}
						else
						{
							if (seletedItems.contains(indexSelected))
							{
								// Integer.valueOf makes remove take the object, not an index:
								// unchecking item 2 removes the value 2, not the third list
								// element.
								seletedItems.remove(Integer.valueOf(indexSelected));
							}
						}
					}

				});

				builder.setPositiveButton(R.string.confirmar, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int id)
					{

						int quantidade_amizades_aprovadas = seletedItems.size();

						Log.e(CATEGORIA, "Seleccionado:" + String.valueOf(seletedItems) + "Son:" + quantidade_amizades_aprovadas);

						String MYLOC_Imei_solicitante = "";
						String MYLOC_Id_solicitante = "";

						for (int i = 0; i < quantidade_amizades_aprovadas; i++)
						{
							Log.e(CATEGORIA, "lista_amizades:" + lista_amizades.get((Integer) seletedItems.get(i)) + "id_amizades:" + id_amizades.get((Integer) seletedItems.get(i)) + "imei_amizades:" + imei_amizades.get((Integer) seletedItems.get(i)));
							// Each chosen value is put in front of the string, followed by "*".
							// Choosing items 0 and 2 with IMEIs A, B and C gives "A*" and then
							// "C*A*", so the order is reversed and a trailing "*" remains. The ids
							// are joined the same way.
							MYLOC_Imei_solicitante = imei_amizades.get((Integer) seletedItems.get(i)) + "*" + MYLOC_Imei_solicitante;
							MYLOC_Id_solicitante = id_amizades.get((Integer) seletedItems.get(i)) + "*" + MYLOC_Id_solicitante;

						}

						Log.e(CATEGORIA, "MyLoc IMEIS:" + MYLOC_Imei_solicitante + " MyLoc Ids::" + MYLOC_Id_solicitante);

						String IMEI = imei();

						String TextoFRI = "999,999,MYLOCFRI," + IMEI + "," + MYLOC_Imei_solicitante + "," + MYLOC_Id_solicitante + ";";
						Log.e(CATEGORIA, "MyLoc:" + TextoFRI);
						try
						{
							Toast.makeText(getApplicationContext(), getString(R.string.Delete_User), Toast.LENGTH_SHORT).show();
							envia_socket(TextoFRI);
							simulateKey(KeyEvent.KEYCODE_BACK);

						}

						catch (IOException e)
						{
							e.printStackTrace();
						}

					}

				});

				builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{

					}

				});

				builder.create().show();

			}

		}

	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
	}

	/**
	 * Builds an invitation email from string resources with the recipient inserted. It opens the
	 * system chooser for an email app, with a fixed CC address, then sends MYLOCFYF with the
	 * recipient and the IMEI. The server line goes out right after the chooser starts, whether or
	 * not the user sends the email.
	 */
	protected void SendEmail(String textTo)
	{

		String textMessage = getString(R.string.Email) + getString(R.string.Email1) + getString(R.string.Email11) + getString(R.string.Email2) + textTo + getString(R.string.Email3);
		String textSubject = getString(R.string.MyLoc_Invitation);

		String to = textTo;
		String subject = textSubject;
		String message = textMessage;
		String cc = "contact@geo-app.example";

		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_EMAIL, new String[]
		{ to
		}
		);
		email.putExtra(Intent.EXTRA_CC, new String[]
		{ cc
		}
		);

		email.putExtra(Intent.EXTRA_SUBJECT, subject);
		email.putExtra(Intent.EXTRA_TEXT, message);
		email.setType("message/rfc822");
		startActivity(Intent.createChooser(email, getString(R.string.Email_App)));

		/** Envia Email Enviado al FYF **/
		String IMEIFYF = imei();
		String TextFYF = "999,999,MYLOCFYF," + to + "," + IMEIFYF + ";";
		try
		{
			envia_socket(TextFYF);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Adds a trace marker with the Last_Pos title and the given text. getInfoContents treats that
	 * title like ZONE and hands the marker to poligono instead of building a window.
	 */
	protected void marcadores(GoogleMap map, LatLng latLng, String Texto)
	{

		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(latLng);
		markerOptions.title(getString(R.string.Last_Pos)).snippet(Texto);
		markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.trace));
		map.addMarker(markerOptions);
	}

	/**
	 * Builds the screen in this order: layout, thread policy, location updates, map setup at the
	 * last known point, Start/Stop buttons restored from preferences, configuration reads, the
	 * email prompt on a first run, GCM registration, the version report, and finally the
	 * info-window adapter and map click listeners. The map must exist after setUpMapIfNeeded,
	 * because the later steps call it directly.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_servico_mapa);

		arrayPoints = new ArrayList<LatLng>();

		if (!HaveShownPrefs && (saveinstant != 1))
		{

			Log.e(CATEGORIA, "En Create THEN saveinstant" + saveinstant);

		}
		else
		{

			Log.e(CATEGORIA, "En Create ELSE saveinstant" + saveinstant);
		}

		if (Build.VERSION.SDK_INT > 9)
		{
			// permitAll turns off StrictMode's thread checks. The icon downloads in setUpMap1 and
			// the other blocking calls made from the UI thread would otherwise trip them.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		locationManager = (LocationManager) getSystemService(this.LOCATION_SERVICE);
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, this);

		GPSAdmin gps = new GPSAdmin(this);

		double latitude = 0;
		double longitude = 0;
		double longitudeNET = 0;
		double latitudeNET;
		double altitude;

		// GPSAdmin's two checks are separate. A missing GPS shows the settings prompt, but
		// coordinates are still read whenever canGetLocation is true; otherwise latitude and
		// longitude stay 0.
		if (!gps.TenhoGps())
		{

			try
			{
				Alert_Dialog_GPS();
			}
			catch (IOException e2)
			{
				e2.printStackTrace();
			}

		}

		if (gps.canGetLocation())
		{

			boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, 0, this);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, 0, this);

			latitude = gps.getLatitudeGPS();
			altitude = gps.getAltitudeGPS();
			longitude = gps.getLongitudeGPS();
			latitudeNET = gps.getLatitudeNET();
			longitudeNET = gps.getLongitudeNET();

		}

		// A local LatLng passed to setUpMapIfNeeded; the latlon field is left unchanged.
		LatLng latlon = new LatLng(latitude, longitude);

		setUpMapIfNeeded(latlon);

		/** Servicio de atualización **/

		final Intent it = new Intent("SERVICE_1");

		// *********** Button Start and Stop

		final Button bParars = (Button) findViewById(R.id.btPararS);
		final Button bIniciars = (Button) findViewById(R.id.btIniciarS);

		SharedPreferences pref2 = getSharedPreferences("myapp", 0);
		// onPause writes "Boton_Iniciar", as "1" when tracking was started, so the buttons come
		// back in the same state after a restart.
		String botonIniciar = pref2.getString("Boton_Iniciar", null);

		if ("1".equals(botonIniciar))
		{
			isIniciarPressed = true;
			bParars.setBackgroundColor(Color.WHITE);
			bIniciars.setBackgroundColor(Color.GREEN);
			bIniciars.setText(R.string.Start1);
			bParars.setText(R.string.Stop);
		}
		else
		{
			isIniciarPressed = false;
			bParars.setBackgroundColor(Color.RED);
			bIniciars.setBackgroundColor(Color.WHITE);
			bParars.setText(R.string.Stop1);
			bIniciars.setText(R.string.Start);
		}

		// ********* Button Start and Stop

		// Button Iniciar ( START) Services
		bIniciars.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v1)
			{

				bParars.setBackgroundColor(Color.WHITE);
				bIniciars.setBackgroundColor(Color.GREEN);
				bIniciars.setText(R.string.Start1);
				bParars.setText(R.string.Stop);
				// The colours change on every tap, but the map is cleared, LongPress opened and
				// the "SERVICE_1" service started only when tracking was not already on.
				if (!isIniciarPressed)
				{

					map.clear();
					startActivity(new Intent(getApplicationContext(), LongPress.class));
					startService(it);
					isIniciarPressed = true;
					isPararPressed = false;
				}
			}

		});

		// Button Parar (STOP) Services

		bParars.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v2)
			{
				isPararPressed = true;
				isIniciarPressed = false;
				bParars.setBackgroundColor(Color.RED);
				bIniciars.setBackgroundColor(Color.WHITE);
				bParars.setText(R.string.Stop1);
				bIniciars.setText(R.string.Start);
				// Stopping changes only the flags, the buttons and the service; onPause saves the
				// new button state.
				stopService(it);
			}
		});

		// These Config reads only log an IOException; a failure does not stop startup.
		try
		{
			Log.e("Config", "Config");
			Config.cfg_ip();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		try
		{

			Config.cfg_port();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		try
		{
			Config.cfg_fre();

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		try
		{
			emailPri();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		String regId = GCMRegistrar.getRegistrationId(this);
		Log.e("Register", "RegId VAzio ?" + regId);

		// Registers with GCM only when no registration id is stored yet, which the empty string
		// signals.
		if (regId.equals(""))
		{
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		}

		/***** APP VER ****/
		String IMEIVER = imei();
		// Reports the app_ver string together with the IMEI on every start.
		String versionMsg = "999,999,MYLOCVER," + getString(R.string.app_ver) + "," + IMEIVER + ";";
		try
		{

			envia_socket(versionMsg);
		}
		catch (IOException e3)
		{
			e3.printStackTrace();
		}

		map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()
		{

			// GetInfoWindow

			@Override
			public View getInfoWindow(Marker marker)
			{
				// Returning null keeps the default window frame; getInfoContents supplies the
				// body.
				return null;
			}

			// GetIndoContents

			@SuppressWarnings("static-access")
			@Override
			public View getInfoContents(Marker myMarker)
			{

				String poly = myMarker.getTitle();

				View vcmy = null;

				// ZONE and Last_Pos markers get no custom window: poligono runs and null returns
				// the default. Other markers are split by their snippet, which has the form
				// "Texto&&Name", followed by "$distance*" for friends.
				if (!"ZONE".equals(poly) && !getString(R.string.Last_Pos).equals(poly))
				{

					String busconome = myMarker.getSnippet();
					int longnome = busconome.length();
					int position = busconome.indexOf("&");
					int positionPeso = busconome.lastIndexOf("$");

					String dir_marker = "";

					// Busco dirección para el marker

					double donde_esta_lat = myMarker.getPosition().latitude;
					double donde_esta_lon = myMarker.getPosition().longitude;

					final Geocoder donde_esta = new Geocoder(getApplicationContext(), Locale.getDefault());

					try
					{

						List<Address> addresses = donde_esta.getFromLocation(donde_esta_lat, donde_esta_lon, 1); // 1 num of possible
																													// locations returned

						if (addresses.isEmpty())
						{
							Log.i("MyLoc", "address vazia");

							dir_marker = " ";
						}
						else
						{

							String address = addresses.get(0).getAddressLine(0);
							Log.i("MyLoc", "address:" + address);

							String city = addresses.get(0).getAddressLine(1);
							Log.i("MyLoc", "city:" + city);
							String country = addresses.get(0).getAddressLine(2);
							Log.i("MyLoc", "country:" + country);
							dir_marker = address + ", " + city;
							Log.i("MyLoc", dir_marker);
						}

					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					// Fin de busco dirección para el marker

					// Verifico si es "amigo" o "my"

					String lastletter = myMarker.getSnippet();

					// The last snippet character chooses the layout. Only setUpMapAmigo snippets
					// end with "*", so friend markers get the distance layout.
					lastletter = myMarker.getSnippet().substring(longnome - 1, longnome);

					// Veo si es "*" para amigos

					if (lastletter.equals("*"))
					{
						lastletter = myMarker.getSnippet();
						// para el caso "amigo"

						LayoutInflater inflater = getLayoutInflater();

						vcmy = inflater.inflate(R.layout.layout_info_amigo_noti, null);

						myMarker.getPosition();

						TextView nome = (TextView) vcmy.findViewById(R.id.nome);
						TextView email = (TextView) vcmy.findViewById(R.id.email);
						TextView snippet = (TextView) vcmy.findViewById(R.id.snippet);
						TextView direccion = (TextView) vcmy.findViewById(R.id.direccion);
						TextView distancia = (TextView) vcmy.findViewById(R.id.distancia);

						// For "…&&Ana$12.5*", the range from positionPeso + 1 to length - 1 gives
						// "12.5".
						String distance = myMarker.getSnippet().substring(positionPeso + 1, longnome - 1);

						nome.setText(getString(R.string.Name) + myMarker.getSnippet().substring(position + 2, positionPeso));
						email.setText(myMarker.getTitle());
						snippet.setText(myMarker.getSnippet().substring(0, position));
						direccion.setText(dir_marker);

						// TERMINE DE MARCAR DIRECCION
						int position1 = distance.indexOf(".");

						distancia.setText(distance + " " + getString(R.string.metros) + " " + getString(R.string.fromyou));

					}
					else
					{
						String nome_marker = myMarker.getSnippet();
						int positionPUNTOS = nome_marker.indexOf("&&NO");

						// poly holds the full title; only the exact title "Account:" selects this
						// path layout.
						if ("Account:".equals(poly))
						{

							click_icon_my = true;

							LayoutInflater inflater = getLayoutInflater();

							vcmy = inflater.inflate(R.layout.layout_info_my_noti_path, null);

							myMarker.getPosition();

							TextView snippet = (TextView) vcmy.findViewById(R.id.snippet);
							snippet.setText(myMarker.getSnippet().substring(0, position));

							TextView direccion = (TextView) vcmy.findViewById(R.id.direccion);
							direccion.setText(dir_marker);

						}

						else
						{

							// When click_icon_path was set by setUpMap1, the history layout is
							// used. Otherwise the window is the own-marker layout with the three
							// notification counts.
							if (click_icon_path)
							{

								click_icon_my = true;

								// para el caso historico

								LayoutInflater inflater = getLayoutInflater();
								vcmy = inflater.inflate(R.layout.layout_info_amigo_noti_path, null);

								myMarker.getPosition();

								TextView snippet = (TextView) vcmy.findViewById(R.id.snippet);
								snippet.setText(myMarker.getSnippet().substring(0, position));

								TextView direccion = (TextView) vcmy.findViewById(R.id.direccion);
								direccion.setText(dir_marker);

							}

							else

							{
								click_icon_my = true;

								LayoutInflater inflater = getLayoutInflater();

								vcmy = inflater.inflate(R.layout.layout_info_my_noti, null);

								myMarker.getPosition();

								TextView nome = (TextView) vcmy.findViewById(R.id.nome);
								nome.setText(getString(R.string.Name) + myMarker.getSnippet().substring(position + 2, longnome));

								TextView email = (TextView) vcmy.findViewById(R.id.email);
								email.setText(myMarker.getTitle());

								TextView snippet = (TextView) vcmy.findViewById(R.id.snippet);
								snippet.setText(myMarker.getSnippet().substring(0, position));

								TextView direccion = (TextView) vcmy.findViewById(R.id.direccion);
								direccion.setText(dir_marker);

								// Nums of Notifications

								TextView notifications_ami_nro = (TextView) vcmy.findViewById(R.id.notifications_ami_nro);
								notifications_ami_nro.setText(String.valueOf(numero_solicitaciones_ami));

								TextView notifications_loc_nro = (TextView) vcmy.findViewById(R.id.notifications_loc_nro);
								notifications_loc_nro.setText(String.valueOf(numero_solicitaciones_loc));

								TextView notifications_mess_nro = (TextView) vcmy.findViewById(R.id.notifications_mess_nro);
								notifications_mess_nro.setText(String.valueOf(numero_solicitaciones_mess));

							}

						}
					}

				}
				else
				{

					poligono(myMarker);
					vcmy = null;

				}

				return vcmy;
			}

		});

		// This activity receives map taps, which become zone vertices, and long presses, which
		// refresh the positions.
		map.setOnMapLongClickListener(MapaFiles.this);

		map.setOnMapClickListener(MapaFiles.this);

	}

	/**
	 * With three or more collected vertices, draws the zone with a red outline and green fill and
	 * asks for a name. OK sends the zone and Cancel drops it; both reset zone mode and reload the
	 * current positions. With fewer than three points it does nothing.
	 */
	public void poligono(final Marker myMarker)
	{

		if (arrayPoints.size() >= 3)
		{

			PolygonOptions polygonOptions = new PolygonOptions();
			polygonOptions.addAll(arrayPoints);
			polygonOptions.strokeColor(Color.RED);
			polygonOptions.strokeWidth(7);
			polygonOptions.fillColor(Color.GREEN);
			map.addPolygon(polygonOptions);

			String coordenadas = arrayPoints.toString();

			AlertDialog.Builder dialog_poligono = new AlertDialog.Builder(this);

			dialog_poligono.setTitle("Zones");

			dialog_poligono.setMessage("Ingrese Nombre ZOna");

			final EditText zona_name = new EditText(this);

			dialog_poligono.setView(zona_name);

			dialog_poligono.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{

				public void onClick(DialogInterface dialog, int whichButton)
				{

					String coordenadas_final = "(";
					Double lat0;
					Double lng0;

					LatLng lng;

					int cantidad_coordenadas = arrayPoints.size();

					for (int i = 0; i < cantidad_coordenadas; i++)
					{

						lng = arrayPoints.get(i);
						lat0 = arrayPoints.get(i).latitude;
						lng0 = arrayPoints.get(i).longitude;

						if (i == cantidad_coordenadas - 1)
						{

							coordenadas_final = coordenadas_final + lat0 + "*" + lng0;
						}
						else
						{

							coordenadas_final = coordenadas_final + lat0 + "*" + lng0 + ";";

						}
					}

					coordenadas_final = coordenadas_final + ")";

					// With vertices (1,2), (3,4) and (5,6), the loop builds
					// "(1.0*2.0;3.0*4.0;5.0*6.0)", and the replace turns it into
					// "(1.0*2.0)(3.0*4.0)(5.0*6.0)".
					coordenadas_final = coordenadas_final.replace(";", ")(");

					// The tapped marker is a ZONE marker, so its snippet holds the friend's email
					// set in onMapClick.
					String para_quien = myMarker.getSnippet();
					String imei_para_avisar = imei();

					// Zone command fields: tag, fixed 0, the coordinate groups, friend email,
					// entered zone name, IMEI.
					String TextoZona = "999,999,MYLOCZONA,0," + coordenadas_final + "," + para_quien + "," + zona_name.getText().toString() + "," + imei_para_avisar + ";";

					try
					{

						envia_socket(TextoZona);

						// The reset happens only after the send returns; if the send throws, the
						// points and zone mode stay as they were.
						arrayPoints = null;
						arrayPoints = new ArrayList<LatLng>();
						click_zona_amigo = false;
						email_click_amigo_zona = null;
						click_icon_my = false;

						map.clear();

						String IMEI = imei();
						String pageactual = path_site + "Android_Actual.php?imei=" + IMEI;
						new JSONParse().execute(pageactual);

					}
					catch (IOException e)
					{

						e.printStackTrace();
					}

				}
			});

			dialog_poligono.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{

					arrayPoints = null;
					arrayPoints = new ArrayList<LatLng>();
					map.clear();
					click_zona_amigo = false;
					email_click_amigo_zona = null;

					String IMEI = imei();
					String pageactual = path_site + "Android_Actual.php?imei=" + IMEI;
					new JSONParse().execute(pageactual);
				}

			});
			dialog_poligono.show();
		}

	}

	/**
	 * Stops GPS updates while the screen is hidden, then saves state: MY_FIRST_TIME false in
	 * MyPrefsFile, "Boton_Iniciar" from isIniciarPressed in "myapp" (read back in onCreate), and
	 * HaveShownPrefs true.
	 */
	@Override
	public void onPause()
	{
		if (locationManager != null)
		{
			locationManager.removeUpdates(this);
		}

		super.onPause();

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		settings.edit().putBoolean(MY_FIRST_TIME, false).commit();
		if (my_first_time)
		{
			Log.i("Comments", "my_first_time on pause TRUE");
		}
		else
		{
			Log.i("Comments", "my_first_time  on pause FALSE");
		}

		SharedPreferences pref1 = getSharedPreferences("myapp", 0);
		// acceso al editor
		SharedPreferences.Editor ed = pref1.edit();

		if (isIniciarPressed)
		{

			// edito el valor del preference

			ed.putString("Boton_Iniciar", "1");

		}
		else
		{
			ed.putString("Boton_Iniciar", "0");
		}

		ed.commit();

		SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed3 = prefs.edit();

		ed3.putBoolean("HaveShownPrefs", true);

		ed3.commit();

	}

	/** Called when activity is visible again and getting on first focus */
	@Override
	public void onResume()
	{
		// Registers the GPS updates again after onPause removed them and turns on the my-location
		// and traffic layers. It assumes the map is ready whenever locationManager is set.
		super.onResume();

		if (my_first_time)
		{
			Log.i("Comments", "my_first_time on RESUME TRUE");
		}
		else
		{
			Log.i("Comments", "my_first_time  on RESUME FALSE");
		}

		if (locationManager != null)
		{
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
	 * Writes HaveShownPrefs true to MyPreferences, as onResume, onStop, activate and
	 * onRestoreInstanceState also do.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("HaveShownPrefs", true);
		ed.commit();

	}

	/** Called when the activity is no longer visible to the user. */
	@Override
	public void onStop()
	{
		super.onStop();
		SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("HaveShownPrefs", true);
		ed.commit();

	}

	/**
	 * Clears HaveShownPrefs, both in memory and in MyPreferences, only when onSaveInstanceState
	 * has set saveinstant before destruction.
	 */
	@Override
	public void onDestroy()
	{

		super.onDestroy();
		if (saveinstant == 1)
		{

			SharedPreferences prefs2 = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor ed3 = prefs2.edit();

			HaveShownPrefs = false;
			ed3.putBoolean("HaveShownPrefs", false);

			ed3.commit();

		}

	}

	// -----------------------------------------------------------//
	// LISTENERS
	// -----------------------------------------------------------//
	@Override
	public void activate(OnLocationChangedListener listener)
	{

		// The map calls activate once this activity is its location source. Keeping the listener
		// lets onLocationChanged feed fixes to the my-location layer.
		Log.e(CATEGORIA, "OnLocationChangedListener");

		mListener = listener;

		SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("HaveShownPrefs", true);

		ed.commit();

	}

	/**
	 * After this, onLocationChanged stops forwarding fixes, drawing trace markers and moving the
	 * camera.
	 */
	@Override
	public void deactivate()
	{
		mListener = null;
	}

	/**
	 * Each fix is forwarded to the map only while a listener is set. With tracking on and a
	 * previous fix, a positive speed adds a trace marker: 5 m/s × 3600 / 1000 gives "18.0 Km/H".
	 * The camera follows only when the fix leaves the visible area. lastLoc is updated even
	 * without a listener.
	 */
	@Override
	public void onLocationChanged(Location location)
	{
		if (mListener != null)
		{
			mListener.onLocationChanged(location);

			float speed = 0;

			if (isIniciarPressed == true)
			{

				final LatLng move = new LatLng(location.getLatitude(), location.getLongitude());

				if (lastLoc != null)
				{
					speed = location.getSpeed();

				}

				if (speed > 0)

				{

					// CALCUL PARA LA VELOCIDAD INSTANTANEA
					String vel = String.valueOf((speed) * 3600 / 1000);

					String TextoTracker = getString(R.string.Speed) + vel + " Km/H";

					marcadores(map, move, TextoTracker);
				}

			}

			/** Desplazo mapa con Movimiento **/

			LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
			if (!bounds.contains(new LatLng(location.getLatitude(), location.getLongitude())))
			{
				map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));

			}

		}

		lastLoc = location;

	}

	@Override
	public void onProviderDisabled(String provider)
	{

	}

	@Override
	public void onProviderEnabled(String provider)
	{

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	/**
	 * Resets all four notification counters, shows the refresh toast and reloads the current
	 * positions, as onMapLongClick does.
	 */
	public void back_button_web_view(View v)
	{
		Log.e(CATEGORIA, "back_button_web_view");
		v.destroyDrawingCache();
		numero_solicitaciones_loc = 0;
		numero_solicitaciones_ami = 0;
		numero_solicitaciones_mess = 0;
		numero_solicitaciones = 0;
		Toast.makeText(getApplicationContext(), getString(R.string.onMapLongClick), Toast.LENGTH_SHORT).show();
		String IMEI1 = imei();
		String pageactual = path_site + "Android_Actual.php?imei=" + IMEI1;
		new JSONParse().execute(pageactual);

	}

	public void clear_mess_my(View v)
	{
		Log.e(CATEGORIA, "clear_mess_my");
	}

	/**
	 * orientation stuff
	 **/

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{

		// Saves the tracking flag and my_first_time in the bundle. It then sets saveinstant to 1
		// and writes HaveShownPrefs false and saveinstant 1 to MyPreferences, so onDestroy clears
		// HaveShownPrefs.
		savedInstanceState.putBoolean(ESTADO_BOTON_INICIAR, isIniciarPressed);
		savedInstanceState.putBoolean(MY_FIRST_TIME, my_first_time);

		super.onSaveInstanceState(savedInstanceState);

		if (my_first_time)
		{
			Log.i("Comments", "my_first_time on SAVE INST TRUE");
		}
		else
		{
			Log.i("Comments", "my_first_time  on SAVE INST FALSE");
		}

		SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

		SharedPreferences.Editor ed = prefs.edit();

		ed.putBoolean("HaveShownPrefs", false);

		saveinstant = 1;
		ed.putInt("saveinstant", 1);

		ed.commit();

	}

	/**
	 * Restores isIniciarPressed and my_first_time from the bundle. This runs after onCreate has
	 * already coloured the buttons from preferences, and the buttons are not redrawn here.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{

		super.onRestoreInstanceState(savedInstanceState);

		isIniciarPressed = savedInstanceState.getBoolean(ESTADO_BOTON_INICIAR);

		// CAMBIO ESTADO SAVE INST
		my_first_time = savedInstanceState.getBoolean(MY_FIRST_TIME);

		if (my_first_time)
		{
			Log.i("Comments", "my_first_time on RESTORE INST TRUE");
		}
		else
		{
			Log.i("Comments", "my_first_time  on RESTORE INST FALSE");
		}

		SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("HaveShownPrefs", true);

		ed.commit();

	}

	/**
	 * Only in zone mode (click_zona_amigo true) does a tap add a ZONE marker tagged with the
	 * friend's email and a polygon vertex; when the flag is null or false, taps are ignored.
	 */
	@Override
	public void onMapClick(LatLng point)
	{
		if (click_zona_amigo != null)
		{
			if (click_zona_amigo)
			{
				map.addMarker(new MarkerOptions().position(point).title("ZONE").snippet(email_click_amigo_zona));
				markerClicked = false;
				arrayPoints.add(point);
			}

		}

	}

	/**
	 * Chains tapped markers into a red polyline. The first tap starts rectOptions at the marker;
	 * each later tap adds its position and redraws the whole line. Always returns true.
	 */
	public boolean onMarkerClick(final Marker marker)
	{
		if (markerClicked)
		{
			if (polyline != null)
			{
				polyline.remove();
				polyline = null;
			}
			rectOptions.add(marker.getPosition());
			rectOptions.color(Color.RED);
			polyline = map.addPolyline(rectOptions);

		}
		else
		{
			if (polyline != null)
			{
				polyline.remove();
				polyline = null;
			}
			rectOptions = new PolylineOptions().add(marker.getPosition());
			markerClicked = true;
		}
		return true;

	}

	/**
	 * A long press anywhere refreshes the map: it zeroes all notification counters and reloads the
	 * current positions through JSONParse.
	 */
	@Override
	public void onMapLongClick(LatLng point)
	{
		numero_solicitaciones_loc = 0;
		numero_solicitaciones_ami = 0;
		numero_solicitaciones_mess = 0;
		numero_solicitaciones = 0;
		Toast.makeText(getApplicationContext(), getString(R.string.onMapLongClick), Toast.LENGTH_SHORT).show();
		String IMEI1 = imei();
		String pageactual = path_site + "Android_Actual.php?imei=" + IMEI1;
		new JSONParse().execute(pageactual);
		Log.i(CATEGORIA, "Entre en longvlicl:" + vertion);
	}

	/**
	 * Draws the view at its current size into a new bitmap; a view with zero width or height makes
	 * createBitmap throw IllegalArgumentException.
	 */
	public Bitmap screenShot(View view)
	{
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

}
