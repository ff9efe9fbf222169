/*
 * Runs the main map screen of a location-sharing client. It shows this device's and friends' last
 * positions on a Google map, lets the user start and stop a tracking service, and sends
 * comma-separated command frames ending in ';' over a socket whose IP and port come from Config.
 * Positions and notification counts arrive as JSON from pages under path_site, fetched by the
 * AsyncTask subclasses at the end; their onPostExecute clears the map and calls setUpMap,
 * setUpMap1 or setUpMapAmigo for each entry. Settings live in one-value files under the external
 * download folder, and static fields carry counters and zone state.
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
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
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
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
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
import com.google.android.gms.maps.model.VisibleRegion;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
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
import java.text.NumberFormat;
import java.text.ParseException;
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

public class MapaFilesOK2 extends FragmentActivity implements LocationSource, LocationListener, 
   GoogleMap.OnMapClickListener,GoogleMap.OnMapLongClickListener  {


		/**
		 * Log tag used by the menu callbacks. Most other log calls in this class pass literal tags
		 * instead.
		 */
		private static final String CATEGORIA = "myloc";
		/**
		 * Bundle key under which onSaveInstanceState stores isIniciarPressed and
		 * onRestoreInstanceState reads it back.
		 */
		private static final String ESTADO_BOTON_INICIAR = "BotonIniciar";  
	    /**
	     * Intent action that onCreate checks to enter browser mode. In that mode the activity
	     * follows the device id passed in the imeifollow extra instead of this device.
	     */
	    private static final String LAUNCH_FROM_URL = "com.garnorex.launchfrombrowser";
	    /**
	     * Request code for the contact picker started by Open_Contact and AddMenuFriend.
	     * onActivityResult matches it and sends an invitation to the chosen contact's e-mail.
	     */
	    private static final int PICK_CONTACT = 1234;
	    private static final int TRANSPORT_REQUEST = 1234;
	    
	    /**
	     * These four statics are overwritten for each friendship request parsed in
	     * BuscaSolicitaciondeAmizade. After a fetch they hold the fields of the last request in
	     * the response.
	     */
	    private static String Id_solicitante;
	    private static String Email_solicitante; 
	    private static String Imei_solicitante; 
	    private static String Fecha_solicitacion; 
		/**
		 * Total pending notifications. setUpMap adds each entry's count both here and to one of
		 * the three typed counters below. JSONParse_Noti_My, the location clear button,
		 * back_button_web_view and a long map press set them back to zero.
		 */
		private static Integer numero_solicitaciones  = 0;
		/**
		 * Pending location requests. The value is shown on the RequestLocMy button of the own
		 * dialog and in the own info window.
		 */
		private static Integer numero_solicitaciones_loc  = 0;
		/**
		 * Pending friendship requests, shown on the notifications button of the own dialog and in
		 * the own info window.
		 */
		private static Integer numero_solicitaciones_ami  = 0;
		/**
		 * Pending messages, shown on the SendMessageMy button and in the own info window.
		 */
		private static Integer numero_solicitaciones_mess  = 0;
		/**
		 * Zone mode flag with three states: null until a zone is first requested from a friend's
		 * dialog, true while map taps add polygon vertices, and false after a zone is sent or
		 * cancelled in poligono.
		 */
		private static Boolean click_zona_amigo = null;
		/**
		 * E-mail of the friend the zone is drawn for. onMapClick puts it into the snippet of every
		 * vertex marker, and poligono later reads that snippet back as the zone's recipient.
		 */
		private static String email_click_amigo_zona = null;
		/**
		 * Set to true whenever getInfoContents builds an own-account or path layout. The setUpMap1
		 * info-window listener opens a friend's history only while it is false, and poligono's OK
		 * button sets it back to false.
		 */
		private static Boolean click_icon_my = false;
		/**
		 * True after setUpMap1 has drawn history markers and false after setUpMap or
		 * setUpMapAmigo. getInfoContents reads it to choose the path layout for markers whose
		 * snippet has no trailing '*'.
		 */
		private static Boolean click_icon_path = false;
		public static String BOTON_INICIAR = "0"; 
		/**
		 * Version switch. A value of 1 selects the custom-view markers, the page names without the
		 * 20 suffix, the coloured day icons and the loading of notification counts.
		 * onCreateOptionsMenu also sets it to 1.
		 */
		private static Integer vertion = 1;
		/**
		 * Base for the server pages and icon URLs that are built from relative names, such as
		 * Android_Actual.php and Imagens/Icons.
		 */
		private static String path_site = "http://tracker.example/Myloc/";
		/**
		 * Static flag that onSaveInstanceState sets to 1. onDestroy resets HaveShownPrefs only
		 * when it is 1, and no code in this class sets it back to 0.
		 */
		private static Integer saveinstant = 0;
		/**
		 * Id of the device to follow. It is read from the imeifollow extra in browser mode and
		 * passed to AmigoFromTwitter to build the position page URL.
		 */
		private String imeifollow1;

	    // Mapa 
	    private GoogleMap map;
	    /**
	     * Zone vertices collected by onMapClick in tap order. poligono draws them as a polygon and
	     * replaces the list with a new empty one after sending or cancelling.
	     */
	    private ArrayList<LatLng> arrayPoints = null;
	    /**
	     * Minimum interval between location updates in milliseconds, that is 2 s. MIN_DISTANCE is
	     * the minimum movement in metres for the requests made with it.
	     */
	    private static final long MIN_TIME = 2000;
	    private static final float MIN_DISTANCE = 10;
	    private LocationManager locationManager;
	    /**
	     * Callback handed over by the map through activate. onLocationChanged forwards each fix to
	     * it so the my-location layer follows the device, and deactivate sets it to null.
	     */
	    private OnLocationChangedListener mListener;
	    protected MarkerOptions marker;
	    /**
	     * Whether onMarkerClick is extending a line. onMapClick sets it false whenever a zone
	     * vertex is added.
	     */
	    boolean markerClicked;
	    /**
	     * "1" in browser mode, "0" once tracking starts, the saved Start state is restored or the
	     * map is long-pressed, and null otherwise. Marker choice, info-window layouts and the
	     * version frame all check it.
	     */
	    private String Browser_Launch;

		/**
		 * Line that onMarkerClick draws through the positions collected in rectOptions. It is
		 * removed and redrawn on each click.
		 */
		Polyline polyline; 
		
		PolylineOptions rectOptions;
        
	    private SharedPreferences settings;
	    private SharedPreferences prefs;
	    /**
	     * Name of the preferences file in which onPause stores the first-time flag.
	     */
	    final String PREFS_NAME = "MyPrefsFile";
	    
		LatLng latlon = null;
		
	    /**
	     * True while tracking is started. It gates trace markers in onLocationChanged, decides
	     * whether Start actually starts the service, and is persisted as Boton_Iniciar in onPause.
	     */
	    Boolean isIniciarPressed = false;
	    Boolean isPararPressed = false;
	    /**
	     * Previous fix. It is used only to decide whether the speed of the new fix is read.
	     */
	    Location lastLoc = null;
	    /**
	     * Saved in and restored from the instance state, and logged by several lifecycle methods.
	     */
	    Boolean my_first_time = false;
	    Boolean HaveShownPrefs = false;

		/**
		 * Key for my_first_time, used both in the instance-state Bundle and in the PREFS_NAME
		 * preferences.
		 */
		private static final String MY_FIRST_TIME = "my_first_time";
		
		
        @SuppressLint("NewApi")
		@Override
        public boolean onCreateOptionsMenu(Menu menu) {
        	Log.i(CATEGORIA,"onCreateOptionsMenu:");                	
        	String DouEmail ="";
        	try {
				 // Reads the stored account e-mail without prompting. When the file is missing, or
				 // reading throws, DouEmail stays empty and the default menu is chosen below.
				 DouEmail = (Nameemail());
        	} catch (IOException e) {
				e.printStackTrace();
			}
        	// the account e-mail decides which menu variant is shown
        	if (((DouEmail.indexOf("@CM") == -1) && (DouEmail.indexOf("@cm") == -1))){
	        	// Both branches inflate the same menu resource, and only the log line differs. The
	        	// hardware menu key is checked only on API 14 and later; on API 11 to 13 the
	        	// no-key branch is always taken.
	        	if ((Build.VERSION.SDK_INT > 10)
	        			&& ((Build.VERSION.SDK_INT < 14) || !ViewConfiguration.get(this).hasPermanentMenuKey())) {
	        		Log.e(CATEGORIA, "no tiene tecla menu");	        	
	        		getMenuInflater().inflate(R.menu.menu, menu);
	            }
	        	else {
	        		Log.e(CATEGORIA, "Tiene tecla menu");
	        		getMenuInflater().inflate(R.menu.menu, menu);
	        	}        		
        	}
        	else if ((DouEmail.indexOf("@CM584") == -1) && (DouEmail.indexOf("@cm584") == -1)  ){
        		vertion = 1;
        		getMenuInflater().inflate(R.menu.menu_co, menu);
        	}
        	else {
        		vertion = 1;
        		getMenuInflater().inflate(R.menu.menu_584, menu);	
        	}
            // Returning true makes the inflated menu show.
            return true;
        }
        
	    @Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			// The context menu always uses the default menu resource, whatever the account. Its
			// items are handled by onContextItemSelected.
			super.onCreateContextMenu(menu, v, menuInfo); 	    					
	        getMenuInflater().inflate(R.menu.menu, menu);
		}

		@Override
		public boolean onContextItemSelected(MenuItem item) {

	        // Handles the same item ids as onOptionsItemSelected, except Menu_Home. The share item
	        // here builds the MYLOCPASS frame but only shares the link.
	        switch (item.getItemId()) {
	        case R.id.Menu_SHARE:
		    	Log.e(CATEGORIA, "Share Menu");	        	
                String IMEI = imei();
                Random r = new SecureRandom();
				// passw is twelve digits, from 100000000000 up to 999999999999. For nextDouble()
				// 0.25 it is 100000000000 + 225000000000 = 325000000000, so passfm is
				// PASSW325000000000.
				long passw = 100000000000L + (long) (r.nextDouble() * 900000000000L);
                String passfm = "PASSW" + passw;
                String TextoFM = "0,999,MYLOCPASS," + passfm + "," + IMEI +";"; 
                Intent sendIntent2 = new Intent();
                sendIntent2.setAction(Intent.ACTION_SEND); 
                // The link carries passfm as its share parameter, so whoever opens it presents the
                // same password that the frame carries.
                sendIntent2.putExtra(Intent.EXTRA_TEXT, getText(R.string.text_share) + "  http://www.tracker.example/Myloc/share.php?share=" + passfm);
                sendIntent2.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.subject_share));
                sendIntent2.setType("text/plain"); 
                startActivity(Intent.createChooser(sendIntent2, getResources().getText(R.string.send_to)));
				break;
	        case R.id.Menu_ADD: 
	        	Toast.makeText(getApplicationContext(), getString(R.string.Menu_ADD), Toast.LENGTH_SHORT).show();
	        	// Open_Contact starts the system picker. The chosen contact comes back in
	        	// onActivityResult under PICK_CONTACT.
	        	Open_Contact(null);
	        break;	        	
	        case R.id.Menu_FR: 
	        	 Toast.makeText(getApplicationContext(), getString(R.string.Menu_FR), Toast.LENGTH_SHORT).show();
	        	 String IMEI1 = imei();
	        	 // Friend-list page built from this device's id. Whenever vertion is 1, the plain
	        	 // Android_Amigos page replaces the 2-suffixed one.
	        	 String pageamigos = path_site +"Android_Amigos2.php?imei="+IMEI1;
	        	 if (vertion.intValue() == 1){
	        		 pageamigos = path_site +"Android_Amigos.php?imei="+IMEI1;
	        	 }
	                // JSONParse2 fetches the list in the background, clears the map and draws each
	                // friend through setUpMapAmigo with its distance.
	                new JSONParse2().execute(pageamigos);
	        break;	
	        case R.id.Menu_FM:
	        	Toast.makeText(getApplicationContext(), getString(R.string.Menu_FM), Toast.LENGTH_SHORT).show();
	        	try {
					// Registers a new share password with the server and shows the follow link and
					// the password in two dialogs.
					followme();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        break;
	        case R.id.Menu_FRE: 
	        	Toast.makeText(getApplicationContext(), getString(R.string.Menu_FREQ), Toast.LENGTH_SHORT).show();
	        	try {
					// Opens the update-frequency editor, which does nothing when myloc_FRE.ok does
					// not exist.
					new_cfg_fre();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        break;	
	        case R.id.Menu_CM: 
	        	Toast.makeText(getApplicationContext(), getString(R.string.Menu_CM), Toast.LENGTH_SHORT).show();
	        	try {
					// Prompts for a club code and sends it with this device's id.
					clube();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        break;
	        case R.id.Menu_CUST: 
	        	// encode the IMEI digits as letters for the shared path link
	        	String IMEI2 = imei();
	        	// Each decimal digit is replaced by a fixed letter, so an id such as 10 becomes
	        	// ms. Characters other than digits, such as the ':' of a MAC address that imei()
	        	// can return, pass through unchanged.
	        	IMEI2 = IMEI2.replaceAll("1", "m");	        	
	        	IMEI2 = IMEI2.replaceAll("2", "y");	        	
	        	IMEI2 = IMEI2.replaceAll("3", "l");	        	
	        	IMEI2 = IMEI2.replaceAll("4", "o");	        	
	        	IMEI2 = IMEI2.replaceAll("5", "c");	        	
	        	IMEI2 = IMEI2.replaceAll("6", "t");	        	
	        	IMEI2 = IMEI2.replaceAll("7", "r");	        	
	        	IMEI2 = IMEI2.replaceAll("8", "a");	        	
	        	IMEI2 = IMEI2.replaceAll("9", "k");	        	
	        	IMEI2 = IMEI2.replaceAll("0", "s");	        	
                // The encoded id goes into the info parameter of the link. The link opens in
                // whatever app handles ACTION_VIEW for it.
                Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.tracker.example/Myloc/share_path.php?info="+IMEI2));
                startActivity(i);
	       break;
	        case R.id.Menu_EMAIL: 
	        Toast.makeText(getApplicationContext(), getString(R.string.Menu_EMAIL), Toast.LENGTH_SHORT).show();
	        try {
				new_email();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
	        break;
	        case R.id.Menu_UTEIS:
		        try { 					
					// Shows the value of imei() in a dialog with an OK button.
					Show_imei();
						} catch (IOException e) {
							e.printStackTrace();}
	        break;
	         case R.id.Menu_HELP:
	        	 // Both help screens are started in turn, so the second sits above the first and
	        	 // back returns to the first.
	        	 Intent myIntent = new Intent(getApplicationContext(), HelpActivity.class);
	        	 startActivity(myIntent);        	
	        	 Intent myIntent2 = new Intent(getApplicationContext(), HelpActivity2.class);
	        	 startActivity(myIntent2);        	
	            	
	        break;
	        case R.id.Menu_584: 
	        	// This item only shows a toast. The LOAD and UNLOAD items below do the sending.
	        	Toast.makeText(getApplicationContext(), getString(R.string.Menu_584), Toast.LENGTH_SHORT).show();
	        break;	
	        case R.id.Menu_584_LOAD: 
	        	Toast.makeText(getApplicationContext(), getString(R.string.Menu_584_LOAD), Toast.LENGTH_SHORT).show();				        	
	        	try {
					Menu_584_LOAD();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
	        break;
	        case R.id.Menu_584_UNLOAD: 
	        	Toast.makeText(getApplicationContext(), getString(R.string.Menu_584_UNLOAD), Toast.LENGTH_SHORT).show();				        	
	        	try {
					Menu_584_UNLOAD();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
	        break;
	        case R.id.Menu_CO:
		        try { 					
					Show_imei();
						} catch (IOException e) {
							e.printStackTrace();}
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
		// Returning false lets normal menu processing continue, even for items handled here.
		return false;
	    	}
	        	        	                	
        /**
         * Sends a MYLOC584_LOAD frame built from the current GPS and network coordinates, this
         * device's telephony id, the local date and time, and the GPS altitude.
         */
        public void Menu_584_LOAD() throws IOException {
         String Text_584_LOAD;
         // GPSAdmin supplies both the GPS and the network coordinates. They are read once, when
         // the item is pressed.
         GPSAdmin gps = new GPSAdmin(this);
 		 double latitudeGPS = gps.getLatitudeGPS();
 		 double altitudeGPS = gps.getAltitudeGPS();
 		 double longitudeGPS = gps.getLongitudeGPS();
 		 double latitudeNET = gps.getLatitudeNET();
 		 double longitudeNET = gps.getLongitudeNET();
         TelephonyManager mngr = (TelephonyManager) getSystemService(this.TELEPHONY_SERVICE);    	   
    	    // Reads the telephony id directly rather than through imei(), so no Wi-Fi MAC value is
    	    // used here.
    	    String IMEI = mngr.getDeviceId();	
			Calendar c = Calendar.getInstance();		    
			// Date and time use the default time zone, as yyyy-MM-dd and HH:mm:ss; the time looks
			// like 09:05:30, for example.
			SimpleDateFormat Data = new SimpleDateFormat("yyyy-MM-dd");
			String Datas = Data.format(c.getTime());		    
			SimpleDateFormat Hora = new SimpleDateFormat("HH:mm:ss");
			String Horas = Hora.format(c.getTime());		    
         // Field order is the fixed 123,999 header, the command, GPS latitude and longitude, a
         // literal 0, the device id, network latitude and longitude, date, time and GPS altitude,
         // ending with ';'.
         Text_584_LOAD = "123,999,MYLOC584_LOAD," +
    	  				String.valueOf(latitudeGPS) + "," +
    	                String.valueOf(longitudeGPS) + "," +
    	  				"0" + "," +
    	                IMEI + "," +
     	  				String.valueOf(latitudeNET) + "," +
    	                String.valueOf(longitudeNET) + "," +
    	                Datas + "," +
    	                Horas + "," +
    	                String.valueOf(altitudeGPS) + ";"; 
        // Sent through MapaFiles.envia_socket. An IOException goes back to the menu handler, which
        // prints it.
        MapaFiles.envia_socket(Text_584_LOAD);
    }
	
	    /**
	     * Same frame as Menu_584_LOAD, but with the MYLOC584_UNLOAD command. The coordinates, id
	     * and time are read again at the moment of the press.
	     */
	    public void Menu_584_UNLOAD() throws IOException {
         String Text_584_UNLOAD;
         GPSAdmin gps = new GPSAdmin(this);
 		 double latitudeGPS = gps.getLatitudeGPS();
 		 double altitudeGPS = gps.getAltitudeGPS();
 		 double longitudeGPS = gps.getLongitudeGPS();
 		 double latitudeNET = gps.getLatitudeNET();
 		 double longitudeNET = gps.getLongitudeNET();
	   	 TelephonyManager mngr = (TelephonyManager) getSystemService(this.TELEPHONY_SERVICE);    	   
    	   String IMEI = mngr.getDeviceId();	
			Calendar c = Calendar.getInstance();		    
			SimpleDateFormat Data = new SimpleDateFormat("yyyy-MM-dd");
			String Datas = Data.format(c.getTime());		    
			SimpleDateFormat Hora = new SimpleDateFormat("HH:mm:ss");
			String Horas = Hora.format(c.getTime());		    
         Text_584_UNLOAD = "123,999,MYLOC584_UNLOAD," +
    	  				String.valueOf(latitudeGPS) + "," +
    	                String.valueOf(longitudeGPS) + "," +
    	  				"0" + "," +
    	                IMEI + "," +
     	  				String.valueOf(latitudeNET) + "," +
    	                String.valueOf(longitudeNET) + "," +
    	                Datas + "," +
    	                Horas + "," +
    	                String.valueOf(altitudeGPS) + ";"; 
    	MapaFiles.envia_socket(Text_584_UNLOAD);
    	
 }

	public void Show_imei() throws IOException {
         // Shows imei(), which is the telephony id or, when that is null, the Wi-Fi MAC address.
         String IMEI = imei();
 	     AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
 	     builder1.setCancelable(true);
 	     builder1.setTitle(getString(R.string.IMEI));
 	     TextView textView = new TextView(this);
 	     // LinkMovementMethod makes any link in the text respond to touch.
 	     textView.setMovementMethod(LinkMovementMethod.getInstance());
 	     textView.setText(IMEI);
 	     builder1.setView(textView);
 	     builder1.setInverseBackgroundForced(true);
 	     builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
 			@Override
 			public void onClick(DialogInterface dialog, int which) {
 				dialog.dismiss();    								
 			}
 		});
 	   AlertDialog alert = builder1.create();
 	   alert.show();	    					
	}		
	
	
	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

        // Unlike the context-menu version, the share item here sends the password to the server
        // before sharing, and Menu_Home is handled.
        switch (item.getItemId()) {
        	case R.id.Menu_SHARE:  
    	    	Log.e(CATEGORIA, "Share Menu2");	        	
    	    	Toast.makeText(getApplicationContext(), getString(R.string.Menu_SHARE), Toast.LENGTH_SHORT).show();
                String IMEI = imei();
                Random r = new SecureRandom();
				 long passw = 100000000000L + (long) (r.nextDouble() * 900000000000L);
                String passfm = "PASSW" + passw;
                String TextoFM = "0,999,MYLOCPASS,"+passfm+","+IMEI+";";
                try {
					// The MYLOCPASS frame goes out before the chooser opens. A send failure is
					// printed, and the chooser still opens with the same password.
					envia_socket(TextoFM);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
                Intent sendIntent2 = new Intent();
                sendIntent2.setAction(Intent.ACTION_SEND);
                sendIntent2.putExtra(Intent.EXTRA_TEXT, getText(R.string.text_share) + "  http://www.tracker.example/Myloc/share.php?share=" + passfm);
                sendIntent2.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.subject_share));
                sendIntent2.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent2, getResources().getText(R.string.send_to)));
    	break;
        case R.id.Menu_ADD:
        	Toast.makeText(getApplicationContext(), getString(R.string.Menu_ADD), Toast.LENGTH_SHORT).show();
        	Open_Contact(null);
        break;
        case R.id.Menu_FR: 
        	 Toast.makeText(getApplicationContext(), getString(R.string.Menu_FR), Toast.LENGTH_SHORT).show();
        	 String IMEI1 = imei();
        	 String pageamigos = path_site + "Android_Amigos2.php?imei=" + IMEI1; 
        	 if (vertion.intValue() == 1){
        	 pageamigos = path_site +"Android_Amigos.php?imei="+IMEI1;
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

        case R.id.Menu_CUST:
        	// encode the IMEI digits as letters for the shared path link
        	String IMEI2 = imei();
        	IMEI2 = IMEI2.replaceAll("1", "m");	        	
        	IMEI2 = IMEI2.replaceAll("2", "y");	        	
        	IMEI2 = IMEI2.replaceAll("3", "l");	        	
        	IMEI2 = IMEI2.replaceAll("4", "o");	        	
        	IMEI2 = IMEI2.replaceAll("5", "c");	        	
        	IMEI2 = IMEI2.replaceAll("6", "t");	        	
        	IMEI2 = IMEI2.replaceAll("7", "r");	        	
        	IMEI2 = IMEI2.replaceAll("8", "a");	        	
        	IMEI2 = IMEI2.replaceAll("9", "k");	        	
        	IMEI2 = IMEI2.replaceAll("0", "s");	        	
            Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.tracker.example/Myloc/share_path.php?info="+IMEI2));
            startActivity(i);
       break;
        case R.id.Menu_Home:
            // Opens the site's home page in a viewer app.
            Intent i2 = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.tracker.example"));
            startActivity(i2);
        break;
        case R.id.Menu_EMAIL: 
        Toast.makeText(getApplicationContext(), getString(R.string.Menu_EMAIL), Toast.LENGTH_SHORT).show();
        try {
			new_email();
		} catch (IOException e1) {
			e1.printStackTrace();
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
        	 Intent myIntent = new Intent(getApplicationContext(), HelpActivity.class);
        	 startActivity(myIntent);        	
        	 Intent myIntent2 = new Intent(getApplicationContext(), HelpActivity2.class);
        	 startActivity(myIntent2);        	
            	
        break;
        case R.id.Menu_584: 
        	Toast.makeText(getApplicationContext(), getString(R.string.Menu_584), Toast.LENGTH_SHORT).show();
        break;	
        case R.id.Menu_584_LOAD: 
        	Toast.makeText(getApplicationContext(), getString(R.string.Menu_584_LOAD), Toast.LENGTH_SHORT).show();				        	
        	try {
				Menu_584_LOAD();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
        break;
        case R.id.Menu_584_UNLOAD: 
        	Toast.makeText(getApplicationContext(), getString(R.string.Menu_584_UNLOAD), Toast.LENGTH_SHORT).show();				        	
        	try {
				Menu_584_UNLOAD();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
        break;
        case R.id.Menu_CO:
	        try { 
				Show_imei();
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
  * Loads a contact photo in two steps. First it reads PHOTO_ID from the given URI, then it reads
  * the PHOTO blob of the Data row with that id and decodes it.
  */
 public Bitmap getPhoto(Uri contactUri)
 {
  Log.e("myloc","Entro a buscar foto:"+contactUri);
  Bitmap photoBitmap=null;
  String[] projection = new String[] {ContactsContract.Contacts.PHOTO_ID};
  // Only the first row of each cursor is read. When PHOTO_ID is null, or no Data row matches it,
  // the method returns null.
  Cursor cc = getContentResolver().query(contactUri, projection,null, null, null);
  if (cc.moveToFirst())
  {
  String photoId = cc.getString(cc.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
  if (photoId!=null)
  {
   Cursor pc = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
   new String[]{
   ContactsContract.CommonDataKinds.Photo.PHOTO
   },
   ContactsContract.Data._ID + "=?",new String[]{photoId},null);
   if (pc.moveToFirst())
   {
   byte[] photo = pc.getBlob(pc.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
   // decodeByteArray returns null when the blob is not an image it can decode.
   photoBitmap = BitmapFactory.decodeByteArray(photo,0,photo.length);
   }
  
   pc.close();
  }
  }
    cc.close();
  return photoBitmap;
 }   


/*Metodo para identificar o correio electronico do utilizador*/
public String email() throws IOException 
	{	Log.i("MyLoc", "ENTRE EM email()");
		// The e-mail is kept as one line in myloc_EMAIL.ok under the external download folder. The
		// file's existence is what marks the account as set up.
		final String fileEMAIL = Environment.getExternalStorageDirectory().getAbsolutePath()+"/download/myloc_EMAIL.ok";
		final File fileemail = new File(fileEMAIL);
		String EMAIL = "";
		// The id is read up front because the OK callback, which runs later, puts it into the
		// MYLOCEMAIL frame.
		final String IMEI3 = imei();
		Log.i("MyLoc", "IMEI3" + IMEI3);
		// With no file, a prompt is shown and the method returns the empty string right away. The
		// typed address is handled later, in the OK callback.
		if (!(fileemail.exists())) 
		{   try
		   {	Log.i("MyLoc", "NO EXITE FILE");
			
			final AlertDialog.Builder alert4 = new AlertDialog.Builder(this);
		
			alert4.setTitle(R.string.EmailConf);
	
			alert4.setMessage(R.string.EnterEmail);
	
			final EditText input = new EditText(this);
	
			alert4.setView(input);

			alert4.setPositiveButton("OK", 
			new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					String MAIL = input.getText().toString();
					int positionAT = MAIL.indexOf("@");
					int positionCOM = MAIL.indexOf(".", positionAT);
					Log.i("MyLoc", "email: "+ MAIL);
					Log.i("MyLoc", "emai ATl: "+ positionAT);
					Log.i("MyLoc", "email COM: "+ positionCOM);
				
					if (MAIL == null || MAIL == "" || positionAT == -1 || positionCOM == -1) 
					{
						Log.i("MyLoc", "email NOK: " + MAIL);
						try 
						{
							Log.i("MyLoc", "email DENOVO: ");
							// A rejected entry reopens this same prompt through email(), and the
							// error toast shows over the new dialog.
							MapaFilesOK2.this.email();
							Toast.makeText(MapaFilesOK2.this, R.string.Invalid_Email, Toast.LENGTH_SHORT).show();
					    } 
					    catch (IOException e2)
					    {
					     e2.printStackTrace();
					    }	
				
						} else 
							{
								try  	{
										Log.i("MyLoc", "email OK: " + MAIL);
										// The file is written before new_user runs, so later calls
										// to email(), Nameemail() and emailPri() read this address
										// instead of prompting.
										File outputFile = new File(fileEMAIL);
										FileOutputStream osr = new FileOutputStream(outputFile);
										DataOutputStream out = new DataOutputStream(osr);
										out.writeBytes(MAIL);
										out.close();
										
										// new_user registers the device and shows the welcome
										// dialogs only when Config.existe_imei() returns 0.
										new_user(MAIL);
										// The frame carries the e-mail and the device id. Its
										// trailing field is 0 here, and new_email sends 1 for a
										// changed address.
										String TextoEmail = "999,999,MYLOCEMAIL," + MAIL + "," + IMEI3
										+ ",0;";
										MapaFiles.envia_socket(TextoEmail);
									} catch (IOException e) 
										{
											e.printStackTrace();
										}
							}// fin else
				
				}
			});
			alert4.show();	
		
		Log.i("MyLoc", "email DENOVO1: ");
		
		} catch (Exception e2) 
		{	
		e2.printStackTrace();
		}
	
	} else {
		Log.i("MyLoc", "email DENOVO2: ");
		// Only the file's first line is read as the address.
		BufferedReader br = new BufferedReader(new FileReader(fileemail));
		EMAIL = br.readLine();
	}

	Log.i("MyLoc", "email FIM ");
	return EMAIL;
	}

/*Metodo para identificar o ultimo correio electronico*/
public String Nameemail() throws IOException 
{	Log.i("MyLoc", "ENTRE EM Nameemail()");
	// Returns the stored e-mail, or the empty string when the file is missing. Unlike email() and
	// emailPri(), it never prompts, so menus and markers can call it freely.
	String EMAILNAME;
	final String fileEMAIL = Environment.getExternalStorageDirectory().getAbsolutePath()+"/download/myloc_EMAIL.ok";
	final File fileemail = new File(fileEMAIL);
	// The id is read only for the log line below.
	final String IMEI3 = imei();
	Log.i("MyLoc", "IMEI3" + IMEI3);
	if(fileemail.exists()) 
	{
		Log.i("MyLoc", "EXISTE FILE");
		
		BufferedReader br = new BufferedReader(new FileReader(fileemail));
		EMAILNAME = br.readLine();
		Log.i("MyLoc", "EXISTE FILE:EMAIL" + EMAILNAME);

	}
	else {
		Log.i("MyLoc", "NO EXISTE FILE");
        EMAILNAME="";
		}

	return EMAILNAME;
}



/*Metodo para identificar o correio electronico do utilizador*/
public String emailPri() throws IOException {
	// Same prompt, check and storage as email(). onCreate calls it so that a first run asks for
	// the address.
	Log.i("MyLoc", "ENTRE EM Pri()");
	final String fileEMAIL = Environment.getExternalStorageDirectory().getAbsolutePath()+"/download/myloc_EMAIL.ok";
	final File fileemail = new File(fileEMAIL);
	String EMAILPRI = "";
	final String IMEI3 = imei();
	Log.i("MyLoc", "IMEI3 PRI" + IMEI3);
	if (!(fileemail.exists())) {
	try {
		Log.i("MyLoc", "NO EXITE FILE PRI");
		final AlertDialog.Builder alert4 = new AlertDialog.Builder(this);

		alert4.setTitle(R.string.EmailConf);

		alert4.setMessage(R.string.EnterEmail);

		final EditText input = new EditText(this);

		alert4.setView(input);

		alert4.setPositiveButton("OK", 
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				String MAILPRI = input.getText().toString();
				int positionAT = MAILPRI.indexOf("@");
				int positionCOM = MAILPRI.indexOf(".", positionAT);
				Log.i("MyLoc", "email PRI: " + MAILPRI);
				Log.i("MyLoc", "emai ATl PRI: " + positionAT);
				Log.i("MyLoc", "email COM PRI: " + positionCOM);
				if (MAILPRI == null || MAILPRI == "" || positionAT == -1 || positionCOM == -1) 
				{
					Log.i("MyLoc", "email NOK PRI: " + MAILPRI);
					try 
					{
						Log.i("MyLoc", "email DENOVO PRI: ");
						// A rejected entry reopens the prompt through emailPri() itself, with the
						// error toast shown over it.
						MapaFilesOK2.this.emailPri();
						Toast.makeText(MapaFilesOK2.this, R.string.Invalid_Email, Toast.LENGTH_SHORT).show();
				    } 
				    catch (IOException e2)
				    {
				     e2.printStackTrace();
				    }		
			
					} 
					else 
						{
				try {
					Log.i("MyLoc", "email OK PRI: " + MAILPRI);
					File outputFile = new File(fileEMAIL);
					FileOutputStream osr = new FileOutputStream(outputFile);
					DataOutputStream out = new DataOutputStream(osr);
					out.writeBytes(MAILPRI);
					out.close();
					
					new_user(MAILPRI);
                    String TextoEmail = "999,999,MYLOCEMAIL," + MAILPRI + "," + IMEI3
							+ ",0;";
					MapaFiles.envia_socket(TextoEmail);

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
           
		

		
		}
		});alert4.show();
	
	Log.i("MyLoc", "email DENOVO1 PRI: ");
	
	} catch (Exception e2) {
	e2.printStackTrace();
}
	
} else {
	Log.i("MyLoc", "email DENOVO2PRI: ");
	BufferedReader br = new BufferedReader(new FileReader(fileemail));
	EMAILPRI = br.readLine();
}

Log.i("MyLoc", "email FIM "+EMAILPRI);
return EMAILPRI;
}
	
	
	//*funcao para ler o IMEI do celular*//		
    public String imei()
    	{  
    		// The result serves as this device's key in every frame and page URL. It is the
    		// telephony id, or the Wi-Fi MAC address when the id is null.
    		TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    		String IMEI = mngr.getDeviceId();
    		if (IMEI == null) 
    		{         
    			// The fallback reads the MAC address from the current Wi-Fi connection info and
    			// uses its text as given.
    			WifiManager wifiMan = (WifiManager) this.getSystemService(Context.WIFI_SERVICE); 
    			WifiInfo wifiInf = wifiMan.getConnectionInfo();
     	 		IMEI=wifiInf.getMacAddress();
    		}
    		return IMEI;
    	}  

	
	//*funcao para direccionar o utilizador para a janela de configuracao do GPS*//		
    public void Alert_Dialog_GPS() throws IOException
    	{
    		// Offers to open the location source settings; Cancel only closes the dialog. onCreate
    		// shows this when GPSAdmin reports no GPS.
    		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
	
    		alert.setTitle(getString(R.string.GPS_Set));
			
    		alert.setMessage(getString(R.string.GPS_Set1));

    		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() 
    		{
    			public void onClick(DialogInterface dialog,int whichButton) 
    			{    
    				Intent intent = 
				
    				new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				
    				startActivity(intent);							
			
    			}
		
    		});
		
    		alert.setNegativeButton("Cancel",  
		
    		new DialogInterface.OnClickListener() 
    		{   
    			public void onClick(DialogInterface dialog,int whichButton) 
    			{	
    				//canceled.
    			}	
    		
    		});
		
    		alert.show();
    	}
	
    //*funcao para direccionar o utilizador para a janela de configuracao da INTERNET*//		
	public void Alert_Dialog_Internet() throws IOException
		{
    		// Shown by the fetch tasks when a response is NoInternet. OK opens the Wi-Fi settings,
    		// and Cancel only closes the dialog.
    		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
	
    		alert.setTitle(getString(R.string.INTERNET_Set));
    		alert.setMessage(getString(R.string.INTERNET_Set1));
		
    		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() 
    		{ 
    			@Override
            public void onClick(DialogInterface dialog,int whichButton) 
    			{    
    				Intent intent = 
				
    				new Intent(Settings.ACTION_WIFI_SETTINGS);
				
    				startActivity(intent);								
    			}
		
    		});
		
    		alert.setNegativeButton("Cancel",  
		
    		new DialogInterface.OnClickListener() 
    			{   
    				public void onClick(DialogInterface dialog,int whichButton) 
    				{	
    					//canceled.
    				}	
    		
    			});
		
    		alert.show();
    	}
	
	
	/*Metodo para envio do IMEI*/
	public String new_user(String eMAIL2) throws IOException 
	{
	Log.i("MyLoc", "New User - con email: " + eMAIL2);
	// Returns "1" when this call registered the device and "0" otherwise. email() and emailPri()
	// call it with the address the user just typed.
	String NEWINSTALADO = "0";

	// Any value other than 0 means the device is already known, so nothing is sent or shown.
	int nuevo = Config.existe_imei();
	if (nuevo == 0)
	 {
	NEWINSTALADO = "1";

	String IMEI1 = imei();
	Random us = new SecureRandom();
	// USER is a twelve-digit password shown to the user below. For nextDouble() 0.5 it is
	// 100000000000 + 450000000000, giving USER550000000000.
	long use = 100000000000L + (long) (us.nextDouble() * 900000000000L);
	String USER = "USER" + use;
		if (eMAIL2!= "") { 
			String lang = Config.idioma();
			String Idioma ="";
			// Maps the language name from Config.idioma() to a code: 2 for Spanish, 1 for
			// Portuguese and 3 for anything else.
			if (lang.equals("espa\u00f1ol"))
				Idioma = "2";
			else if (lang.equals("portugu\u00eas"))
				Idioma = "1";
			else Idioma = "3";
			// Frame layout is the fixed header, MYLOCNEW, the generated password, the device id,
			// the e-mail and the language code, ending with ';'.
			final String enviauser = 
					"999,999,MYLOCNEW,"
						+ USER + "," 
						+ IMEI1+ "," 
						+ eMAIL2 + "," 
						+Idioma+";";

			AlertDialog.Builder alert3 = new AlertDialog.Builder(this);

			alert3.setTitle(R.string.Welcome);

			alert3.setMessage(R.string.Welcome1);

				alert3.setNegativeButton("OK",  
			new DialogInterface.OnClickListener(){									
				public void onClick(DialogInterface dialog,int whichButton) 
				{	
				// canceled.
				}	
					
				});
				// The welcome dialog is shown before the send, and the credentials dialog after
				// it, so the credentials dialog appears on top.
				alert3.show();

				//envio de IMEI
				final String fileIMEI = Environment.getExternalStorageDirectory().getAbsolutePath()+"/download/myloc_IMEI.ok";
				final File fileimei = new File(fileIMEI);

		    try {
		     File outputFile = new File(fileIMEI);
		     FileOutputStream por = new FileOutputStream(outputFile);
		     DataOutputStream out1 = new DataOutputStream(por);
		     out1.writeBytes(IMEI1);
		     out1.close();

		     MapaFiles.envia_socket(enviauser);
		    	    
		    } catch (Exception e1)
		    {
		    e1.printStackTrace();
		    } 


		    AlertDialog.Builder alert5 = new AlertDialog.Builder(this);
				
		    alert5.setTitle(R.string.Welcome2);
				
		    // Shows the e-mail as the user name and the generated USER value as the password.
		    alert5.setMessage("User:" + eMAIL2 +" / "+"Passw:" + USER);

		    alert5.setNegativeButton("OK",  
					
		    	 new DialogInterface.OnClickListener(){									
				 public void onClick(DialogInterface dialog,int whichButton) 
				 {	
					// canceled.
				 }	
							
							
					});alert5.show();

		}//fin if validar email

	}//fim if para validar se ê o primeiro registo

	return NEWINSTALADO;
	}

	
		
	    
    /*Metodo para alteração data Port*/
    public String new_cfg_port() throws IOException 
	{
		// Port editor. Only when myloc_PORT.ok exists is a dialog shown with the current value;
		// otherwise nothing happens. The method returns the empty string in every case.
		final String fileNPORT = Environment.getExternalStorageDirectory().getAbsolutePath()+"/download/myloc_PORT.ok";
		final File filenport = new File(fileNPORT);

		if (filenport.exists()) {

			BufferedReader br = new BufferedReader(new FileReader(filenport));
			String PORT2 = br.readLine();

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.PortConf);

		alert.setMessage(getString(R.string.EnterPort) + "\n" + PORT2 + "\n\n" + getString(R.string.EnterPort1));

		final EditText input = new EditText(this);

		alert.setView(input);

		alert.setPositiveButton("OK",
			new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog,	int whichButton) {

					String PORT = input.getText().toString();
					// Only the length is tested: exactly four characters pass, such as 5000.
					// Values like 80 or 50000 reopen the dialog with an error toast.
					int valueport = PORT.length();
					if (PORT == null || PORT == ""
					|| valueport != 4) {
					try {
						MapaFilesOK2.this.new_cfg_port();
						Toast.makeText(MapaFilesOK2.this, getString(R.string.Invalid_Port),	Toast.LENGTH_SHORT).show();

					} catch (IOException e) {
					e.printStackTrace();
				}

			} else {
					// FileOutputStream truncates the existing file, so the new value replaces the
					// old one.
					File outputFile = new File(fileNPORT);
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
	alert.setNegativeButton("Cancel",
		 new DialogInterface.OnClickListener() 
		 {   
			public void onClick(DialogInterface dialog,int whichButton) 
			{
				//canceled.
			}	
		});
		alert.show();

		}
	return "";
	}
    
    /*Metodo para alteração EMAIL*/
    public String new_email() throws IOException 
	{
		// Changes the stored e-mail. It shows the current address, and a valid entry overwrites
		// the file and sends a MYLOCEMAIL frame. Nothing happens when the file is missing.
		final String fileNMAIL = Environment.getExternalStorageDirectory().getAbsolutePath()+"/download/myloc_EMAIL.ok";
		final File filenmail = new File(fileNMAIL);

		if (filenmail.exists()) {

			BufferedReader br = new BufferedReader(new FileReader(filenmail));
			String MAIL2 = br.readLine();

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.EmailConf);

		alert.setMessage(getString(R.string.EnterEmail) + "\n" + MAIL2 + "\n\n" + getString(R.string.EnterNewEmail));

		final EditText input = new EditText(this);

		alert.setView(input);

		alert.setPositiveButton("Ok",
			new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog,	int whichButton) {

					String MAIL = input.getText().toString();
					// Same rule as in email(): an '@' must be followed later by a '.'. A rejected
					// entry reopens this editor.
					int positionAT = MAIL.indexOf("@");
					int positionCOM = MAIL.indexOf(".", positionAT);

					if (MAIL == null || MAIL == ""
							|| positionAT == -1 || positionCOM == -1) {
					try {
							MapaFilesOK2.this.new_email();
							Toast.makeText(MapaFilesOK2.this,	getString(R.string.Invalid_Email), Toast.LENGTH_SHORT).show();
							} catch (IOException e) {
							e.printStackTrace();
					}

				} 
					else {
						File outputFile = new File(fileNMAIL);
							try {
								FileOutputStream osr3 = new FileOutputStream(outputFile);
								DataOutputStream out3 = new DataOutputStream(osr3);
							try {
									
								out3.writeBytes(MAIL);
								out3.flush();
									
								final String IMEI2 = imei();
							    // The trailing field is 1 here, against 0 in the first-entry
							    // frames of email() and emailPri().
							    final String TextoEmail = "999,999,MYLOCEMAIL,"+ MAIL+","+IMEI2+",1;";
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
					alert.setNegativeButton("Cancel", 
					new DialogInterface.OnClickListener(){   
						public void onClick(DialogInterface dialog,	int whichButton) {
					//canceled.
				}
				});
			alert.show();

		}
	return "";
	}
 	
   







	
	/**
	 * Speed-limit editor. With myloc_SPEED.ok present, it returns the stored value at once and
	 * shows a dialog whose OK rewrites the file. Without the file, it returns Config.cfg_speed()
	 * and shows nothing.
	 */
	public String setvelocity2() throws IOException {
		Log.i("MyLoc", "Em=ntre en seto de velocidad: ");
		final String fileSpeed = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/download/myloc_SPEED.ok";
		File filenSpeed = new File(fileSpeed);
		// This default is replaced on both paths before the method returns.
		String SPEED = "60";
		if (filenSpeed.exists()) {
			BufferedReader br3 = new BufferedReader(new FileReader(filenSpeed));
			String SPEED2 = br3.readLine();
			SPEED = SPEED2;
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.SpeedConf);
			alert.setMessage(getString(R.string.EnterSpeed) + "\n" + SPEED2
					+ "\n\n" + getString(R.string.EnterSpeed1));
			// Set an EditText view to get user input
			final EditText input = new EditText(this);
			alert.setView(input);
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String SPEED = input.getText().toString();
					int valuespeed = SPEED.length();
					// Any non-empty entry is stored as typed. An empty entry reopens the dialog
					// with an error toast.
					if (SPEED != null && SPEED != "" && valuespeed >= 1) {
						File outputFile = new File(fileSpeed);

						try {
							FileOutputStream osr3 = new FileOutputStream(
									outputFile);
							DataOutputStream out3 = new DataOutputStream(osr3);
							try {
								out3.writeBytes(SPEED);
								out3.flush();
							} catch (IOException e) {
								e.printStackTrace();
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();

						}
					} else {
						try {
							setvelocity2();
							Toast.makeText(MapaFilesOK2.this,
									getString(R.string.Invalid_Speed),
									Toast.LENGTH_SHORT).show();
						} catch (IOException e) {
							e.printStackTrace();

						}
					}
				}
			});

			alert.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Canceled.
						}
					});
			alert.show();
		} else {
			Log.i("MyLoc", "email DENOVO2: ");
			SPEED = Config.cfg_speed();
		}
		return SPEED;
	}

	/**
	 * Update-frequency editor built like setvelocity2, but it does nothing when myloc_FRE.ok is
	 * missing. The FREQ it returns is the outer local, which stays "30".
	 */
	public String new_cfg_fre() throws IOException {
		String fileNFREQ = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/download/myloc_FRE.ok";
		File filenfreq = new File(fileNFREQ);
		String FREQ = "30";
		if (filenfreq.exists()) {
			BufferedReader br3 = new BufferedReader(new FileReader(filenfreq));
			String FREQ2 = br3.readLine();
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.FreConf);
			alert.setMessage(getString(R.string.EnterFre) + "\n" + FREQ2
					+ "\n\n" + getString(R.string.EnterFre1));
			// Set an EditText view to get user input
			final EditText input = new EditText(this);
			alert.setView(input);
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String FREQ = input.getText().toString();
					int valuefreq = FREQ.length();
					// Any non-empty entry overwrites the file. An empty entry reopens the editor
					// with an error toast.
					if (FREQ != null && FREQ != "" && valuefreq >= 1) {
						File outputFile = new File(fileNFREQ);

						try {
							FileOutputStream osr3 = new FileOutputStream(
									outputFile);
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
					} else {
						try {
							new_cfg_fre();
							Toast.makeText(MapaFilesOK2.this,
									getString(R.string.Invalid_Freq),
									Toast.LENGTH_SHORT).show();
						} catch (IOException e) {
							e.printStackTrace();

						}
					}
				}
			});

			alert.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Canceled.
						}
					});
			alert.show();

		}
		return FREQ;
	}

	/**
	 * Opens an EnviaSocket to the IP and port from Config and sends the text. Integer.parseInt
	 * throws NumberFormatException, which is not an IOException, when the port text is not a
	 * number.
	 */
	public static void envia_socket(String texto) throws IOException {
		int PORTA = Integer.parseInt(Config.cfg_port());
		String IP = Config.cfg_ip();
		EnviaSocket enviaSocket = new EnviaSocket(IP, PORTA);
		enviaSocket.enviar(texto);
	}

	/**
	 * Creates a share password, registers it with a MYLOCPASS frame, and then shows two dialogs:
	 * the follow link and the password. The password dialog is created last, so it appears on top.
	 */
	public void followme() throws IOException {
		String IMEI = imei();
		Random gerador = new SecureRandom();
		long passw = 100000000000L + (long) (gerador.nextDouble() * 900000000000L);
		String passfm = "PASSW"+passw;
		// Frame fields are the 0,999 header, MYLOCPASS, the password and the device id.
		String TextoFM = "0,999,MYLOCPASS," + passfm + "," + IMEI + ";";
		try {
			envia_socket(TextoFM);
		} catch (IOException e) {
			e.printStackTrace();
		}
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setCancelable(true);
		builder1.setTitle(R.string.Follow1);
		final TextView  textView= new TextView(this);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(R.string.followme_link);			
		builder1.setView(textView);
		// Add the buttons
		builder1.setInverseBackgroundForced(true);
		builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alert1 = builder1.create();
		alert1.show();

		AlertDialog.Builder builder7 = new AlertDialog.Builder(
				this);
		builder7.setCancelable(true);
		builder7.setTitle(R.string.Follow2);
		builder7.setMessage(getString(R.string.Follow3) + passfm);
		// Add the buttons
		builder7.setInverseBackgroundForced(true);
		builder7.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.dismiss();
					}
				});

		AlertDialog alert = builder7.create();
		alert.show();

	}

	/**
	 * Prompts for a club code and sends it with the device id as a MYLOCCLUBE frame. An empty
	 * entry reopens the prompt with an error toast.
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
				if (CLUBE != null && CLUBE != "" && valueclube > 0) {
					String IMEI = imei();
					String TextoFM = "999,999,MYLOCCLUBE," + CLUBE + ","
							+ IMEI + ";";
					try {
						envia_socket(TextoFM);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					try {
						clube();
						Toast.makeText(MapaFilesOK2.this,
								getString(R.string.Invalid_Code),
								Toast.LENGTH_SHORT).show();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});
		alert.show();
	}

	@SuppressLint("NewApi")
	public void Open_Contact(View contact) {

		// ACTION_PICK on the contacts URI returns the chosen contact's URI. onActivityResult then
		// finds that contact's e-mail.
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(contactPickerIntent, PICK_CONTACT);
	}

	@SuppressLint("NewApi")
	public void RequestTransportMenu(View transporte) {
		// Sends the transport request to a fixed address without opening the contact picker.
		SendTransportRequest("contacto@tracker.example");

	}

	protected void onActivityCreated() {
			}

	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Only RESULT_OK results are handled, so a cancelled pick does nothing.
		if (resultCode == Activity.RESULT_OK) {
			// check whether the result is ok
			switch (requestCode) {
				case PICK_CONTACT:
				Cursor cursor = null;
				String email = "", name = "";
				try {
					Uri result = data.getData();
					// The last path segment of the picked contact URI is its contact id. That id
					// selects the contact's e-mail rows.
					String id = result.getLastPathSegment();
					cursor = getContentResolver().query(
							ContactsContract.CommonDataKinds.Email.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Email.CONTACT_ID
									+ "=?",
							new String[] { id }, null);
					// Column indexes are read before moving, and only the first e-mail row is
					// used. SendEmail opens the invitation and sends the MYLOCFYF frame.
					int nameIdx = cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
					int emailIdx = cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1);
					if (cursor.moveToFirst()) {
						email = cursor.getString(emailIdx);
						name = cursor.getString(nameIdx);
						SendEmail(email);
					}
				} catch (Exception e) {

				} finally {
					// Any exception in the lookup is dropped. The finally block still closes the
					// cursor and shows the no-e-mail toast when both name and e-mail are still
					// empty.
					if (cursor != null) {
						cursor.close();
					}
					if (email.length() == 0 && name.length() == 0) {

						Toast.makeText(this,
								getString(R.string.No_Email_Selected),
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			default:
				break;
			}
		} else if (resultCode == Activity.RESULT_OK) {
			// check whether the result is ok
			switch (requestCode) {
				case TRANSPORT_REQUEST:
				Cursor cursor = null;
				String email = "", name = "";
				try {
					Uri result = data.getData();
					String id = result.getLastPathSegment();
					cursor = getContentResolver().query(
							ContactsContract.CommonDataKinds.Email.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Email.CONTACT_ID
									+ "=?",
							new String[] { id }, null);
					int nameIdx = cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
					int emailIdx = cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1);
					if (cursor.moveToFirst()) {
						email = cursor.getString(emailIdx);
						name = cursor.getString(nameIdx);
						SendTransportRequest(email);
					}
				} catch (Exception e) {

				} finally {
					if (cursor != null) {
						cursor.close();
					}
					if (email.length() == 0 && name.length() == 0) {

						Toast.makeText(this,
								getString(R.string.No_Email_Selected),
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Browser-mode setup. It makes sure the map exists, starts a fetch of the followed device's
	 * positions and moves the camera to a fixed start point.
	 */
	private void AmigoFromTwitter(String IMEI) {
		LatLng latlng;
		// Fixed start point for browser mode. setUpMap later animates the camera to each fetched
		// marker.
		double Lat_Actual = -36.56518209078502;
		double Lng_Actual = -60.44805583006657;
		latlng = new LatLng(Lat_Actual, Lng_Actual);
		Log.i("myloc", "Entre AmigoFromTwitter");
		// Only the first call takes the map from the fragment, makes this activity its location
		// source and starts the JSONParse fetch.
		if (map == null) {
			map = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.layout_map)).getMap();
			if (map != null) {
				map.setLocationSource(this);
				Log.i("myloc", "Entre AmigoFromTwitter2");
				String pageactual = path_site + "Android_Actual.php?imei=" + IMEI;
				new JSONParse().execute(pageactual);
			}
		}
		Log.i("myloc", "Entre AmigoFromTwitter3");
		CameraPosition camUpdate5 = new CameraPosition.Builder().target(latlng)
				.zoom(18).bearing(90).tilt(90).build();
		// Same camera as setUpMapIfNeeded: zoom 18, with bearing and tilt both 90 degrees.
		map.moveCamera(CameraUpdateFactory.newCameraPosition(camUpdate5));
		Log.i("myloc", "Entre AmigoFromTwitter4");
	}

	/**
	 * Normal-mode counterpart of AmigoFromTwitter. The fetch uses this device's own id, and the
	 * camera moves to the given point.
	 */
	private void setUpMapIfNeeded(LatLng latlon) {
		// Do a null check to confirm that we have not already instantiated the map.

		if (map == null) {
			map = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.layout_map)).getMap();
			// Check if we were successful in obtaining the map.

			if (map != null) {
				map.setLocationSource(this);
				String IMEI = imei();
				String pageactual = path_site + "Android_Actual.php?imei=" + IMEI;
				// JSONParse draws each entry of the response through setUpMap once it arrives.
				new JSONParse().execute(pageactual);
			}

		}
		CameraPosition camUpdate5 = new CameraPosition.Builder().target(latlon)
				.zoom(18).bearing(90).tilt(90).build();
		map.moveCamera(CameraUpdateFactory.newCameraPosition(camUpdate5));

	}

	/**
	 * Draws one history point. The marker is titled with the e-mail, and its icon is either
	 * downloaded from the server's numbered icon sets or, for network fixes, taken from a local
	 * resource. It also sets the info-window click to open that e-mail's history.
	 */
	public void setUpMap1(LatLng latlon, String Email, String Texto, Integer nroicon, String Nome, String GPS) throws IOException {
		Log.i("myloc", "SetUpMapa1");
		BitmapDescriptor iconamigo;
		URL url0 = null;
		URL url = null;
		// Marks that history markers are on the map, so getInfoContents picks the path layouts.
		click_icon_path = true;
		String EmailOwner = Nameemail();
		BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
		if (EmailOwner.equals(Email)) {
			BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
		} else {
			BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
		}

		url0 = new URL(path_site + "Imagens/Icons/RedIcons/marker0.png");
		// Both Texto prefixes, 'GPS *Date: ' and 'GPRS*Date: ', are 11 characters long. Offsets 19
		// to 20 are therefore characters 8 and 9 of Data_Actual, which are the day when the date
		// is written yyyy-MM-dd.
		String diadate = Texto.substring(19, 21);

		// With vertion 1 the icon is the red set numbered with diadate, and the colour choice
		// below may then replace it.
		if (vertion == 1) {
			url = new URL(path_site + "Imagens/Icons/RedIcons/marker" + diadate + ".png");

		} else {
			url = new URL(path_site + "Imagens/Icons/RedIcons/marker0.png");
		}

		// Icon colour cycles with the day of the date
		Integer dianumero = Integer.parseInt(diadate);
		if (vertion == 1) {
			if (dianumero <= 3) {
				if (dianumero == 0) {
					url = new URL(path_site + "Imagens/Icons/BlueIcons/marker" + diadate + ".png");
				}
				if (dianumero == 1) {
					url = new URL(path_site + "Imagens/Icons/GreenIcons/marker" + diadate + ".png");
				}
				if (dianumero == 2) {
					url = new URL(path_site + "Imagens/Icons/RedIcons/marker" + diadate + ".png");
				}
				if (dianumero == 3) {
					url = new URL(path_site + "Imagens/Icons/YellowIcons/marker" + diadate + ".png");

				}
			} else {
				// Days above 3 cycle through the four colour sets by remainder. Day 17 gives 17 %
				// 4 = 1, the green set. Days 0 to 3 map to the same colours directly.
				Integer color = dianumero % 4;
				if (color == 0) {
					url = new URL(path_site + "Imagens/Icons/BlueIcons/marker" + diadate + ".png");
				}
				if (color == 1) {
					url = new URL(path_site + "Imagens/Icons/GreenIcons/marker" + diadate + ".png");
				}
				if (color == 2) {
					url = new URL(path_site + "Imagens/Icons/RedIcons/marker" + diadate + ".png");
				}
				if (color == 3) {
					url = new URL(path_site + "Imagens/Icons/YellowIcons/marker" + diadate + ".png");
				}
			}
		}

		// A network fix uses the local cel_verd icon. Any other source downloads the icon
		// synchronously on the calling thread.
		if ("GPRS".equals(GPS)) {			
			iconamigo = BitmapDescriptorFactory
					.fromResource(R.drawable.cel_verd);
		}else{
			InputStream in = url.openConnection().getInputStream();
			iconamigo = BitmapDescriptorFactory
					.fromBitmap(BitmapFactory.decodeStream(in));
			in.close();
		}
		
		// The snippet joins the point's text and the contact name with &&, the form
		// getInfoContents splits.
		map.addMarker(new MarkerOptions()
				.position(latlon)
				.title(getString(R.string.Title_Marker) + Email)
				.icon(iconamigo)
				.snippet(Texto+ "&&" + Nome));

		// The map keeps one info-window click listener, so this replaces any set earlier. The most
		// recent setUp call decides what a click on any marker does.
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			public void onInfoWindowClick(final Marker myMarker) {
				Log.i("myloc", "onInfoWindowClick");

				// A click opens the history only while click_icon_my is false. Building an own or
				// path info window sets it to true.
				if (click_icon_my == false) {
					String EmailMarker = myMarker.getTitle();
					Integer lenemail = EmailMarker.length();

					// The title is read from its tenth character on. That gives the e-mail only
					// while the Title_Marker string is nine characters long.
					String EmailBusca = EmailMarker.substring(9, lenemail);
					Log.i("myloc", "Click" + myMarker.getTitle());
					Log.i("myloc", "Long " + lenemail);
					Log.i("myloc", "EmailBusca"+ EmailBusca+"*");
					percursos(EmailBusca);
				}
			}

			private String StringSub(String emailMarker, int i, Integer lenemail) {
				return null;
			}
		});
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		// History points animate to zoom 15, while the initial camera uses 18.
		CameraPosition camUpdate5 = new CameraPosition.Builder().target(latlon)
				.zoom(15).bearing(90).tilt(90).build();
		map.animateCamera(CameraUpdateFactory.newCameraPosition(camUpdate5));

	}

	/**
	 * Static helper that returns the contact's photo, or null when the provider has no photo
	 * stream for the id.
	 */
	public static Bitmap loadContactPhoto(ContentResolver cr, long id) {
		Uri uri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, id);
		InputStream input = ContactsContract.Contacts
				.openContactPhotoInputStream(cr, uri);
		if (input == null) {
			return null;
		}
		return BitmapFactory.decodeStream(input);
	}









    /**
     * Returns the display name of the first contact with this email, or the trimmed email when
     * none matches.
     */
    public String getContactDisplayNameByEmail(String Email) {
        Email = Email.trim();
        Log.i("myloc", "getContactDisplayNameByEmail:"+Email+"XX");
        // CONTENT_FILTER_URI matches e-mail rows by the encoded address. Uri.encode keeps
        // characters such as '@' from breaking the path segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI, Uri.encode(Email));
        ContentResolver contentResolver = getContentResolver();
        Cursor contactLookup = contentResolver.query(uri, new String[] {BaseColumns._ID,ContactsContract.CommonDataKinds.Email.DISPLAY_NAME }, null, null, null);
        Log.i("myloc", "cantidad:"+(contactLookup != null ? contactLookup.getCount() : 0));
        try {
            if (contactLookup != null && contactLookup.getCount() > 0) {
                Log.i("myloc", "IF get contact");
                // Stepping from before the first row lands on the first match, whose display name
                // replaces the e-mail.
                contactLookup.moveToNext();
                Email = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
            }else{
                Log.i("myloc", "Entre get contact nombre "+Email);
            }
        } finally {
            if (contactLookup != null) {
                contactLookup.close();
            }
        }
        return Email;
    }

