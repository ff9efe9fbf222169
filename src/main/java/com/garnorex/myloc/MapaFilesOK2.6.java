package com.garnorex.myloc;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationListener;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

// Map drawing, route and menu actions, and the email, sharing and transport helpers.
public class MapaFilesOK2 extends FragmentActivity implements LocationSource,LocationListener,GoogleMap.OnMapClickListener,GoogleMap.OnMapLongClickListener{
	private static Integer vertion=1;
	private static String path_site="http://tracker.example/app/";
	private GoogleMap map;


	@SuppressLint("NewApi")
	public static Bitmap createDrawableFromView(View view) {

		view.setLayoutParams(new ActionBar.LayoutParams( (ActionBar.LayoutParams.WRAP_CONTENT),  (ActionBar.LayoutParams.WRAP_CONTENT)));

		view.measure(view.getLayoutParams().width, view.getLayoutParams().height);


		view.layout(0, 0, view.getLayoutParams().width, view.getLayoutParams().height);


		view.buildDrawingCache();



		Bitmap b=Bitmap.createBitmap( view.getMeasuredWidth(),  view.getMeasuredHeight(),Bitmap.Config.ARGB_8888);



		Canvas c = new Canvas(b);
		view.draw(c);
		return b;
	}
	
	private BitmapDescriptor setImageURI(Uri contact_Photo)  {
		return null;
	}

	public void percursos(String Email){
		map.setMyLocationEnabled(false);
		Toast.makeText(getBaseContext(), getString(R.string.Historico), Toast.LENGTH_LONG).show();
		map.clear();
		String percursos=path_site+"Percursos20.php?email="+Email;
		if (vertion==1){
		percursos=path_site+"Percursos.php?email="+Email;
		}
		new JSONParse1().execute(percursos);
	}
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
	public void SetVelocity2(View v123) {

		Log.e("myloc","SetVelocity2");
		try {
			setvelocity2();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
	}
	public void SeeFriendMenu(View friends2) {
		Toast.makeText(getApplicationContext(),getString(R.string.Menu_FR), Toast.LENGTH_SHORT).show();


		String IMEI1=imei();

		String pageamigos=path_site+"Android_Amigos2.php?imei="+IMEI1;
		if (vertion==1){
		 pageamigos=path_site+"Android_Amigos.php?imei="+IMEI1;
		}
		new JSONParse2().execute(pageamigos);
	}
	public void AddMenuFriend(View contact) {
	    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
	    startActivityForResult(contactPickerIntent, 1234);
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
	
	public void OpenShare(View v2) {

		Log.e("myloc","OpenShare bitton");
		Toast.makeText(getApplicationContext(), getString(R.string.Menu_SHARE), Toast.LENGTH_SHORT).show();
		

		String IMEI = imei();
		// Six-digit share password registered on the server and sent in the share link
		Random randomGenerator = new SecureRandom();
		int min = 111111;
	    int max = 999999;
	    int passw = randomGenerator.nextInt(max - min + 1) + min; 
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
	public void OpenMenu(View v) {
		
		 	openOptionsMenu();


	}
	
	@Override
	public void onLowMemory() {
	    super.onLowMemory();
	}
    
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

        email.setType("message/rfc822");

       startActivity(Intent.createChooser(email,  getString( R.string.Email_App)));
       String IMEIFYF=imei();
       String TextFYF = "999,999,MYLOCFYF," + to +","+IMEIFYF+ ";";
       try {
			envia_socket(TextFYF);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }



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
			String TextoMSG= "999,999,MYLOCNMG," + meuemail + "," + IMEIFYF + ",99,S:"+meuemail+",350000000000000;";
			MapaFiles.envia_socket(TextoMSG);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
    protected void marcadores(GoogleMap map, LatLng latLng,String Texto){

			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(latLng).title(getString(R.string.Last_Pos)).snippet(Texto);
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.trace));
			map.addMarker(markerOptions);
    	
    }
}
