package com.garnorex.myloc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationListener;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

public class MapaFilesOK2 extends FragmentActivity
 implements LocationSource, LocationListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener 
{

 
 public Bitmap getPhoto(Uri contactUri)
 {
  Log.e("myloc","Entro a buscar foto:"+contactUri);
  Bitmap photoBitmap=null;
  String[] projection = new String[] {ContactsContract.Contacts.PHOTO_ID};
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
		final String fileIP = Environment.getExternalStorageDirectory().getAbsolutePath()+"/download/myloc_EMAIL.ok";
		final File fileip = new File(fileIP);
		String EMAIL = "";
		final String IMEI3 = imei();
		Log.i("MyLoc", "IMEI3" + IMEI3);
		if (!(fileip.exists())) 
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
					int positionCOM = MAIL.indexOf(".com");
					Log.i("MyLoc", "email: "+ MAIL);
					Log.i("MyLoc", "emai ATl: "+ positionAT);
					Log.i("MyLoc", "email COM: "+ positionCOM);
				
					if (MAIL == null || MAIL == "" || positionAT == -1 || positionCOM == -1) 
					{
						Log.i("MyLoc", "email NOK: " + MAIL);
						try 
						{
							Log.i("MyLoc", "email DENOVO: ");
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
										File outputFile = new File(fileIP);
										FileOutputStream osr = new FileOutputStream(outputFile);
										DataOutputStream out = new DataOutputStream(osr);
										out.writeBytes(MAIL);
										out.flush();
										
										new_user(MAIL);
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
		BufferedReader br = new BufferedReader(new FileReader(fileip));
		EMAIL = br.readLine();
	}

	Log.i("MyLoc", "email FIM ");
	return EMAIL;
	}

/*Metodo para identificar o ultimo correio electronico*/
public String Nameemail() throws IOException 
{	Log.i("MyLoc", "ENTRE EM Nameemail()");
	String EMAILNAME;
	final String fileIP = Environment.getExternalStorageDirectory().getAbsolutePath()+"/download/myloc_EMAIL.ok";
	final File fileip = new File(fileIP);
	final String IMEI3 = imei();
	Log.i("MyLoc", "IMEI3" + IMEI3);
	if(fileip.exists()) 
	{
		Log.i("MyLoc", "EXISTE FILE");
		
		BufferedReader br = new BufferedReader(new FileReader(fileip));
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
	Log.i("MyLoc", "ENTRE EM Pri()");
	final String fileIP = Environment.getExternalStorageDirectory().getAbsolutePath()+"/download/myloc_EMAIL.ok";
	final File fileip = new File(fileIP);
	String EMAILPRI = "";
	final String IMEI3 = imei();
	Log.i("MyLoc", "IMEI3 PRI" + IMEI3);
	if (!(fileip.exists())) {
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
				int positionCOM = MAILPRI.indexOf(".com");
				Log.i("MyLoc", "email PRI: " + MAILPRI);
				Log.i("MyLoc", "emai ATl PRI: " + positionAT);
				Log.i("MyLoc", "email COM PRI: " + positionCOM);
				if (MAILPRI == null || MAILPRI == "" || positionAT == -1 || positionCOM == -1) 
				{
					Log.i("MyLoc", "email NOK PRI: " + MAILPRI);
					try 
					{
						Log.i("MyLoc", "email DENOVO PRI: ");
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
					File outputFile = new File(fileIP);
					FileOutputStream osr = new FileOutputStream(outputFile);
					DataOutputStream out = new DataOutputStream(osr);
					out.writeBytes(MAILPRI);
					out.flush();
					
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
	BufferedReader br = new BufferedReader(new FileReader(fileip));
	EMAILPRI = br.readLine();
}

Log.i("MyLoc", "email FIM "+EMAILPRI);
return EMAILPRI;
}
	
	
	//*funcao para ler o IMEI do celular*//		
    public String imei()
    	{  
    		TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    		String IMEI = mngr.getDeviceId();
    		if (IMEI == null) 
    		{         
    			WifiManager wifiMan = (WifiManager) this.getSystemService(Context.WIFI_SERVICE); 
    			WifiInfo wifiInf = wifiMan.getConnectionInfo();
     	 		IMEI=wifiInf.getMacAddress();
    		}
    		return IMEI;
    	}  

	
	//*funcao para direccionar o utilizador para a janela de configuracao do GPS*//		
    public void Alert_Dialog_GPS() throws IOException
    	{
    		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
	
    		alert.setTitle(getString(R.string.GPS_Set));
			
    		alert.setMessage(getString(R.string.GPS_Set1));

    		final Context ok = this;
		
    		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() 
    		{
    			public void onClick(DialogInterface dialog,int whichButton) 
    			{    
    				Intent intent = 
				
    				new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				
    				ok.startActivity(intent);							
			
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
    		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
	
    		alert.setTitle(getString(R.string.INTERNET_Set));
    		alert.setMessage(getString(R.string.INTERNET_Set1));
		
    		final Context ok = this;
		
    		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() 
    		{ 
    			@Override
            public void onClick(DialogInterface dialog,int whichButton) 
    			{    
    				Intent intent = 
				
    				new Intent(Settings.ACTION_WIFI_SETTINGS);
				
    				ok.startActivity(intent);								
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
	String NEWINSTALADO = "0";

	int nuevo = Config.existe_imei();
	if (nuevo == 0)
	 {
	NEWINSTALADO = "1";

	String IMEI1 = imei();
	Random us = new SecureRandom();
	int use = 1111 + (us.nextInt(8889));
	String USER = "USER" + use;
		if (eMAIL2!= "") { 
			String lang = Config.idioma();
			String Idioma ="";
			if (lang.equals("espa\u00d2ol"))
				Idioma = "2";
			else if (lang.equals("portugu\u00cds"))
				Idioma = "1";
			else Idioma = "3";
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
				alert3.show();

				//envio de IMEI
				final String fileIMEI = Environment.getExternalStorageDirectory().getAbsolutePath()+"/download/myloc_IMEI.ok";
				final File fileimei = new File(fileIMEI);

		    try {
		     File outputFile = new File(fileIMEI);
		     FileOutputStream por = new FileOutputStream(outputFile);
		     DataOutputStream out1 = new DataOutputStream(por);
		     out1.writeBytes(IMEI1);
		     out1.flush();

		     MapaFiles.envia_socket(enviauser);
		    	    
		    } catch (Exception e1)
		    {
		    e1.printStackTrace();
		    } 


		    AlertDialog.Builder alert5 = new AlertDialog.Builder(this);
				
		    alert5.setTitle(R.string.Welcome2);
				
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
					int positionAT = MAIL.indexOf("@");
					int positionCOM = MAIL.indexOf(".com");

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
 	
   
}
