package com.garnorex.myloc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class MapaFilesOK2 extends FragmentActivity implements LocationSource, LocationListener, 
   GoogleMap.OnMapClickListener,GoogleMap.OnMapLongClickListener  {


		private static final String CATEGORIA = "myloc";
		private static final String ESTADO_BOTON_INICIAR = "BotonIniciar";  
	    private static final String LAUNCH_FROM_URL = "com.garnorex.launchfrombrowser";
	    private static final int PICK_CONTACT = 1234;
	    private static final int TRANSPORT_REQUEST = 1234;
	    
	    private static String Id_solicitante;
	    private static String Email_solicitante; 
	    private static String Imei_solicitante; 
	    private static String Fecha_solicitacion; 
		private static Integer numero_solicitaciones  = 0;
		private static Integer numero_solicitaciones_loc  = 0;
		private static Integer numero_solicitaciones_ami  = 0;
		private static Integer numero_solicitaciones_mess  = 0;
		private static Boolean click_zona_amigo = null;
		private static String email_click_amigo_zona = null;
		private static Boolean click_icon_my = null;
		private static Boolean click_icon_path = null;
		public static String BOTON_INICIAR = "0"; 
		private static Integer vertion = 1;
		private static String path_site = "http://tracker.example/Myloc/";
		private static Integer saveinstant = 0;
		private String imeifollow1;

	    // Mapa 
	    private GoogleMap map;
	    private ArrayList<LatLng> arrayPoints = null;
	    private static final long MIN_TIME = 2000;
	    private static final float MIN_DISTANCE = 10;
	    private LocationManager locationManager;
	    private OnLocationChangedListener mListener;
	    protected MarkerOptions marker;
	    boolean markerClicked;
	    private String Browser_Launch;

		Polyline polyline; 
		
		PolylineOptions rectOptions;
        
	    private SharedPreferences settings;
	    private SharedPreferences prefs;
	    final String PREFS_NAME = "MyPrefsFile";
	    
		LatLng latlon = null;
		
	    Boolean isIniciarPressed = false;
	    Boolean isPararPressed = false;
	    Location lastLoc = null;
	    Boolean my_first_time = false;
	    Boolean HaveShownPrefs = false;

		private static final String MY_FIRST_TIME = "my_first_time";
		
		
        @SuppressLint("NewApi")
		@Override
        public boolean onCreateOptionsMenu(Menu menu) {
        	Log.i(CATEGORIA,"onCreateOptionsMenu:");                	
        	String DouEmail ="";
        	try {
				 DouEmail = (Nameemail());
        	} catch (IOException e) {
				e.printStackTrace();
			}
        	// the account e-mail decides which menu variant is shown
        	if (((DouEmail.indexOf("@CM") == -1) && (DouEmail.indexOf("@cm") == -1))){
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
            return true;
        }
        
	    @Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, v, menuInfo); 	    					
	        getMenuInflater().inflate(R.menu.menu, menu);
		}

		@Override
		public boolean onContextItemSelected(MenuItem item) {

	        switch (item.getItemId()) {
	        case R.id.Menu_SHARE:
		    	Log.e(CATEGORIA, "Share Menu");	        	
                String IMEI = imei();
                Random r = new SecureRandom();
				int passw = r.nextInt(888889) + 111111;
                String passfm = "PASSW" + passw;
                String s = "0,999,MYLOCPASS," + passfm + "," + IMEI +";"; 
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
	        	 String pageamigos = path_site +"Android_Amigos2.php?imei="+IMEI1;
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
							e.printStackTrace();}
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
		return false;
	    	}
	        	        	                	
        public void Menu_584_LOAD() throws IOException {
         String Text_584_LOAD;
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
        MapaFiles.envia_socket(Text_584_LOAD);
    }
	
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
         String IMEI = imei();
 	     AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
 	     builder1.setCancelable(true);
 	     builder1.setTitle(getString(R.string.IMEI));
 	     TextView textView = new TextView(this);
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

        switch (item.getItemId()) {
        	case R.id.Menu_SHARE:  
    	    	Log.e(CATEGORIA, "Share Menu2");	        	
    	    	Toast.makeText(getApplicationContext(), getString(R.string.Menu_SHARE), Toast.LENGTH_SHORT).show();
                String IMEI = imei();
                Random r = new SecureRandom();
				 int passw = r.nextInt(888889) + 111111;
                String passfm = "PASSW" + passw;
                String TextoFM = "0,999,MYLOCPASS,"+passfm+","+IMEI+";";
                try {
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

}