//Abre la Foto del Contaco.
    public Bitmap openPhoto(long contactId) {
        // Stays null when the contact has no photo row or its blob is null.
        Bitmap photo=null;
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        // Photo.CONTENT_DIRECTORY is the contact's photo sub-directory, and column 0 of its single
        // row holds the blob.
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = this.getContentResolver().query(photoUri,
                new String[] {ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
        if (cursor == null) {
            return photo;
        }
        try {
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    // decodeStream returns null for bytes it cannot decode.
                    photo=BitmapFactory.decodeStream(new ByteArrayInputStream(data));;
                    return photo;
                }
            }
        } finally {
            cursor.close();
        }
        return photo;
    }

//Obtiene la URI con el Lugar de la foto.
    private Uri getContactPhotoByEmail(String number) {
        // Looks the argument up as a phone number through PhoneLookup. Returns the photo's Data
        // URI, or null when there is no match or no photo.
        Uri photoUri = null;
        Log.e("myloc", "getContactPhotoByEmail:"+number);
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        ContentResolver cr = this.getContentResolver();
        Cursor cur = cr.query(uri, new String[] { BaseColumns._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup.PHOTO_ID }, null, null, null);
        try {
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                int photoID = cur.getInt(cur.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_ID));
                // A photo id of 0 means the contact has no photo; getInt also gives 0 for a null
                // column.
                if (photoID != 0){
                    photoUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoID);
                }
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return photoUri;
    }

