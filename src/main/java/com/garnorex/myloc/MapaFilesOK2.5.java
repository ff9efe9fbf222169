package com.garnorex.myloc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationListener;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapaFilesOK2 extends FragmentActivity implements LocationSource, LocationListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener {


    private GoogleMap map;


    private static Integer numero_solicitaciones = 0;
    private static Integer numero_solicitaciones_loc = 0;
    private static Integer numero_solicitaciones_ami = 0;
    private static Integer numero_solicitaciones_mess = 0;

    private static Boolean click_icon_path = null;
    private static Integer vertion=1;
    private static String path_site="http://geo-service.example/app/";

    
    private String Browser_Launch;


  private void setUpMap(LatLng latlon, String Email, String Texto, String Nome, Bitmap photoBitmap, String GPS) throws IOException {

 	 click_icon_path= false;
 	 
     	 Log.i("myloc", "SetUpMapa");

		TextView nome_pessoa;
		TextView num_solicitaciones;
		ImageView Icononotif;
		ImageView imgPhoto;	
 
	    String EmailOwner = Nameemail();

	    BitmapDescriptor iconamigo = BitmapDescriptorFactory.defaultMarker( 000 );

	   if (EmailOwner.equals(Email)) {
            iconamigo = BitmapDescriptorFactory.defaultMarker(0);
       } else {
	       iconamigo = BitmapDescriptorFactory.defaultMarker(120);
	   }
	   
       if (GPS=="GPRS") {
    	   iconamigo = BitmapDescriptorFactory.fromResource(R.drawable.cel_verd);
       }
      	 
       String IMEI_Noti = imei();

       
       Log.i("myloc", "SetUpMapa:verifico version");
       
       if (vertion == 1) {
       	
       	String notificaciones = path_site + "Android_Noti_My.php"+"?imei="+IMEI_Noti;
       	Log.i("myloc", "SetUpMapa:Archivo Noti:"+notificaciones);
       	String Notificaciones_Array;
       	try {
       		Log.i("myloc","SetUpMapa:Try");
		    		Notificaciones_Array = new JSONParse_Noti_My().execute(notificaciones).get();     	
		        	Log.i("myloc", "SetUpMapa:Notificaciones_Array:"+Notificaciones_Array);
		        	JSONArray Notificaciones_Array_JSon = new JSONArray(Notificaciones_Array);  

		        	for(int i=0;i<Notificaciones_Array_JSon.length();i++){  
	
		        		JSONObject Notificaciones_Array_Data = Notificaciones_Array_JSon.getJSONObject(i);  
	
		        		int tipo_noti = Notificaciones_Array_Data.getInt("tipo");
		        		int cantidad_noti = Notificaciones_Array_Data.getInt("cantidad");
		  
	
		        			if (tipo_noti==0) {
		        				numero_solicitaciones_loc = numero_solicitaciones_loc + cantidad_noti;
		        				numero_solicitaciones = numero_solicitaciones + numero_solicitaciones_loc;
		        			}	
		        			if (tipo_noti==1) {
		        				numero_solicitaciones_ami = numero_solicitaciones_ami + cantidad_noti;
		        				numero_solicitaciones = numero_solicitaciones + numero_solicitaciones_ami;
		        			}	
		
		        			if (tipo_noti==2) {
		        				numero_solicitaciones_mess = numero_solicitaciones_mess + cantidad_noti;
		        				numero_solicitaciones = numero_solicitaciones + numero_solicitaciones_mess;
		        				
		     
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
				    	Icononotif = (ImageView)markerNew.findViewById(R.id.Image_marker);
					     Bitmap srcBitmapLocal = BitmapFactory.decodeResource(
					     getApplicationContext().getResources(), R.drawable.custom_marker_gprs);
					     Icononotif.setImageBitmap(srcBitmapLocal);
				}   
				
			

				imgPhoto = (ImageView)markerNew.findViewById(R.id.num_txt);


				int newWidth = photoBitmap.getWidth()/2;
				int newHeight = photoBitmap.getHeight()/2;
				Bitmap getAvatarBitmapResized = Bitmap.createScaledBitmap(photoBitmap, newWidth, newHeight, false);

				imgPhoto.setImageBitmap(getAvatarBitmapResized);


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
                   nameMy = myMarker.getSnippet().substring(position + 2, longnome); // get name

                   LayoutInflater inflater = getLayoutInflater();
                   View v = inflater.inflate(R.layout.layout_info_my_noti3, null);

                   Log.e("myloc", "layout_info_my_noti3");
                   final ContextThemeWrapper ctw = new ContextThemeWrapper(MapaFilesOK2.this, position);

                   AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
                   builder.setView(v);
                   builder.setTitle(nameMy);

                   Button notificationsButton = (Button) v.findViewById(R.id.notifications);
                   notificationsButton.setText(String.valueOf(numero_solicitaciones_ami));
                   notificationsButton.setOnClickListener(new Button.OnClickListener() {

                       public void onClick(View v) {
                           workAdd_Notifications();
                       }


                       private void workAdd_Notifications() {

                           String IMEI = imei();
                                                   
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
                           webViewDialog1.setContentView(R.layout.webview_locreq_my2);
                           webViewDialog1.setCancelable(true);

                           ImageButton btClose = (ImageButton) webViewDialog1.findViewById(R.id.close);
                           btClose.setOnClickListener(new View.OnClickListener() {
                               public void onClick(View v) {
                                   webViewDialog1.dismiss();
                               }
                           });

                           Button clear_mess_my = (Button) webViewDialog1.findViewById(R.id.ok);
                           clear_mess_my.setOnClickListener(new View.OnClickListener() {
                               public void onClick(View v) {

                                   Toast.makeText(getBaseContext(), getString(R.string.update), Toast.LENGTH_LONG).show();

                                   String IMEI = imei();

                                   String TextoFM = "999,999,MYLOCCLEAR," + IMEI + ",0," + ";";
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

                           ws.setJavaScriptEnabled(true);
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

                           ws.setJavaScriptEnabled(true);
                           webView.getSettings().setUserAgentString("AndroidWebView");
                           webView.clearCache(true);

                           String imei = imei();

                           String url = "http://www.geo-service.example/app/consultar_mess_android.php?imei=" + imei;

                           webView.loadUrl(url);

                           webViewDialog.show();

                       }

                   });


                   Button button = (Button) v.findViewById(R.id.Ok);
                   android.app.AlertDialog dialog = builder.create();
                   dialog.show();


                   ImageButton PathButton = (ImageButton) v.findViewById(R.id.Path);
                   PathButton.setOnClickListener(new Button.OnClickListener() {
                       public void onClick(View v) {

                           String ImeiBusca;
                           ImeiBusca = imei();
                           percursosMy(ImeiBusca);

                       }
                   });


                   ImageButton Sharebutton = (ImageButton) v.findViewById(R.id.Share);
                   Sharebutton.setOnClickListener(new Button.OnClickListener() {
                       public void onClick(View v) {

                           Log.e("myloc", "My Share");

                           String TextoFM, passfm;
                           String IMEI = imei();


                           // six-digit share password
                           int passw = (int) (new SecureRandom().nextInt(888889) + 111111);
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

                           simulateKey(KeyEvent.KEYCODE_BACK);

                       }
                   });

               }
           });

        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        CameraPosition cameraPosition = new CameraPosition.Builder().target(latlon).zoom(15).bearing(90).tilt(90)
                .build();

        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    }



}
