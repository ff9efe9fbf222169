package com.garnorex.myloc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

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
import java.util.Random;

public class MapaFilesOK2 extends FragmentActivity implements LocationSource, LocationListener,
		GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener {
	private GoogleMap map;
	private static Boolean click_icon_my = null;
	private static Boolean click_icon_path = null;
	private static Integer vertion = 1;
	private static String path_site = "http://tracker.example/Myloc/";

	
	public String setvelocity2() throws IOException {
		Log.i("MyLoc", "Em=ntre en seto de velocidad: ");
		final String fileSpeed = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/download/myloc_SPEED.ok";
		File filenSpeed = new File(fileSpeed);
		String SPEED = "60";
		if (filenSpeed.exists()) {
			BufferedReader br3 = new BufferedReader(new FileReader(filenSpeed));
			String SPEED2 = br3.readLine();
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
					Integer valuefreq = SPEED.length();
					if (SPEED != null && SPEED != "" && valuefreq >= 1) {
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
			BufferedReader br = new BufferedReader(new FileReader(filenSpeed));
			SPEED = br.readLine();
		}
		return SPEED;
	}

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
					Integer valuefreq = FREQ.length();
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

	public static void envia_socket(String texto) throws IOException {
		int PORTA = 7070;
		String IP = "203.0.113.10";
		EnviaSocket enviaSocket = new EnviaSocket(IP, PORTA);
		enviaSocket.enviar(texto);
	}

	public void followme() throws IOException {
		String IMEI = imei();
		Random gerador = new SecureRandom();
		int passw = (gerador.nextInt(888889) + 111111);
		String passfm = "PASSW"+passw;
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
				Integer valueclube = CLUBE.length();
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

		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(contactPickerIntent, 1234);
	}

	@SuppressLint("NewApi")
	public void RequestTransportMenu(View transporte) {
		SendTransportRequest("contacto@tracker.example");

	}

	protected void onActivityCreated() {
			}

	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		if (resultCode == Activity.RESULT_OK) {
			// check whether the result is ok
			switch (requestCode) {
				case 1234:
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
						SendEmail(email);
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
		} else if (resultCode == Activity.RESULT_OK) {
			// check whether the result is ok
			switch (requestCode) {
				case 1234:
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

	private void AmigoFromTwitter(String IMEI) {
		LatLng latlng;
		double Lat_Actual = -36.56518209078502;
		double Lng_Actual = -60.44805583006657;
		latlng = new LatLng(Lat_Actual, Lng_Actual);
		Log.i("myloc", "Entre AmigoFromTwitter");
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
		map.moveCamera(CameraUpdateFactory.newCameraPosition(camUpdate5));
		Log.i("myloc", "Entre AmigoFromTwitter4");
	}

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
				new JSONParse().execute(pageactual);
			}

		}
		CameraPosition camUpdate5 = new CameraPosition.Builder().target(latlon)
				.zoom(18).bearing(90).tilt(90).build();
		map.moveCamera(CameraUpdateFactory.newCameraPosition(camUpdate5));

	}

	public void setUpMap1(LatLng latlon, String Email, String Texto, Integer nroicon, String Nome, String GPS) throws IOException {
		Log.i("myloc", "SetUpMapa1");
		BitmapDescriptor iconamigo;
		URL url0 = null;
		URL url = null;
		click_icon_path = true;
		String EmailOwner = Nameemail();
		BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
		if (EmailOwner.equals(Email)) {
			BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
		} else {
			BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
		}

		url0 = new URL(path_site + "Imagens/Icons/RedIcons/marker0.png");
		String diadate = Texto.substring(19, 21);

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

		if ("GPRS".equals(GPS)) {			
			iconamigo = BitmapDescriptorFactory
					.fromResource(R.drawable.cel_verd);
		}else{
			iconamigo = BitmapDescriptorFactory
					.fromBitmap(BitmapFactory.decodeStream(url
							.openConnection().getInputStream()));
		}
		
		map.addMarker(new MarkerOptions()
				.position(latlon)
				.title(getString(R.string.Title_Marker) + Email)
				.icon(iconamigo)
				.snippet(Texto+ "&&" + Nome));

		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			public void onInfoWindowClick(final Marker myMarker) {
				Log.i("myloc", "onInfoWindowClick");

				if (click_icon_my == false) {
					String EmailMarker = myMarker.getTitle();
					Integer lenemail = EmailMarker.length();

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
		CameraPosition camUpdate5 = new CameraPosition.Builder().target(latlon)
				.zoom(15).bearing(90).tilt(90).build();
		map.animateCamera(CameraUpdateFactory.newCameraPosition(camUpdate5));

	}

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

}
