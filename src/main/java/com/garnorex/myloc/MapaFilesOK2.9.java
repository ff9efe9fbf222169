package com.garnorex.myloc;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.location.LocationListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.widget.Toast;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.LatLng;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapaFilesOK2 extends FragmentActivity 
implements LocationSource, LocationListener, 
GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener{

	/**
	 * Static, so the counts are shared by every instance of this activity and outlive it.
	 */
	private static Integer numero_solicitaciones=0;
	private static Integer numero_solicitaciones_loc=0;
	private static Integer numero_solicitaciones_ami=0;
	private static Integer numero_solicitaciones_mess=0;
	private static String Fecha_solicitacion;
	private static String Email_solicitante;
	private static String Imei_solicitante;
	private static String Id_solicitante;
	
	

	private GoogleMap map;
	private String Browser_Launch;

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
			String json = jParser.getJSONFromUrl(pagina);
			return json;
		}

		@Override
		protected void onPostExecute(String json)
		{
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
							if(Browser_Launch == "1")
							{
								setUpMap(latlngActual,"",Texto,"Twitter User",photoBitmap,"GPS");
								Log.i("CATEGORIA","SALGO  ELSE COM Browser:"+latlngActual+Email_Actual+Texto+Nome+photoBitmap+"GPRS");
							}
							else{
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

					map.clear();
					for (int i = 0; i < jArray.length(); i++) {

						JSONObject json_data = jArray.getJSONObject(i);

						double Lat_Actual = json_data.getDouble("latitude");
						double Lng_Actual = json_data.getDouble("longitude");
						String Data_Actual = json_data.getString("data");
						String Hora_Actual = json_data.getString("hora");
						String Email_Actual=json_data.getString("E_conv");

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