//Obtiene el Bitmap de la foto del contacto a partir de su email.
    private Bitmap getContactPhotoByEmail2(String Email) {
        // Stays null when no contact matches, the photo id is 0, or no stream opens.
        Bitmap bmPoto=null;
        Log.i("myloc", "getContactPhotoByEmail2 "+Email);
        Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI, Uri.encode(Email));
        ContentResolver cr = this.getContentResolver();
        Cursor cur = cr.query(uri, new String[] { BaseColumns._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup.PHOTO_ID, ContactsContract.CommonDataKinds.Email.CONTACT_ID }, null, null, null);
        try {
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                int photoID = cur.getInt(cur.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_ID));
                if (photoID != 0){
                    // The CONTACT_ID column of the matching e-mail row builds the contact URI
                    // whose photo stream is opened.
                    Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cur.getLong(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID)));
                    InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(cr, contactUri);
                    if (in != null) {
                        bmPoto = BitmapFactory.decodeStream(in);
                    }

                }
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return bmPoto;
    }



    //estos son los amigos ...
    private void setUpMapAmigo(final LatLng latlon,LatLng latlonMy, final String Email, String Texto,String Nome, Bitmap ICO_Foto,String GPS) throws IOException {
        // Draws one friend marker with its distance from this device. The icon is a custom view
        // with name and photo, a plain coloured marker or a resource icon. It then installs the
        // friend listener, whose dialog offers delete, locate, message, path, OK and zone.
        Log.i("myloc", "SetUpMapaAmigo:");
        // This resets the path-click flag each time a friend marker is set up.
        click_icon_path=false;
        float [] Dis = new float[1];
        // The distance between the two points goes into Dis[0] in metres, so the array needs at
        // least one element.
        Location.distanceBetween(latlon.latitude, latlon.longitude, latlonMy.latitude, latlonMy.longitude,Dis);
        Log.e("myloc", "latlonMy.latitude:"+latlonMy.latitude+" latlonMy.longitude "+latlonMy.longitude);
        DecimalFormat Fdis= new DecimalFormat ("#.##", new DecimalFormatSymbols(Locale.US));
        // The distance is rounded to two decimals before it goes into the snippet, e.g. 1234.5678
        // m becomes "1234.57" and then 1234.57. The US symbols keep '.' as the separator so
        // parseDouble accepts it; with a ',' locale it would throw NumberFormatException.
        final double Distancia= Double.parseDouble( Fdis.format(Dis[0]));
        Log.e("myloc", "Distancia:"+Distancia+" desde "+Email+" Dist oroginal:"+Dis);
        // The owner's e-mail from the file decides the marker colour below.
        String EmailOwner= Nameemail();
        BitmapDescriptor iconamigo = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
        // The owner's own email keeps the red marker and any other email gets green. A "GPRS"
        // source then overrides both with the resource icon.
        if  (!EmailOwner.equals(Email))
            iconamigo = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
        Log.e("myloc", "Twitter 1");
        if  ("GPRS".equals(GPS))
            iconamigo = BitmapDescriptorFactory.fromResource(R.drawable.cel_verd);
        BitmapDescriptor descriptor;
        int sdk=Build.VERSION.SDK_INT;
        Log.e("myloc", "Twitter 2");

        // Custom view markers are used only while vertion is 1 and the device SDK is above 10.
        // Otherwise a default or resource icon is used.
        if (vertion==1 && sdk>10){
            Log.e("myloc", "Twitter 22");
            if (ICO_Foto!=null){
                Log.e("myloc", "Twitter 23");
                descriptor = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(ICO_Foto, ICO_Foto.getWidth() / 3, ICO_Foto.getHeight() / 3, false));
                LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The marker icon is this layout rendered by createDrawableFromView, with the
                // contact name filled in and, on this path, the photo.
                View markerNew = inflater.inflate(R.layout.custom_marker_layout, null);
                TextView nome_pessoa = (TextView) markerNew.findViewById(R.id.nome_pessoa);
                nome_pessoa.setText(Nome);
                // A "GPRS" source also swaps the frame image inside the custom marker.
                if ("GPRS".equals(GPS)){
                    Log.e("myloc", "Twitter 24");
                    ImageView IconGPRS = (ImageView) markerNew.findViewById(R.id.Image_marker);
                    Bitmap srcBitmapLocal = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.custom_marker_gprs);
                    IconGPRS.setImageBitmap(srcBitmapLocal);
                }
                Log.e("myloc", "Twitter 24");
                ImageView imgPhoto = (ImageView) markerNew.findViewById(R.id.num_txt);
                // The photo is shown at half its size with integer division, e.g. 96x96 becomes
                // 48x48. A side under 2 px becomes 0 and createScaledBitmap throws.
                imgPhoto.setImageBitmap(Bitmap.createScaledBitmap(ICO_Foto, ICO_Foto.getWidth() / 2, ICO_Foto.getHeight() / 2, false));
                map.addMarker(new MarkerOptions()
                        .position(latlon).title(getString(R.string.Title_Marker)+Email)
                        .icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(markerNew)))
                        .snippet(Texto+"&&"+Nome+"$"+String.valueOf(Distancia)+"*"));
                Log.e("myloc", "Twitter 3");
            }else{
                Log.e("myloc", "Twitter 33");
                LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View markerNew = inflater.inflate(R.layout.custom_marker_layout, null);
                TextView nome_pessoa = (TextView) markerNew.findViewById(R.id.nome_pessoa);
                nome_pessoa.setText(Nome);
                ImageView imgPhoto = (ImageView) markerNew.findViewById(R.id.num_txt);
                Log.e("myloc", "Twitter 34");
                Marker myMarker = map.addMarker(new MarkerOptions()
                        .position(latlon).title(getString(R.string.Title_Marker)+Email)
                        .icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(markerNew)))
                        .snippet(Texto+"&&"+Nome+"$"+String.valueOf(Distancia)+"*"));
                Log.e("myloc", "Twitter 4");
                // Only the no-photo and fallback paths open the info window right away; the photo
                // path leaves it closed.
                myMarker.showInfoWindow();
            }
        }else{
            Log.e("myloc", "Twitter 5");
            Marker myMarker = map.addMarker(new MarkerOptions()
                    .position(latlon).title(getString(R.string.Title_Marker)+Email)
                    .icon(iconamigo)
                    .snippet(Texto+"&&"+Nome+"$"+String.valueOf(Distancia)+"*"));
            Log.e("myloc", "Twitter 6");
            myMarker.showInfoWindow();
        }


 //Info Window amigo
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(final Marker myMarker) {
                Log.i("myloc", "Entre onInfoWindowClick Amigos");
                String EmailMarker = myMarker.getTitle();
                Integer lenemail = EmailMarker.length();
                int positionPUNTOS = EmailMarker.indexOf(":");
                // The email is the text after the first ':' in the title. If there is no ':',
                // indexOf gives -1 and the whole title is used.
                final String EmailBusca=EmailMarker.substring(positionPUNTOS+1, lenemail);
                // The dialog uses the ThemeDialog style. Its buttons are looked up in the inflated
                // view v, so they can be wired after show().
                ContextThemeWrapper ctw = new ContextThemeWrapper( MapaFilesOK2.this, R.style.ThemeDialog );
                AlertDialog.Builder itemAmigoDilog = new AlertDialog.Builder(ctw);
                View v = getLayoutInflater().inflate(R.layout.layout_info_amigo_noti3, null);
                Log.e("myloc", "Entre layout_info_amigo_noti3");
                int position;
                int positionPes;
                position=0;
                positionPes=0;
                String MyNameAmigo="";
                String busconome = myMarker.getSnippet();
                busconome.length();
                position=busconome.indexOf("&");
                positionPes=busconome.lastIndexOf("$");
                // The snippet is built as Texto&&Nome$Distancia*. The name starts two characters
                // after the first '&' and ends at the last '$', before the distance. This holds only
                // while Texto has no '&'.
                MyNameAmigo=myMarker.getSnippet().substring(position+2, positionPes);
                // The title is the Amigo string followed by the name. For the snippet
                // x&&Ana$150.0*, the name is Ana.
                itemAmigoDilog.setTitle(getString(R.string.Amigo)+""+MyNameAmigo);
                itemAmigoDilog.setCancelable(true);
                itemAmigoDilog.setView(v);
                itemAmigoDilog.show();
//Se Borra el amigo de la lista
                ImageButton button = (ImageButton) v.findViewById(R.id.DeleteUser);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String IMEI=imei();
                        // The frame holds fixed fields, the command, the friend's email and this
                        // device's id, ending with ';'.
                        String TextoNRL="999,999,MYLOCNDU,"+EmailBusca+","+IMEI+";";
                        try {
                            Toast.makeText(getApplicationContext(), getString(R.string.Delete_User),Toast.LENGTH_SHORT).show();
                            MapaFiles.envia_socket(TextoNRL);
                            // The simulated back key closes the friend dialog after the delete
                            // frame is handed to the socket.
                            simulateKey(KeyEvent.KEYCODE_BACK);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
//Se Pide la posicon del amigo.
                ImageButton buttonRequestLoc = (ImageButton) v.findViewById(R.id.RequestLoc);
                buttonRequestLoc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String IMEI=imei();
                        // Location request frame: MYLOCNRL, the friend's e-mail, this device's id
                        // and a trailing 0.
                        String TextoNRL="999,999,MYLOCNRL,"+EmailBusca+","+IMEI+",0;";
                        try {
                            MapaFiles.envia_socket(TextoNRL);
                            simulateKey(KeyEvent.KEYCODE_BACK);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                });
// Se envia el mensaje
                ImageButton buttonSendMessage = (ImageButton) v.findViewById(R.id.SendMessage);
                buttonSendMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is closed before the content view is swapped.
                        simulateKey(KeyEvent.KEYCODE_BACK);
                        //Chat de mensajeria
                        View Chat_View = getLayoutInflater().inflate(R.layout.layout_chat, null);
                        TextView Mssg_To = (TextView) Chat_View.findViewById(R.id.Mssg_To);
                        Mssg_To.setText(EmailBusca);
                        // This replaces the whole activity layout, so the map leaves the screen.
                        // The findViewById calls below only find the chat views because they run
                        // after this.
                        setContentView(Chat_View);
                        //Escribe mensaje
                        final EditText msgEdit = (EditText) findViewById(R.id.msg_edit);
                        Button sendBtn = (Button) findViewById(R.id.send_btn);
                        sendBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String IMEI = imei();
                                String Msg_Ami = msgEdit.getText().toString();
                                // The field is cleared before the send, so the text is gone even
                                // if sending fails.
                                msgEdit.setText(null);
                                // The message text goes into the comma-separated frame as-is. Any
                                // ',' or ';' in it ends up inside the frame.
                                String TextoMSG = "999,999,MYLOCNMG," + EmailBusca + "," + IMEI + ",99," + Msg_Ami + ",;";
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
                                // Exit starts this activity again with its original intent and
                                // finishes the instance showing the chat, which brings back the
                                // map layout.
                                startActivity(getIntent());
                                finish();
                            }

                        });
                    }
                });
//Se pintan los trazos del Amigos
                ImageButton buttonPath = (ImageButton) v.findViewById(R.id.Path);
                buttonPath.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shows the friend's history, which first clears every marker from the
                        // map.
                        percursos(EmailBusca);
                    }
                });
//Cancel o OK
                ImageButton buttonOk = (ImageButton) v.findViewById(R.id.Ok);
                buttonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // OK only closes the dialog, by sending a back key.
                        simulateKey(KeyEvent.KEYCODE_BACK);
                    }
                });
//Se crea la zona en  el amigo
                ImageButton buttonZone = (ImageButton) v.findViewById(R.id.Zone);
                buttonZone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // These fields are static, so the zone request outlives this dialog and is
                        // shared by every instance of the activity.
                        click_zona_amigo=true;
                        email_click_amigo_zona=EmailBusca;
                        simulateKey(KeyEvent.KEYCODE_BACK);
                        // This removes every marker from the map, not just this friend's.
                        map.clear();
                        Toast.makeText(getBaseContext(), getString(R.string.crear_zona), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

//Se mueve la camara y se establece la ubicacion.
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // The camera animates to the friend at zoom 15, with bearing and tilt both 90.
        final CameraPosition Posicion = new CameraPosition.Builder()
                .target(latlon).zoom(15).bearing(90).tilt(90).build();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(Posicion));
    }
//Envia la tecla indicada desde otro hilo (4 = Volver, p. ej. para cerrar el dialogo).
    public static void simulateKey(final int KeyCode) {
        // sendKeyDownUpSync cannot run on the main thread, so the key is sent from a new thread.
        // Any failure, such as a missing permission to inject keys, is dropped silently.
        new Thread() {
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(KeyCode);
                } catch (Exception e) {
                }
            }
        }.start();
    }













  /**
   * Draws this device's marker, or the followed device's marker in browser mode. With vertion 1 it
   * first loads notification counts, then builds a custom-view marker with name, photo, source
   * frame and a total-count badge, and opens its info window. Finally it installs the own-account
   * listener, whose dialog shows the three counters.
   */
  private void setUpMap(LatLng latlon, String Email, String Texto, String Nome, Bitmap photoBitmap, String GPS) throws IOException {

 	 // Leaves path mode, so getInfoContents uses the normal layouts for this marker.
 	 click_icon_path= false;
 	 
     	 Log.i("myloc", "SetUpMapa");

		TextView nome_pessoa;
		TextView num_solicitaciones;
		ImageView Icononotif;
		ImageView imgPhoto;	
 
	    String EmailOwner = Nameemail();

	    BitmapDescriptor iconamigo = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);

	   // The owner's e-mail keeps red, any other e-mail gets green, and a network fix switches to
	   // cel_verd. This icon ends up on the marker only in the non-browser fallback branch below.
	   if (EmailOwner.equals(Email)) {
            iconamigo = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
       } else {
	       iconamigo = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
	   }
	   
       if (GPS=="GPRS") {
    	   iconamigo = BitmapDescriptorFactory.fromResource(R.drawable.cel_verd);
       }
      	 
       String IMEI_Noti = imei();

       
       Log.i("myloc", "SetUpMapa:verifico version");
       
       if (vertion == 1) {
       	
       	// Notification page for this device. Its response is read synchronously just below.
       	String notificaciones = path_site + "Android_Noti_My.php"+"?imei="+IMEI_Noti;
       	Log.i("myloc", "SetUpMapa:Archivo Noti:"+notificaciones);
       	String Notificaciones_Array;
       	try {
       		Log.i("myloc","SetUpMapa:Try");
		    		// get() blocks until doInBackground returns the JSON, and the text is parsed
		    		// here. The task's own onPostExecute runs later and writes the typed counters
		    		// again.
		    		Notificaciones_Array = new JSONParse_Noti_My().execute(notificaciones).get();     	
		        	Log.i("myloc", "SetUpMapa:Notificaciones_Array:"+Notificaciones_Array);
		        	JSONArray Notificaciones_Array_JSon = new JSONArray(Notificaciones_Array);  

		        	for(int i=0;i<Notificaciones_Array_JSon.length();i++){  
	
		        		JSONObject Notificaciones_Array_Data = Notificaciones_Array_JSon.getJSONObject(i);  
	
		        		int tipo_noti = Notificaciones_Array_Data.getInt("tipo");
		        		int cantidad_noti = Notificaciones_Array_Data.getInt("cantidad");
		  
	
		        			// Each entry adds its cantidad to its typed counter and to the total.
		        			// Entries with tipo 0 and cantidad 2, and tipo 2 and cantidad 3, raise
		        			// loc by 2, mess by 3 and the total by 5.
		        			if (tipo_noti==0) {
		        				numero_solicitaciones_loc = numero_solicitaciones_loc + cantidad_noti;
		        				numero_solicitaciones = numero_solicitaciones + cantidad_noti;
		        			}	
		        			if (tipo_noti==1) {
		        				numero_solicitaciones_ami = numero_solicitaciones_ami + cantidad_noti;
		        				numero_solicitaciones = numero_solicitaciones + cantidad_noti;
		        			}	
		
		        			if (tipo_noti==2) {
		        				numero_solicitaciones_mess = numero_solicitaciones_mess + cantidad_noti;
		        				numero_solicitaciones = numero_solicitaciones + cantidad_noti;
		        				
		     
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

		// Custom-view markers need vertion 1 and an API level above 10. The else branch further
		// down builds a simpler marker.
		if (vertion == 1 && sdk > 10 ) {

			if (photoBitmap != null) {							
				Log.e("myloc","6A");

				int photoBitmapWidth = photoBitmap.getWidth() / 3;
				int photoBitmapHeight = photoBitmap.getHeight() / 3;
				Bitmap bitmapResized = Bitmap.createScaledBitmap(photoBitmap, photoBitmapWidth, photoBitmapHeight, false);
				iconamigo = BitmapDescriptorFactory.fromBitmap(bitmapResized);
				LayoutInflater inflater = (LayoutInflater)  this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View markerNew = inflater.inflate(R.layout.custom_marker_layout, null);


				nome_pessoa = (TextView)markerNew.findViewById(R.id.nome_pessoa);
				nome_pessoa.setText(Nome);
				nome_pessoa.setTextSize(15);
				nome_pessoa.setTextColor(Color.parseColor("#990099"));
				nome_pessoa.setTypeface(null, Typeface.BOLD_ITALIC);
			

				// The badge icon and number appear only when the total count is positive.
				if (numero_solicitaciones > 0 ) {
				    	Log.e("myloc","5A");
				Icononotif = (ImageView)markerNew.findViewById(R.id.icono_notificaciones);
				Bitmap srcBitmapLocal2 = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.icono_notificaciones);
				Icononotif.setImageBitmap(srcBitmapLocal2);			
			  
				num_solicitaciones = (TextView)markerNew.findViewById(R.id.solicitaciones);
				num_solicitaciones.setText(String.valueOf(numero_solicitaciones));				
				}
								
		
				if (GPS=="GPRS") {
				    	Log.e("myloc","AA");
				    	ImageView IconGPRS = (ImageView)markerNew.findViewById(R.id.Image_marker);
					     Bitmap srcBitmapLocal = BitmapFactory.decodeResource(
					     getApplicationContext().getResources(), R.drawable.custom_marker_gprs);
					     IconGPRS.setImageBitmap(srcBitmapLocal);
				}   
				
			

				imgPhoto = (ImageView)markerNew.findViewById(R.id.num_txt);


				int newWidth = photoBitmap.getWidth()/2;
				int newHeight = photoBitmap.getHeight()/2;
				Bitmap getAvatarBitmapResized = Bitmap.createScaledBitmap(photoBitmap, newWidth, newHeight, false);

				imgPhoto.setImageBitmap(getAvatarBitmapResized);


				// The snippet is text&&name with no distance part and no trailing '*', so
				// getInfoContents does not treat it as a friend.
				MarkerOptions opMarkers=new MarkerOptions().position(latlon)
				.title(getString(R.string.Title_Marker) + Email)
						.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(markerNew)))
						.snippet(Texto +"&&"+Nome);
				
				    	Log.e("myloc","2A");	
                Marker myMarker = map.addMarker(opMarkers);
	            myMarker.showInfoWindow();
					
			}else{

					LayoutInflater inflater = (LayoutInflater)  this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View markerNew = inflater.inflate(R.layout.custom_marker_layout, null);


					nome_pessoa = (TextView) markerNew.findViewById(R.id.nome_pessoa);
					nome_pessoa.setText(Nome);
					nome_pessoa.setTextSize(15);
					nome_pessoa.setTextColor(Color.parseColor("#990099"));
					nome_pessoa.setTypeface(null, Typeface.BOLD_ITALIC);
				

				ImageView view = (ImageView) markerNew.findViewById(R.id.num_txt);
				Log.e("myloc","1B");
							
					     MarkerOptions opMarkers;
					     // In browser mode the marker uses a fixed drawable instead of the
					     // rendered view.
					     if (Browser_Launch=="1") {
					        	opMarkers = new MarkerOptions().position(latlon)
    	     		    		.title(getString(R.string.Title_Marker) + Email)
    	     		    		.icon(BitmapDescriptorFactory.fromResource(R.drawable.twitter))
    	     		    		.snippet(Texto +"&&"+Nome);  
					     }else{							    
			             opMarkers = new MarkerOptions().position(latlon)
    	     		    		.title(getString(R.string.Title_Marker) + Email)
    	     		    		.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(markerNew)))
    	     		    		.snippet(Texto +"&&"+Nome);        
					     }
					        
                Marker myMarker = map.addMarker(opMarkers);
		        myMarker.showInfoWindow();
					
							
				}
		}else{

		// Fallback marker. The frame image shows the source, either network or satellite, and the
		// rendered view becomes the icon only above API 10.
		Log.i("myloc","SETUPMAPA:else por ser version no paga");
			LayoutInflater inflater = (LayoutInflater)  this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View markerNew = inflater.inflate(R.layout.custom_marker_layout, null);
			 
			 if (GPS=="GPRS") {
				    	Log.i("myloc","SETUPMAPA:GPS=GPRS");
				        ImageView IconGPRS = (ImageView)markerNew.findViewById(R.id.Image_marker);
					     Bitmap srcBitmapLocal = BitmapFactory.decodeResource(
					     getApplicationContext().getResources(), R.drawable.cel_verdok1);
					     IconGPRS.setImageBitmap(srcBitmapLocal);
			}else{
				    	Log.i("myloc","SETUPMAPA:GPS not GPRS");
					    
			            ImageView IconGPRS = (ImageView)markerNew.findViewById(R.id.Image_marker);
					    Bitmap srcBitmapLocal = BitmapFactory.decodeResource( getApplicationContext().getResources(), R.drawable.custom_markersf);
			      	    IconGPRS.setImageBitmap(srcBitmapLocal);
			} 
				    	Log.i("myloc","SETUPMAPA:SALGO GPS=GPRS");		
   
			nome_pessoa = (TextView)markerNew.findViewById(R.id.nome_pessoa);
			nome_pessoa.setText(Nome);
			nome_pessoa.setTextSize(15);
			nome_pessoa.setTextColor(Color.parseColor("#990099"));
			nome_pessoa.setTypeface(null, Typeface.BOLD_ITALIC);
		
			Log.i("myloc","SETUPMAPA:CANTIDAD NOTIFICACIONES");		
			
			if (numero_solicitaciones > 0 ) {	
			        Icononotif = (ImageView)markerNew.findViewById(R.id.icono_notificaciones);
			      	Bitmap srcBitmapLocal2 = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.icono_notificaciones);
			       	Icononotif.setImageBitmap(srcBitmapLocal2);			
			        
			       	num_solicitaciones = (TextView)markerNew.findViewById(R.id.solicitaciones);
			        num_solicitaciones.setText(String.valueOf(numero_solicitaciones));				
			}
										
			Log.i("myloc","SETUPMAPA:notificaciones=0");		
			if (sdk > 10) {
				Log.i("myloc", "SETUPMAPA:sdk >10");
				iconamigo = BitmapDescriptorFactory.fromBitmap(createDrawableFromView(markerNew));
			}
			Log.i("myloc", "SETUPMAPA:salgo sdk");
			
		    		
		    Log.i("myloc","SETUPMAPA:ARMO MARKER TITLE:"+getString(R.string.Title_Marker) + Email);
		    Log.i("myloc","SETUPMAPA:ARMO MARKER SNIPPLE:"+Texto +"&&"+Nome);
		    						    
		    // In browser mode the marker gets only a position and a snippet, so it has no title
		    // and the default icon.
		    if (Browser_Launch=="1") {
		    	        Log.e("myloc","C");
		    	        MarkerOptions opMarkers = new MarkerOptions().position(latlon)
			    		    .snippet(Texto +"&&"+Nome);						   
                Marker myMarker = map.addMarker(opMarkers);
		        myMarker.showInfoWindow();
		    }else{
		    	    	Log.e("myloc","D");
					    MarkerOptions opMarkers;					    	
					    
					    opMarkers = new MarkerOptions().position(latlon)
					    		.title(getString(R.string.Title_Marker) + Email)
					    		.icon(iconamigo)
					    		.snippet(Texto +"&&"+Nome);
                Marker myMarker = map.addMarker(opMarkers);	
		        myMarker.showInfoWindow();
		    }	  
			}
		Log.i("myloc", " FIM SETUPMAPA");   	
      	    
		// From here on, a click on any marker's info window opens the own-account dialog, until
		// another setUp call replaces the listener.
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
       	       @Override
       	      public void onInfoWindowClick(final Marker myMarker) {
                   Log.i("myloc", "Entre onInfoWindowClick MY");

                   String EmailMarker, nameMy;
                   Integer lenemail;
                   String busconome = "";
                   int position, longnome;

                   EmailMarker = myMarker.getTitle();
                   lenemail = EmailMarker.length();
                   int positionPUNTOS = EmailMarker.indexOf(":");
                   EmailMarker.substring(positionPUNTOS + 1, lenemail); // get email

                   busconome = myMarker.getSnippet();
                   longnome = busconome.length(); // length marker name
                   position = busconome.indexOf("&"); // position & for get name
                   // The name runs from two characters after the first '&' to the end. For x&&Ana,
                   // position is 1, so the name is taken from offset 3: Ana.
                   nameMy = myMarker.getSnippet().substring(position + 2, longnome); // get name

                   LayoutInflater inflater = getLayoutInflater();
                   View v = inflater.inflate(R.layout.layout_info_my_noti3, null);

                   Log.e("myloc", "layout_info_my_noti3");
                   final ContextThemeWrapper ctw = new ContextThemeWrapper(MapaFilesOK2.this, R.style.ThemeDialog);

                   AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
                   builder.setView(v);
                   builder.setTitle(nameMy);

                   Button notificationsButton = (Button) v.findViewById(R.id.notifications);
                   // Each button shows its counter's value at the moment the dialog opens.
                   notificationsButton.setText(String.valueOf(numero_solicitaciones_ami));
                   notificationsButton.setOnClickListener(new Button.OnClickListener() {

                       public void onClick(View v) {
                           workAdd_Notifications();
                       }


                       private void workAdd_Notifications() {

                           String IMEI = imei();
                                                   
                           // Page listing the pending friendship requests for this device.
                           // BuscaSolicitaciondeAmizade shows them for confirmation.
                           String Listaamigos = path_site + "consultar_solic_amizade.php?imei="+IMEI;
                           
                           new BuscaSolicitaciondeAmizade().execute(Listaamigos);

                       }
                   });

                   Button RequestLocMyButton = (Button) v.findViewById(R.id.RequestLocMy);
                   RequestLocMyButton.setText(String.valueOf(numero_solicitaciones_loc));
                   RequestLocMyButton.setOnClickListener(new Button.OnClickListener() {

                       public void onClick(View v) {

                           final Dialog webViewDialog1 = new Dialog(ctw);
                           webViewDialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                           // Dialog with a WebView listing this device's location requests, plus
                           // close and clear buttons.
                           webViewDialog1.setContentView(R.layout.webview_locreq_my2);
                           webViewDialog1.setCancelable(true);

                           ImageButton btClose = (ImageButton) webViewDialog1.findViewById(R.id.close);
                           btClose.setOnClickListener(new View.OnClickListener() {
                               public void onClick(View v) {
                                   webViewDialog1.dismiss();
                               }
                           });

                           Button clear_locreq_my = (Button) webViewDialog1.findViewById(R.id.ok);
                           clear_locreq_my.setOnClickListener(new View.OnClickListener() {
                               public void onClick(View v) {

                                   Toast.makeText(getBaseContext(), getString(R.string.update), Toast.LENGTH_LONG).show();

                                   String IMEI = imei();

                                   // MYLOCCLEAR frame with type 0, the location-request type, for
                                   // this device.
                                   String TextoFM = "999,999,MYLOCCLEAR," + IMEI + ",0," + ";";
                                   try {
                                       envia_socket(TextoFM);
                                   } catch (IOException e) {
                                       e.printStackTrace();
                                   }

                                   webViewDialog1.dismiss();

                                   // All four counters are set to zero locally and the markers are
                                   // reloaded, so the badges show 0 until the next notification
                                   // fetch.
                                   numero_solicitaciones_loc = 0;
                                   numero_solicitaciones_ami = 0;
                                   numero_solicitaciones_mess = 0;
                                   numero_solicitaciones = 0;


                                   Toast.makeText(getApplicationContext(), getString(R.string.onMapLongClick), Toast.LENGTH_SHORT).show();

                                   String pageactual = path_site + "Android_Actual.php?imei="+IMEI;
                                   new JSONParse().execute(pageactual);

                                   simulateKey(KeyEvent.KEYCODE_BACK);

                               }
                           });

                           WebView webView = (WebView) webViewDialog1.findViewById(R.id.webViewLocReq);
                           webView.setScrollbarFadingEnabled(false);
                           webView.setHorizontalScrollBarEnabled(false);

                           // WebView Settings
                           WebSettings ws = webView.getSettings();

                           // JavaScript stays off, and the cache is cleared so that the page is
                           // loaded fresh.
                           ws.setJavaScriptEnabled(false);
                           // The user agent here differs from the one the message dialog sets.
                           webView.getSettings().setUserAgentString("AndroidWebViewLocReq");
                           webView.clearCache(true);

                           String imei = imei();

                           String url = "http://www.geo-service.example/app/consultar_locreq_android.php?imei=" + imei;
                           webView.loadUrl(url);

                           webViewDialog1.show();

                       }

                   });


                   Button SendMessageMyButton = (Button) v.findViewById(R.id.SendMessageMy);
                   SendMessageMyButton.setText(String.valueOf(numero_solicitaciones_mess));
                   SendMessageMyButton.setOnClickListener(new Button.OnClickListener() {

                       public void onClick(View v) {

                           Log.e("myloc", "Message Clicked");

                           final Dialog webViewDialog = new Dialog(ctw);
                           webViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                           webViewDialog.setContentView(R.layout.webview_mess_my2);
                           webViewDialog.setCancelable(true);

                           ImageButton btClose = (ImageButton) webViewDialog.findViewById(R.id.close);
                           btClose.setOnClickListener(new View.OnClickListener() {
                               public void onClick(View v) {
                                   webViewDialog.dismiss();
                               }
                           });

                           // Clears messages on the server only. Unlike the location clear, this
                           // leaves the local counters unchanged.
                           Button clear_mess_my = (Button) webViewDialog.findViewById(R.id.clear_mess_my);
                           clear_mess_my.setOnClickListener(new View.OnClickListener() {
                               public void onClick(View v) {

                                   Toast.makeText(getBaseContext(), getString(R.string.update), Toast.LENGTH_LONG).show();

                                   String IMEI = imei();

                                   String TextoFM = "999,999,MYLOCCLEAR," + IMEI + ",2," + ";"; // LIMPIA MENSAJES DEL TELEFONO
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

                           // WebView Settings
                           WebSettings ws = webView.getSettings();

                           ws.setJavaScriptEnabled(false);
                           webView.getSettings().setUserAgentString("AndroidWebView");
                           webView.clearCache(true);

                           String imei = imei();

                           String url = "http://www.geo-service.example/app/consultar_mess_android.php?imei=" + imei;

                           webView.loadUrl(url);

                           webViewDialog.show();

                       }

                   });


                   // The dialog is created and shown before the remaining buttons are wired. They
                   // respond once the listeners below are set.
                   Button button = (Button) v.findViewById(R.id.Ok);
                   android.app.AlertDialog dialog = builder.create();
                   dialog.show();


                   ImageButton PathButton = (ImageButton) v.findViewById(R.id.Path);
                   PathButton.setOnClickListener(new Button.OnClickListener() {
                       public void onClick(View v) {

                           String ImeiBusca;
                           ImeiBusca = imei();
                           // Shows this device's own history by id through percursosMy, which also
                           // closes this dialog with a back key.
                           percursosMy(ImeiBusca);

                       }
                   });


                   ImageButton Sharebutton = (ImageButton) v.findViewById(R.id.Share);
                   Sharebutton.setOnClickListener(new Button.OnClickListener() {
                       public void onClick(View v) {

                           Log.e("myloc", "My Share");

                           String TextoFM, passfm;
                           String IMEI = imei();


                           // twelve-digit share password
                           long passw = 100000000000L + (long) (new SecureRandom().nextDouble() * 900000000000L);
                           passfm = "PASSW" + passw;
                           TextoFM = "0,999,MYLOCPASS," + passfm + "," + IMEI + ";";

                           try {
                               envia_socket(TextoFM);
                           } catch (IOException e) {
                               e.printStackTrace();
                           }

                           Intent sendIntent = new Intent();
                           sendIntent.setAction(Intent.ACTION_SEND);
                           sendIntent.putExtra(Intent.EXTRA_TEXT, getText(R.string.text_share) + "  http://www.geo-service.example/app/share.php?share=" + passfm);
                           sendIntent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.subject_share));
                           sendIntent.setType("text/plain");
                           startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));


                       }
                   });


                   ImageButton Close_My = (ImageButton) v.findViewById(R.id.Close_My);
                   Close_My.setOnClickListener(new Button.OnClickListener() {
                       public void onClick(View v) {

                           // Closes the own-account dialog with a simulated back key.
                           simulateKey(KeyEvent.KEYCODE_BACK);

                       }
                   });

               }
           });

        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // The camera animates to the marker at zoom 15, with bearing and tilt both 90 degrees.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(latlon).zoom(15).bearing(90).tilt(90)
                .build();

        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    }









	/**
	 * Renders a view that is not attached to any window into a bitmap. The view gets wrap-content
	 * params, is measured without limits, is laid out at its measured size and is drawn onto an
	 * ARGB_8888 bitmap of that size. The setUp methods use it to turn marker layouts into icons.
	 */
	@SuppressLint("NewApi")
	public static Bitmap createDrawableFromView(View view) {

		view.setLayoutParams(new ActionBar.LayoutParams( (ActionBar.LayoutParams.WRAP_CONTENT),  (ActionBar.LayoutParams.WRAP_CONTENT)));

		// UNSPECIFIED lets the view and its children take their natural size, so the bitmap fits
		// the content exactly.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);


		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());


		view.buildDrawingCache();



		// A view that measures 0 in either dimension makes createBitmap throw
		// IllegalArgumentException.
		Bitmap b=Bitmap.createBitmap( view.getMeasuredWidth(),  view.getMeasuredHeight(),Bitmap.Config.ARGB_8888);



		Canvas c = new Canvas(b);
		view.draw(c);
		return b;
	}
	
	private BitmapDescriptor setImageURI(Uri contact_Photo)  {
		return null;
	}

	/**
	 * Shows a friend's history. It turns off the my-location layer, clears the map and fetches the
	 * path page, and JSONParse1 then draws each point through setUpMap1.
	 */
	public void percursos(String Email){
		map.setMyLocationEnabled(false);
		Toast.makeText(getBaseContext(), getString(R.string.Historico), Toast.LENGTH_LONG).show();
		map.clear();
		// The page has the 20 suffix unless vertion is 1, in which case the plain Percursos page
		// is used.
		String percursos=path_site+"Percursos20.php?email="+Email;
		if (vertion==1){
		percursos=path_site+"Percursos.php?email="+Email;
		}
		new JSONParse1().execute(percursos);
	}
	/**
	 * Own history by device id. The trailing back key closes the own-account dialog that calls
	 * this.
	 */
	public void percursosMy(String Imei){
		map.setMyLocationEnabled(false);
		Toast.makeText(getBaseContext(), getString(R.string.Historico), Toast.LENGTH_LONG).show();
		map.clear();
		String percursos=path_site+"PercursosMy20.php?imei="+Imei;
		if (vertion==1){
		percursos=path_site+"PercursosMy.php?imei="+Imei;
		}
		new JSONParse1().execute(percursos);
		simulateKey(KeyEvent.KEYCODE_BACK);
	}
	/**
	 * Speed button handler, wired in onCreate. It opens the speed-limit editor.
	 */
	public void SetVelocity2(View v) {

		Log.e("myloc","SetVelocity2");
		try {
			setvelocity2();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
	}
	/**
	 * Button form of the Menu_FR item. It fetches the friend list and draws it through JSONParse2.
	 */
	public void SeeFriendMenu(View friends2) {
		Toast.makeText(getApplicationContext(),getString(R.string.Menu_FR), Toast.LENGTH_SHORT).show();


		String IMEI1=imei();

		String pageamigos=path_site+"Android_Amigos2.php?imei="+IMEI1;
		if (vertion==1){
		 pageamigos=path_site+"Android_Amigos.php?imei="+IMEI1;
		}
		new JSONParse2().execute(pageamigos);
	}
	/**
	 * Button form of Menu_ADD. The result comes back in onActivityResult under PICK_CONTACT.
	 */
	public void AddMenuFriend(View contact) {
	    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
	    startActivityForResult(contactPickerIntent, PICK_CONTACT);
	  }
	
	public void transporteboton(View trans) throws IOException{
		String EmailInstalled=Nameemail();
		if ((EmailInstalled.indexOf("@CM") != -1)||(EmailInstalled.indexOf("@cm") != -1)){
			Log.e("myloc","MENU COMPA");
		Toast.makeText(getApplicationContext(),getString(R.string.transporteboton), Toast.LENGTH_SHORT).show();
	}else{
	Toast.makeText(getApplicationContext(), getString(R.string.transportebotonrequest), Toast.LENGTH_SHORT).show();	
		RequestTransportMenu(null);	
	}
	}
	
	/**
	 * Button form of the share menu item. It registers a new password and then opens the share
	 * chooser.
	 */
	public void OpenShare(View v2) {

		Log.e("myloc","OpenShare bitton");
		Toast.makeText(getApplicationContext(), getString(R.string.Menu_SHARE), Toast.LENGTH_SHORT).show();
		

		String IMEI = imei();
		// Twelve-digit share password registered on the server and sent in the share link
		Random randomGenerator = new SecureRandom();
		long min = 100000000000L;
	    long max = 999999999999L;
	    // max - min + 1 is 900000000000, the same span the menu items use. For nextDouble() 0.5
	    // the password is 550000000000.
	    long passw = min + (long) (randomGenerator.nextDouble() * (max - min + 1)); 
		String passfm="PASSW"+passw;
		String TextoFM = "0,999,MYLOCPASS," + passfm + "," + IMEI + ";";
		try {
			envia_socket(TextoFM);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		Intent sendIntent3 = new Intent();
		sendIntent3.setAction(Intent.ACTION_SEND);
		sendIntent3.putExtra(Intent.EXTRA_TEXT, getText(R.string.text_share)+"  http://www.tracker.example/app/share.php?share="+passfm);
		sendIntent3.putExtra(Intent.EXTRA_SUBJECT, (getText(R.string.subject_share)));
		sendIntent3.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent3, getResources().getText(R.string.send_to)));

	}
	/**
	 * The on-screen Menu button opens the menu built by onCreateOptionsMenu.
	 */
	public void OpenMenu(View v) {
		
		 	openOptionsMenu();


	}
	
	@Override
	public void onLowMemory() {
	    super.onLowMemory();
	}
    
    /**
     * Invitation e-mail. It opens a mail chooser addressed to the picked contact with a fixed CC,
     * then sends a MYLOCFYF frame naming the invitee.
     */
    protected void SendEmail(String textTo) {

        String textMessage = getString(R.string.Email)+getString(R.string.Email1)+getString(R.string.Email11)+getString(R.string.Email2)+textTo+getString(R.string.Email3);
        String textSubject = getString(R.string.MyLoc_Invitation);
        String cc="contact@tracker.example";
        String to = textTo.toString();
        String subject = textSubject.toString();
        String message = textMessage.toString();

        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        email.putExtra(Intent.EXTRA_CC, new String[]{ cc});
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, message);

        // message/rfc822 limits the chooser to apps that handle e-mail.
        email.setType("message/rfc822");

       // The frame is sent right after the chooser opens, whether or not the mail is actually
       // sent.
       startActivity(Intent.createChooser(email,  getString( R.string.Email_App)));
       String IMEIFYF=imei();
       String TextFYF = "999,999,MYLOCFYF," + to +","+IMEIFYF+ ";";
       try {
			envia_socket(TextFYF);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }



	/**
	 * Works like SendEmail, but with transport text. It also sends a MYLOCNMG message frame
	 * addressed to the owner's own e-mail.
	 */
	protected void SendTransportRequest(String textTo) {

		String textMessage = getString(R.string.Email31)+getString(R.string.Email3);
		String textSubject = getString(R.string.MyLoc_Transport);
		String cc="contact@tracker.example";
		String to = textTo.toString();
		String subject = textSubject.toString();
		String message = textMessage.toString();

		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
		email.putExtra(Intent.EXTRA_CC, new String[]{ cc});
		email.putExtra(Intent.EXTRA_SUBJECT, subject);
		email.putExtra(Intent.EXTRA_TEXT, message);

		email.setType("message/rfc822");

		startActivity(Intent.createChooser(email,  getString( R.string.Email_App)));
		String IMEIFYF=imei();
		String TextFYF = "999,999,MYLOCFYF," + to +","+IMEIFYF+ ";";
		try {
			envia_socket(TextFYF);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			String meuemail = Nameemail();
			// Message frame to the own address. Its text is S: plus the e-mail, and the final
			// field is fixed.
			String TextoMSG= "999,999,MYLOCNMG," + meuemail + "," + IMEIFYF + ",99,S:"+meuemail+",350000000000000;";
			MapaFiles.envia_socket(TextoMSG);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
    /**
     * Trace marker that onLocationChanged adds while tracking. The snippet holds the speed text,
     * or is empty for a stationary fix.
     */
    protected void marcadores(GoogleMap map, LatLng latLng,String Texto){

			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(latLng).title(getString(R.string.Last_Pos)).snippet(Texto);
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.trace));
			map.addMarker(markerOptions);
    	
    }













	/**
	 * Sets up the screen in order. It reads browser mode from the intent, relaxes StrictMode,
	 * requests location updates, builds the map through AmigoFromTwitter or setUpMapIfNeeded, and
	 * wires the buttons with their restored look. It then reads config, prompts for the e-mail on
	 * a first run, registers with GCM, sends the version frame and installs the info-window
	 * adapter. The map must exist before the adapter and listeners at the end are set.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate (Bundle savedInstanceState){
		Intent intent = getIntent();
		// Browser mode is set only when the action matches and extras are present. Otherwise
		// Browser_Launch stays null and the normal map is set up.
		if (intent != null && LAUNCH_FROM_URL.equals(intent.getAction())) {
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
		// super.onCreate runs after the intent check, which only touches fields.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_servico_mapa);
		// The vertex list must exist before any map tap in zone mode adds to it.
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
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, this);

		// GPSAdmin is asked once for the start coordinates. Both stay 0 when it cannot get a
		// location.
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

			// Network updates are requested too, so fixes can arrive without a GPS lock.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, 0, this);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, 0, this);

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
		bMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenMenu(v);
			}
		});
		buttonSpeed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetVelocity2(v);
			}
		});
		final TextView locations_msg = (TextView) findViewById(R.id.locmsg);
		final TextView addlocations_msg = (TextView) findViewById(R.id.addlocmsg);
		// The myapp preferences hold Boton_Iniciar, which onPause writes as "1" or "0". On a first
		// run the value is null, which selects the stopped look.
		SharedPreferences pref2 = getSharedPreferences("myapp", 0);
		String botonIniciar = pref2.getString("Boton_Iniciar", null);

		bMenu.setBackgroundColor(Color.parseColor("#EFEDE1"));
		bMenu.setShadowLayer(0.1f, 0.0f, 0.1f, 0xffc0c0c0);
		bMenu.setTextColor(Color.WHITE);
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
			// Stopped look: a red Stop button, a white Start button and a red status background.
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
					// The map is cleared before the tracking service starts, so trace markers
					// begin on an empty map.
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
				// Stop repaints the stopped look and stops the service through the same intent. It
				// does not clear the map.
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
			// The results of these Config reads are not stored here. Each exception is printed,
			// and the next read still runs.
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
			// On a first run this opens the e-mail prompt; otherwise it only reads the file.
			emailPri();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// checkDevice and checkManifest check GCM support and the manifest setup before the
		// registration id is read.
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
		// The version frame goes out on every onCreate, including when the activity is recreated
		// after a rotation.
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
				// so the default contents are used, as for a trace marker ("Last position").
				// "Account:" selects the own-account layout.
				String poly = myMarker.getTitle();
				Log.i("myloc","Poly:"+poly);
				if ("ZONE".equals(poly)){
					poligono(myMarker);
				}else if (!getString(R.string.Last_Pos).equals(poly)){

					Log.i("myloc","getInfoContents Poly nao é ZONE");
					// The snippet is parsed as "<text>&&<name>$<meters>", with a trailing "*" for
					// a friend. For "12:30&&Ana$150*", position is 5, positionPeso is 10 and
					// longnome is 15. That gives the text "12:30", the name "Ana" and the distance
					// "150". The snippet must be non-empty and contain "&" for the substrings
					// below.
					String busconome = myMarker.getSnippet();
					int longnome = busconome.length();
					int position = busconome.indexOf("&");
					int positionPeso = busconome.lastIndexOf("$");
					Log.i("myloc","Nome: "+ busconome);
					Log.i("myloc","Tamano nome: "+ longnome);

					double donde_esta_lat = myMarker.getPosition().latitude;
					double donde_esta_lon = myMarker.getPosition().longitude;

					Log.i("TAG", "Lta = "+ donde_esta_lat + ", long =" + donde_esta_lon);

					// Reverse geocoding of the marker's position gives the address text shown in
					// each layout. At most one result is requested.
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
							// The distance runs from after the last "$" up to, but not including, the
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
							// "&&" separator, and ends at the last "$".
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
						// The whole title is compared with Account:, not just its prefix.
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
							// History markers from setUpMap1 get the path layout, which shows only
							// the text and the address.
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
							// In browser mode the own layout shows a fixed name, the text and the
							// last address, with no e-mail and no counters.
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
		// This activity handles long presses, which reload the markers, and taps, which add zone
		// vertices.
		map.setOnMapLongClickListener(this);
		map.setOnMapClickListener(this);
	}

























	// Fotos
	public Bitmap screenShot(View view) {
		// The view must already be laid out. A width or height of 0 makes createBitmap throw
		// IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);

		return bitmap;
	}

	// POlygon
	public void poligono(final Marker myMarker) {

		// A polygon needs at least three vertices. With fewer points nothing is drawn, no dialog
		// opens, and the collected points are kept.
		if (arrayPoints.size() >= 3) {
			// The polygon is drawn with a red 7 px outline and a green fill before the name is
			// asked, so the zone stays visible while the user types.
			PolygonOptions polygonOptions = new PolygonOptions();
			polygonOptions.addAll(arrayPoints);
			polygonOptions.strokeColor(Color.RED);
			polygonOptions.strokeWidth(7);
			polygonOptions.fillColor(Color.GREEN);
			map.addPolygon(polygonOptions);
			arrayPoints.toString();

			AlertDialog.Builder dialog_poligono = new AlertDialog.Builder(this);
			dialog_poligono.setTitle("Zones");
			dialog_poligono.setMessage("Ingrese Nombre ZOna");

			// Use an EditText view to get user input.
			final EditText zona_name = new EditText(this);
			dialog_poligono.setView(zona_name);

			dialog_poligono.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							// Builds the vertex list. For points (1.5,2.0), (3.0,4.0), (5.0,6.0)
							// the loop yields "(1.5*2.0;3.0*4.0;5.0*6.0" and the closing line adds
							// ")".
							String coordenadas_final = "(";

							// The loop keeps the vertex order of the taps. With n points it writes
							// n pairs separated by n - 1 semicolons.
							int cantidad_coordenadas = arrayPoints.size();
							for (int i = 0; i < cantidad_coordenadas; i++) {
								LatLng lng = arrayPoints.get(i);
								final double lat0 = arrayPoints.get(i).latitude;
								final double lng0 = arrayPoints.get(i).longitude;

								// The last vertex gets no trailing ';', so the replace below does
								// not leave an empty "()" pair at the end.
								if (i == cantidad_coordenadas - 1) {
									coordenadas_final = coordenadas_final
											+ lat0 + "*" + lng0;
								} else {
									coordenadas_final = coordenadas_final
											+ lat0 + "*" + lng0 + ";";
								}
							}

							coordenadas_final = coordenadas_final + ")";
							// Turns every separator into a pair boundary, giving
							// "(1.5*2.0)(3.0*4.0)(5.0*6.0)". This is safe because a double's text
							// never contains ';'.
							coordenadas_final = coordenadas_final
									.replace(";", ")(");

							// String reemplazados coordenadas
							String para_quien = myMarker.getSnippet();

							// The recipient, taken just above from the snippet of the clicked ZONE
							// marker, is the friend's e-mail that onMapClick stored there. This
							// device's id is the last field of the frame.
							String imei_para_avisar = imei();

							// The message is comma-separated and ends with ';'. Fields after the
							// fixed prefix are coordinates, recipient, zone name, then imei.
							String TextoZona = "999,999,MYLOCZONA,0,"
									+ coordenadas_final + "," + para_quien
									+ "," + zona_name.getText().toString() + ","
									+ imei_para_avisar + ";";

							// Enviar por socket
							try {
								// After a successful send, the points, zone flags and
								// click_icon_my are reset and the markers reload. On IOException
								// none of that happens, and the drawn zone stays.
								MapaFiles.envia_socket(TextoZona);
								// Borrar zona del comienzo
								arrayPoints = null;
								arrayPoints = new ArrayList<LatLng>();
								click_zona_amigo = false;
								email_click_amigo_zona = null;
								click_icon_my = false;

								// Mostrar poligono/zona nuevo
								map.clear();
								// Desencadenar el onPostExecute
								String IMEI = imei();
								String pageactual = path_site
										+ "Android_Actual.php?imei=" + IMEI;
								new JSONParse().execute(pageactual);

							} catch (IOException e) {
								e.printStackTrace();
							}

						}
					});

			dialog_poligono.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Cancel discards the collected points and the drawn zone, but leaves
							// click_icon_my unchanged, unlike OK.
							arrayPoints = null;
							arrayPoints = new ArrayList<LatLng>();
							map.clear();
							click_zona_amigo = false;
							email_click_amigo_zona = null;
							// Desencadenar el onPostExecute
							String IMEI = imei();
							String pageactual = path_site
									+ "Android_Actual.php?imei=" + IMEI;
							// The markers are reloaded with a fresh JSONParse fetch, which also
							// clears the map again.
							new JSONParse().execute(pageactual);

						}
					});

			dialog_poligono.show();
		}

	}

	@Override
	public void onPause() {
		// Stops fix delivery while paused. The null check covers the case where no manager was
		// ever assigned.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
		super.onPause();

		SharedPreferences settings = getSharedPreferences(
				PREFS_NAME, 0);
		// The first-time flag is stored as false on every pause.
		settings.edit().putBoolean(MY_FIRST_TIME, false).commit();

		if (my_first_time) {
			Log.i("Comments", "my_first_time on pause TRUE");
		} else {
			Log.i("Comments", "my_first_time  on pause FALSE");
		}

		SharedPreferences pref1 = getSharedPreferences("myapp", 0); // 0 -
		// for
		// private
		// mode
		Editor ed = pref1.edit();

		// isIniciarPressed is a Boolean, so a null value throws NullPointerException on unboxing.
		// The button state is stored as the string "1" or "0".
		if (isIniciarPressed) {
			ed.putString("Boton_Iniciar", "1");
		} else {
			ed.putString("Boton_Iniciar", "0");
		}
		ed.commit();

		// HaveShownPrefs is written as true here and in onResume, onStart, onStop, activate and
		// onRestoreInstanceState. Only onSaveInstanceState, and onDestroy after a save, write
		// false.
		SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		Editor ed3 = prefs.edit();
		ed3.putBoolean("HaveShownPrefs", true);
		ed3.commit();

	}

	@Override
	public void onResume() {
		super.onResume();

		if (my_first_time) {
			Log.i("Comments", "my_first_time on RESUME TRUE");
		} else {
			Log.i("Comments", "my_first_time  on RESUME FALSE");
		}

		if (locationManager != null) {
			// Fixes stopped in onPause are requested again; the map is only touched when a
			// location manager exists.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
			// map is used here without a null check of its own, so it must have been set in
			// onCreate.
			map.setMyLocationEnabled (true);
			// Turns the traffic layer on and 3D buildings off. The my-location layer takes its
			// fixes from this activity, set as source in setUpMapIfNeeded or AmigoFromTwitter.
			map.setTrafficEnabled(true);
			map.setBuildingsEnabled(false);
		}
		SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		Editor ed = prefs.edit();
		ed.putBoolean("HaveShownPrefs", true);
		ed.commit();

	}

	@Override
	public void onStart() {
		super.onStart();
		SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		Editor ed = prefs.edit();
		ed.putBoolean("HaveShownPrefs", true);
		ed.commit();

	}

	@Override
	public void onStop() {
		super.onStop();

		SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		Editor ed = prefs.edit();
		ed.putBoolean("HaveShownPrefs", true);
		ed.commit();

	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		// saveinstant is static and set to 1 in onSaveInstanceState. Only after a saved state is
		// HaveShownPrefs reset to false on destroy.
		if (saveinstant == 1) {

			SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
			Editor ed = prefs.edit();
			HaveShownPrefs = false;
			ed.putBoolean("HaveShownPrefs", false);
			ed.commit();
		}

	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		Log.e("myloc", "OnLocationChangedListener");
		// The map calls this once the activity is its location source. From then on,
		// onLocationChanged passes fixes to the stored listener.
		mListener = listener;
		SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		Editor ed = prefs.edit();
		ed.putBoolean("HaveShownPrefs", true);
		ed.commit();
	}

	@Override
	public void deactivate() {
		// With the listener cleared, onLocationChanged skips the map update, the trace markers and
		// the camera move.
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

	@Override
	public void onLocationChanged(Location location) {

		String loc_provider;
		double loc_lat;
		double loc_long;
		String result = null;

		loc_provider = location.getProvider();
		loc_lat = location.getLatitude();
		loc_long = location.getLongitude();

		TextView Location_msg = (TextView) findViewById(R.id.locmsg);
		TextView Speed_msg = (TextView) findViewById(R.id.buttonspeed);

		// The label is reset to 0 on every fix and is overwritten below only while moving.
		Speed_msg.setText("0 KM/h");

		// "##.####" keeps at most four decimals, e.g. 40.41678 shows as "40.4168". While moving,
		// five decimals are shown instead.
		Location_msg.setText(loc_provider + ": Lat:"
				+ new DecimalFormat("##.####").format(location.getLatitude())
				+ " Lon:"
				+ new DecimalFormat("##.####").format(location.getLongitude()));

		Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
		try {
			// Asks for at most one address. An empty list leaves the previous address text on
			// screen.
			List<Address> list = geocoder.getFromLocation(loc_lat, loc_long, 1);


			if (!list.isEmpty()) {
				Address DirCalle = list.get(0);
				StringBuilder sb = new StringBuilder();
				sb.append(DirCalle.getAddressLine(0)).append(",");
				sb.append(DirCalle.getAddressLine(1)).append(", ");
				sb.append(DirCalle.getLocality()).append(", ");
				sb.append(DirCalle.getCountryCode());
				result = sb.toString();
				TextView addressmsg = (TextView) findViewById(R.id.addlocmsg);
				addressmsg.setText(result);

			}


		} catch (IOException e) {
			e.printStackTrace();
		}

		// Browser mode leaves the map to the followed device's markers, so no own fixes or trace
		// markers are drawn.
		if (mListener != null && Browser_Launch != "1") {
			Log.e("myloc", "mListener");
			mListener.onLocationChanged(location);

			if (isIniciarPressed) {
				LatLng move = new LatLng(location.getLatitude(), location
						.getLongitude());

				String TextoTracker = "";

				float speed = 0;

				// Speed is read only when there is a previous fix, so the first fix always counts
				// as stationary.
				if (lastLoc != null) {
					speed = location.getSpeed();
				}
				if (speed > 0) {
					// Format String
					// Converts m/s to km/h: 12.345 * 3600 / 1000 = 44.442, shown as "44.44".
					String speed_format = new DecimalFormat("###.##")
							.format(speed * 3600 / 1000);
					// vel is not rounded, so the marker text can show many decimals while the
					// label uses speed_format.
					String vel = String.valueOf(speed * 3600 / 1000);
					TextoTracker = getString(R.string.Speed) + vel
							+ " Km/H";
					Location_msg
							.setText(loc_provider
									+ ": Lat:"
									+ new DecimalFormat("##.#####").format(location.getLatitude())
									+ " Lon:"
									+ new DecimalFormat("##.#####").format(location.getLongitude()));

					Speed_msg.setText(speed_format + " KM/h");

					try {
						// The speed limit is read again from Config on each moving fix, so a
						// change takes effect at the next fix.
						String setdevelocidad = Config.cfg_speed();
						int ivelocidadrojo;
						try {
							// Parsed with the default locale's number format. intValue truncates,
							// so "80.7" becomes 80. The raw location speed is compared against it.
							ivelocidadrojo = NumberFormat.getInstance().parse(setdevelocidad).intValue();
							if (speed > ivelocidadrojo) {
								Log.e("myloc", "Velocidad mayor" +speed);
								Speed_msg
										.setBackgroundDrawable(getResources().getDrawable(
												R.drawable.layout_shape_red));
							} else {
								Log.e("myloc", "Velocidad menor"+speed);
								Speed_msg
										.setBackgroundDrawable(getResources().getDrawable(
												R.drawable.layout_shape_green));
							}

						} catch (ParseException e) {
							e.printStackTrace();
						}

					} catch (IOException e) {
						e.printStackTrace();
					}

					marcadores(map, move, TextoTracker);
				} else if (speed == 0) {
					// A stationary fix resets the label background to the neutral shape.
					Speed_msg
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.layout_shape));

				}

				// A stationary fix still gets a trace marker, with empty text.
				marcadores(map, move, TextoTracker);

			}

			// Move the camera when the new position is outside the visible area
			VisibleRegion vr = map.getProjection().getVisibleRegion();
			LatLngBounds bounds = vr.latLngBounds;

			LatLng NuevaPosicion = new LatLng(location.getLatitude(),
					location.getLongitude());

			// The bounds come from the current projection, so a fix that is still inside the view
			// leaves the camera where it is.
			if (!bounds.contains(NuevaPosicion)) {
				map.animateCamera(CameraUpdateFactory.newLatLng(NuevaPosicion));
			}

		}

		// Updated for every fix, even when no listener is active.
		lastLoc = location;

	}

	/**
	 * Handler for a web-view back button. It zeroes the counters and reloads the markers, like a
	 * long press, but leaves browser mode unchanged.
	 */
	public void back_button_web_view  (View v)
	{

		v.destroyDrawingCache();
		numero_solicitaciones_loc = 0;
		numero_solicitaciones_ami = 0;
		numero_solicitaciones_mess= 0;
		numero_solicitaciones = 0;

		Toast.makeText(getApplicationContext(), getString(R.string.onMapLongClick), Toast.LENGTH_SHORT).show();
		// Desencadenar el onPostExecute
		String IMEI = imei();
		String pageactual = path_site + "Android_Actual.php?imei=" + IMEI;

		new JSONParse().execute(pageactual);

	}



	public void clear_mess_my  (View v)
	{
	}



	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Both Booleans are unboxed here, and a null value throws NullPointerException.
		savedInstanceState.putBoolean(ESTADO_BOTON_INICIAR, isIniciarPressed);
		savedInstanceState.putBoolean(MY_FIRST_TIME, my_first_time);
		super.onSaveInstanceState(savedInstanceState);

		if (my_first_time) {
			Log.i("Comments", "my_first_time on SAVE INST TRUE");
		} else {
			Log.i("Comments", "my_first_time  on SAVE INST FALSE");
		}

		// Writes HaveShownPrefs as false here; onRestoreInstanceState writes it back to true.
		SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		Editor ed = prefs.edit();
		ed.putBoolean("HaveShownPrefs", false);
		// The saved-state flag is kept both in preferences and in the static field that onDestroy
		// checks.
		ed.putInt("saveinstant", 1);
		ed.commit();
		saveinstant = 1;

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);

		// Restore state members from saved instance
		isIniciarPressed = savedInstanceState.getBoolean(ESTADO_BOTON_INICIAR);
		my_first_time = savedInstanceState.getBoolean(MY_FIRST_TIME);
		if (my_first_time) {
			Log.i("Comments", "my_first_time on RESTORE INST TRUE");
		} else {
			Log.i("Comments", "my_first_time  on RESTORE INST FALSE");
		}

		SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		Editor ed = prefs.edit();
		ed.putBoolean("HaveShownPrefs", true);
		ed.commit();

	}

	@Override
	public void onMapClick(LatLng point) {
		// click_zona_amigo starts as null. Taps are recorded only when it is true, and null or
		// false ignores them.
		if (click_zona_amigo != null) {
			if (click_zona_amigo) {

				// Aca dibujar
				Marker marker = map.addMarker(new MarkerOptions().position(
						point).title("ZONE").snippet(email_click_amigo_zona));

				// markerClicked is reset, so the next onMarkerClick call starts a new line rather
				// than extending the old one.
				markerClicked = false;
				// Agregar al array

				arrayPoints.add(point);

			}
		}

	}

	/**
	 * The first marker click starts a new line at that marker, and each later click extends it.
	 * Returning true consumes the event.
	 */
	public boolean onMarkerClick(Marker marker) {

		if(markerClicked){

			if(polyline != null){

				polyline.remove();

				polyline = null;

			}

			// rectOptions keeps every point so far. The old polyline is removed and the whole line
			// is redrawn with the new point.
			rectOptions.add(marker.getPosition());
			rectOptions.color(Color.RED);
			polyline = map.addPolyline(rectOptions);

		}else{

			if(polyline != null){
				polyline.remove();
				polyline = null;
			}


			// A new PolylineOptions drops the earlier points. Nothing is drawn until the next
			// click adds a second point.
			rectOptions = new PolylineOptions().add(marker.getPosition());
			markerClicked = true;
		}

		return true;
	}
	
	@Override
	public void onMapLongClick(LatLng arg0) {
		// A long press resets Browser_Launch and all request counters before reloading.
		Browser_Launch = "0";

		numero_solicitaciones_loc = 0;
		numero_solicitaciones_ami = 0;
		numero_solicitaciones_mess= 0;
		numero_solicitaciones = 0;

		Toast.makeText(getApplicationContext(), getString(R.string.onMapLongClick), Toast.LENGTH_SHORT).show();
		// Desencadenar el onPostExecute
		String IMEI = imei();
		String pageactual = path_site + "Android_Actual.php?imei=" + IMEI;

		// JSONParse clears the map and redraws every marker through setUpMap.
		new JSONParse().execute(pageactual);

	}













	/**
	 * Fetches pending friendship requests and shows them in a multi-choice dialog. The confirmed
	 * ones are sent back over the socket.
	 */
	private class BuscaSolicitaciondeAmizade extends AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute()
		{		
			super.onPreExecute();

		}
		@Override
		protected String doInBackground(String... url)
		{
			JSONParser_Solic_Amizade jParser = new  JSONParser_Solic_Amizade();        
			String pagina = url[0];
			// Runs on a background thread. onPostExecute treats the text NoInternet as a failed
			// connection and parses anything else as a JSON array.
			String json = jParser.getJSONFromUrl(pagina);
			return json;
		}

		@Override
		protected void onPostExecute(String json)
		{
			if (json=="NoInternet"){
				// A NoInternet result shows a toast and the Wi-Fi settings prompt instead of the
				// list.
				Toast.makeText(MapaFilesOK2.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();

				try {
						Alert_Dialog_Internet();
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					}


			}
			else {
				List<String> lista_amizades = new ArrayList<String>();
				List<String> id_amizades = new ArrayList<String>();
				List<String> imei_amizades = new ArrayList<String>();


				JSONArray jArray;
				try {
					jArray = new JSONArray(json);

					// The map is cleared only after the response has parsed as an array. If
					// parsing fails, the existing markers stay.
					map.clear();

					for (int i = 0; i < jArray.length(); i++) {

						JSONObject json_data = jArray.getJSONObject(i);

						// These are static, so after the loop they hold only the last request
						// read.
						Fecha_solicitacion = json_data.getString("fecha");
						Email_solicitante = json_data.getString("email");
						Imei_solicitante = json_data.getString("de_imei");
						Id_solicitante = json_data.getString("recebedor");

						// Each list item reads <fecha>**Email:<email>, which is the text the user
						// ticks.
						lista_amizades.add(Fecha_solicitacion + "**Email:" + Email_solicitante );
						id_amizades.add(Id_solicitante);
						imei_amizades.add(Imei_solicitante);
					}

				} catch (JSONException e1) {
					// On a parse error the lists keep the entries added before the failure, which
					// may be none. The dialog below is still built and shown with them.
					e1.printStackTrace();
				}


				ContextThemeWrapper ctw1 = new ContextThemeWrapper( MapaFilesOK2.this, android.R.style.Theme_DeviceDefault_Light_Dialog);

				// items keeps the order of the response array, so a ticked index is a position in
				// all three lists.
				final CharSequence[] items = lista_amizades.toArray(new CharSequence[lista_amizades.size()]);


				// Holds positions in items. These match positions in id_amizades and imei_amizades
				// because all three lists are filled in the same loop pass.
				final ArrayList seletedItems = new ArrayList();  // Where we track the selected items

				AlertDialog.Builder builder = new AlertDialog.Builder(ctw1);

				// Set the dialog title
				builder.setTitle(R.string.accepted)

				// Specify the list array, the items to be selected by default (null for none),
				// and the listener through which to receive callbacks when items are selected


				.setMultiChoiceItems(items, null,
						new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int indexSelected,
							boolean isChecked) {
						// Indexes are stored as boxed Integers. remove(Integer.valueOf(...))
						// removes that value, not the element at that position.
						if (isChecked) {
							// If the user checked the item, add it to the selected items
							seletedItems.add(indexSelected);
						} else if (seletedItems.contains(indexSelected)) {
							// else if the item is already in the array, remove it 
							seletedItems.remove(Integer.valueOf(indexSelected));
						}
					}
				})
				// Set the action buttons
				.setPositiveButton(R.string.confirmar, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// If nothing is ticked, the loop does not run and both joined fields stay
						// empty. The message is still sent as "999,999,MYLOCFRI,<imei>,,;".
						int quantidade_amizades_aprovadas=seletedItems.size();

						String MYLOC_Imei_solicitante="";
						String MYLOC_Id_solicitante="";
						String SPLITTER = "*";

						// Join the IMEIs and ids of the selected requests, separated by "*"
						for(int i = 0; i < quantidade_amizades_aprovadas; i++){

							// Each selected entry is put in front of the string built so far, so
							// the order is the reverse of the tick order and the string ends with
							// "*". For example, with IMEIs A, B, C and ticks on 2 then 0, the
							// result is "A*C*".
							MYLOC_Imei_solicitante=imei_amizades.get((Integer) seletedItems.get(i))+SPLITTER+MYLOC_Imei_solicitante;
							MYLOC_Id_solicitante=id_amizades.get((Integer) seletedItems.get(i))+SPLITTER+MYLOC_Id_solicitante;

						}

						String IMEI=imei();
						// Fields are separated by commas and the message ends with ";". The joined
						// lists use "*" so that several entries fit into one field.
						String TextoFRI="999,999,MYLOCFRI,"+IMEI+","+MYLOC_Imei_solicitante+","+MYLOC_Id_solicitante+";";

							// With ids r0 and r1, imeis i0 and i1, and only entry 1 ticked, the
							// frame is 999,999,MYLOCFRI,<own id>,i1*,r1*;.
							try {

								Toast.makeText(getApplicationContext(),getString(R.string.Delete_User), Toast.LENGTH_SHORT).show();
								MapaFiles.envia_socket(TextoFRI);
								// Sends a back key after the message is passed to the socket,
								// which leaves this screen.
								MapaFilesOK2.simulateKey(KeyEvent.KEYCODE_BACK);
							} 
							catch (IOException e)
							{
								e.printStackTrace();
							}
					}
				})
				.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
					// Cancel only closes the dialog, and nothing is sent.
					@Override
					public void onClick(DialogInterface dialog, int id) {

					}
				});


				AlertDialog dialog = builder.create();
				dialog.show();

			}


		}
	}

	/**
	 * Fetches friend positions and draws one marker per entry through setUpMap, with a progress
	 * dialog shown during the fetch.
	 */
	private class JSONParse extends AsyncTask<String, String, String> {

		private ProgressDialog pDialog;
		private ProgressDialog pDialog1;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(MapaFilesOK2.this);

			pDialog.setMessage(getString(R.string.Busca_Amigos));
			pDialog.setTitle(getString(R.string.Busca_Amigos2));
			pDialog.setIndeterminate(false);
			// The user can cancel the dialog, but that does not stop the task. onPostExecute still
			// runs and dismisses it.
			pDialog.setCancelable(true);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... url)
		{
			// The fetched text goes back to onPostExecute on the main thread.
			JSONParser jParser = new JSONParser();        
			String pagina = url[0];
			String json = jParser.getJSONFromUrl(pagina);
			return json;
		}
		@Override
		protected void onPostExecute(String json) {

			// Dismissed before any branch, so the spinner also goes away on the no-internet path
			// and when parsing fails.
			pDialog.dismiss();


			if (json=="NoInternet"){
				Toast.makeText(MapaFilesOK2.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();

				try {
					Alert_Dialog_Internet();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}


			}
			else 
			{
				JSONArray jArray;
				try 
				{
					jArray = new JSONArray(json);

					// Cleared only after the array parsed, so a bad response leaves the previous
					// markers in place.
					map.clear();
					for (int i = 0; i < jArray.length(); i++)
					{

						JSONObject json_data = jArray.getJSONObject(i);

						double Lat_Actual = json_data.getDouble("latitude");
						double Lng_Actual = json_data.getDouble("longitude");
						String Data_Actual = json_data.getString("data");
						String Hora_Actual = json_data.getString("hora");
						String Email_Actual=json_data.getString("E_conv");
						

					

						// The marker name comes from the phone's contacts, or is the e-mail itself
						// when no contact matches.
						String Nome=getContactDisplayNameByEmail(Email_Actual);

						getContactPhotoByEmail("55500000");
						Bitmap photoBitmap = null;
						if (photoBitmap != null)
						{
							Log.i("myloc", "Busco foto contacto CON FOTO");
						}
						else
						{
							Log.i("myloc", "Busco foto contacto NO HAY FOTO");
						}
						// The network position is read for every entry, even when the GPS position
						// is used. A missing lat_net or lon_net key throws and stops the whole
						// loop.
						double Lat_Net_Actual = json_data.getDouble("lat_net");
						double Lng_Net_Actual = json_data.getDouble("lon_net");

						// A zero GPS latitude means no GPS fix: use the network position instead
						if(Lat_Actual!=0)
						{
							String Texto="GPS *Date: " + Data_Actual + " Time: " + Hora_Actual;
							LatLng latlngActual = new LatLng(Lat_Actual,Lng_Actual);
							Log.i("CATEGORIA","INVOCO SETUP IF");
							// Browser mode passes an empty e-mail and a fixed name, so the marker
							// title carries no account.
							if(Browser_Launch == "1")
							{
								setUpMap(latlngActual,"",Texto,"Twitter User",photoBitmap,"GPS");
								Log.i("CATEGORIA","SALGO  ELSE COM Browser:"+latlngActual+Email_Actual+Texto+Nome+photoBitmap+"GPRS");
							}
							else{
								// The source tag GPS or GPRS picks the marker icon and frame in
								// setUpMap.
								setUpMap(latlngActual,Email_Actual,Texto,Nome,photoBitmap,"GPS");
							}
						}
						else
						{
							String Texto="GPRS*Date: " + Data_Actual + " Time: " + Hora_Actual;
							LatLng latlngActual = new LatLng(Lat_Net_Actual,Lng_Net_Actual);
							Log.i("CATEGORIA","INVOCO SETUP ELSE");
							if(Browser_Launch == "1")
							{
								setUpMap(latlngActual,"",Texto,"Twitter User",photoBitmap,"GPRS");
								Log.i("CATEGORIA","SALGO  ELSE COM Browser:"+latlngActual+Email_Actual+Texto+Nome+photoBitmap+"GPRS");
							}
							else{
								setUpMap(latlngActual,Email_Actual,Texto,Nome,photoBitmap,"GPRS");
								Log.i("CATEGORIA","SALGO  ELSE COM:"+latlngActual+Email_Actual+Texto+Nome+photoBitmap+"GPRS");
							}

						}
						Log.i("CATEGORIA"," SALGO INVOCO setupmapa");
					}

		
				} 
				catch (JSONException e) 
				{
					// A JSON error stops the loop, and markers added before it stay on the map.
					e.printStackTrace();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}

			}


		}


	}


	/**
	 * Same fetch as JSONParse, but draws through setUpMap1, which also receives the entry's index
	 * in the array.
	 */
	public class JSONParse1 extends AsyncTask<String, String, String> 
	{

		private ProgressDialog pDialog;
		private ProgressDialog pDialog1;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(MapaFilesOK2.this);

			pDialog.setMessage(getString(R.string.Busca_Amigos));
			pDialog.setTitle(getString(R.string.Busca_Amigos2));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... url)
		{
			JSONParser jParser = new JSONParser();        
			String pagina = url[0];
			String json = jParser.getJSONFromUrl(pagina);
			return json;
		}
		@Override
		protected void onPostExecute(String json) {

			pDialog.dismiss();


			if (json=="NoInternet")
			{
				Toast.makeText(MapaFilesOK2.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();

				try 
				{
					Alert_Dialog_Internet();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}


			}
			else{

				JSONArray jArray;
				try {
					// History points replace the current markers once the array parses.
					jArray = new JSONArray(json);

					map.clear();
					for (int i = 0; i < jArray.length(); i++) 
					{
						JSONObject json_data = jArray.getJSONObject(i);

						double Lat_Actual = json_data.getDouble("latitude");
						double Lng_Actual = json_data.getDouble("longitude");
						String Data_Actual = json_data.getString("data");
						String Hora_Actual = json_data.getString("hora");
						String Email_Actual=json_data.getString("E_conv");

						double Lat_Net_Actual = json_data.getDouble("lat_net");
						double Lng_Net_Actual = json_data.getDouble("lon_net");

						String Nome=getContactDisplayNameByEmail(Email_Actual);


						if(Lat_Actual!=0)
						{
							// Both text prefixes are 11 characters long, so setUpMap1 finds the
							// day at the same offsets for GPS and network points.
							String Texto="GPS *Date: " + Data_Actual + " Time: " + Hora_Actual;
							LatLng latlngActual = new LatLng(Lat_Actual,Lng_Actual);
							// i is the entry's position in the response array, so markers are
							// numbered in server order.
							setUpMap1(latlngActual,Email_Actual,Texto,i,Nome,"GPS");
						}
						else
						{
							String Texto="GPRS*Date: " + Data_Actual + " Time: " + Hora_Actual;
							LatLng latlngActual = new LatLng(Lat_Net_Actual,Lng_Net_Actual);
							setUpMap1(latlngActual,Email_Actual,Texto,i,Nome,"GPRS");
						}

					}

			
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				} 
				catch (IOException e) 
				{
					// An IOException from setUpMap1, such as a failed icon download, stops drawing
					// the remaining points.
					e.printStackTrace();
				}
			}

		}
		private void onBackPressed() {


		}


	}


	// Solve my loc / amigo simutaneo
	private class JSONParse2 extends AsyncTask<String, String, String> {

		private ProgressDialog pDialog;
		private ProgressDialog pDialog1;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(MapaFilesOK2.this);

			pDialog.setMessage(getString(R.string.Busca_Amigos));
			pDialog.setTitle(getString(R.string.Busca_Amigos2));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... url)
		{
			JSONParser jParser = new JSONParser();        
			String pagina = url[0];
			String json = jParser.getJSONFromUrl(pagina);
			return json;
		}
		@Override
		protected void onPostExecute(String json) {

			pDialog.dismiss();


			if (json=="NoInternet"){

				Toast.makeText(MapaFilesOK2.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();

				try {
					Alert_Dialog_Internet();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}


			}
			else {


				JSONArray jArray;
				try {
					jArray = new JSONArray(json);

					// Friend markers replace the current ones only after the response parses as an
					// array.
					map.clear();
					for (int i = 0; i < jArray.length(); i++) {

						JSONObject json_data = jArray.getJSONObject(i);

						double Lat_Actual = json_data.getDouble("latitude");
						double Lng_Actual = json_data.getDouble("longitude");
						String Data_Actual = json_data.getString("data");
						String Hora_Actual = json_data.getString("hora");
						String Email_Actual=json_data.getString("E_conv");

						// The friend's name comes from the phone's contacts, or is the e-mail
						// itself when no contact matches.
						String Nome=getContactDisplayNameByEmail(Email_Actual);
						// A photo is loaded only when a contact photo URI is found. Otherwise
						// photoBitmap stays null for setUpMapAmigo.
						Uri photoPhone= getContactPhotoByEmail(Email_Actual);
						Bitmap photoBitmap = null;
						if (photoPhone != null){
							photoBitmap = getPhoto(photoPhone);
						}
						double Lat_Net_Actual = json_data.getDouble("lat_net");
						double Lng_Net_Actual = json_data.getDouble("lon_net");

						double Lat_My_Actual = json_data.getDouble("my_lat");
						double Lng_My_Actual = json_data.getDouble("my_lon");
						// The own position comes from my_lat and my_lon with no GPS or network
						// fallback. A zero here is used as is.
						LatLng latlngMy = new LatLng(Lat_My_Actual,Lng_My_Actual);

						// Same GPS-or-network choice as JSONParse. The distance in setUpMapAmigo
						// is measured from whichever position is chosen.
						if(Lat_Actual!=0)
						{
							String Texto="GPS *Date: " + Data_Actual + " Time: " + Hora_Actual;
							LatLng latlngActual = new LatLng(Lat_Actual,Lng_Actual);

							setUpMapAmigo(latlngActual,latlngMy,Email_Actual,Texto,Nome,photoBitmap,"GPS");

						}
						else
						{
							String Texto="GPRS*Date: " + Data_Actual + " Time: " + Hora_Actual;
							LatLng latlngActual = new LatLng(Lat_Net_Actual,Lng_Net_Actual);

							setUpMapAmigo(latlngActual,latlngMy,Email_Actual,Texto,Nome,photoBitmap,"GPRS");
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

	/**
	 * Reads the pending-notification counts into the static counters. No dialog is shown.
	 */
	private class JSONParse_Noti_My extends AsyncTask<String, String, String>{

		private ProgressDialog pDialog;
		private ProgressDialog pDialog1;

		@Override
		protected void onPreExecute()
		{		
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... url)
		{


			// The counters are reset before the fetch. If the request fails or the response does
			// not parse, they stay at zero.
			numero_solicitaciones_loc=0;
			numero_solicitaciones_ami=0;
			numero_solicitaciones_mess=0;
			numero_solicitaciones=0;

			// The body is parsed here in onPostExecute. setUpMap also parses the same text, which
			// it obtains through get().
			JSONParser_Noti_My jParser2 = new  JSONParser_Noti_My();        
			String pagina = url[0];
			String json = jParser2.getJSONFromUrl(pagina);
			return json;

		}
		protected void onPostExecute(String json)
		{
			if (json=="NoInternet")
			{
				Toast.makeText(MapaFilesOK2.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();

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

				JSONArray jArray;
				try {
					jArray = new JSONArray(json);

					// Types other than 0, 1 and 2 are ignored. If a type appears twice, the last
					// count wins.
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json_data = jArray.getJSONObject(i);

						int tipo_noti = json_data.getInt("tipo");
						int cantidad_noti = json_data.getInt("cantidad");

						// tipo: 0 = location requests, 1 = friendship requests, 2 = messages
						if (tipo_noti==0)
						{
							numero_solicitaciones_loc = cantidad_noti;
						}
						
						if (tipo_noti==1)
						{
							numero_solicitaciones_ami = cantidad_noti;
						}
						if (tipo_noti==2)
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





}
