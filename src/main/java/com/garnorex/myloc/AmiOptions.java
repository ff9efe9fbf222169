/*
 * Shows a panel for one friend whose email comes in the launching intent's "EmailMarker" extra,
 * and turns taps into comma-separated command lines passed to MapaFiles.envia_socket. Each line is
 * a fixed "999,999" prefix, a tag, that email and the device ID from imeiMy(), ending in a
 * semicolon. DeleteUser and RequestLoc send once and then finish the activity. SendMessage instead
 * swaps in a chat layout whose button sends one line per tap. DeleteUser, RequestLoc and the chat
 * listener each re-read the extras from getIntent() rather than relying on state left by onCreate.
 */
package com.garnorex.myloc;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

public class AmiOptions extends FragmentActivity {
	
	
	
	String CATEGORIA = "myloc";
	String path_site= "http://myloc.example/Myloc/";
	/**
	 * Holds the email as an Object; RequestLoc and the chat listener write it. The local of the
	 * same name in onCreate shadows it, so onCreate never sets it.
	 */
	private Object GetEmailMarker;
	

	
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
		    Log.e(CATEGORIA, "AmiOptions");
			super.onCreate(savedInstanceState);
			final Bundle bundle = getIntent().getExtras();
			// getExtras() returns null when the intent has no extras, so this activity must be
			// started with the EmailMarker extra set.
			final String GetEmailMarker = bundle.getString("EmailMarker");
		
						
		bundle.getInt("vertion");
	
		
		Configuration config = getResources().getConfiguration();
		Log.e(CATEGORIA, "config"+config);
		
	        
	        LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View View_Options_Ami = inflater.inflate(R.layout.layout_info_amigo_noti3, null);
			final TextView Email_Ami = (TextView) View_Options_Ami.findViewById(R.id.Email_Ami);
			
			Email_Ami.setText(GetEmailMarker);
			
			setContentView(View_Options_Ami);
			
	}
		
	public void dismiss(View v)
	{
		finish();
	}
	
	public void DeleteUser(View v)
	{
		Log.e(CATEGORIA, "User Delete");
		
		Bundle bundle = getIntent().getExtras();
		final String  Delete_User_Email = bundle.getString("EmailMarker");
		
		String IMEI = imeiMy();
		String TextoNRL ="999,999,MYLOCNDU,"+Delete_User_Email+","+IMEI+";";
		try {
			// The toast appears before the send, so it shows even when the send then throws.
			Toast.makeText(getApplicationContext(), getString(R.string.Delete_User) , Toast.LENGTH_SHORT).show();
			MapaFiles.envia_socket(TextoNRL);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Runs whether or not the send threw, because the IOException is only printed.
		dismiss(v);
	}
	
	public void RequestLoc(View v)
	{
		
		Bundle bundle = getIntent().getExtras();
		GetEmailMarker = bundle.getString("EmailMarker");
		Log.e(CATEGORIA, "User RequestLoc"+GetEmailMarker);

		String IMEI = imeiMy();
		
		String TextoNRL ="999,999,MYLOCNRL,"+GetEmailMarker+","+IMEI+",0;";
		try {
			MapaFiles.envia_socket(TextoNRL);
		} catch (IOException e) {
			e.printStackTrace();
		}
		dismiss(v);
	}
	
	public void SendMessage(View v)
	{

		
		Log.e(CATEGORIA, "User SendMessage");
		
		LayoutInflater inflater1=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	    View Chat_View = inflater1.inflate(R.layout.layout_chat, null);
		// Replaces the friend panel inside this same activity, so the panel's buttons are no
		// longer on screen.
		setContentView(Chat_View);	
		
		final EditText msgEdit =(EditText)findViewById(R.id.msg_edit);
		final Button sendBtn =(Button)findViewById(R.id.send_btn);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View v) {
			
			Log.e(CATEGORIA, "Enviando MSG"+msgEdit.getText().toString());
			
			
			String IMEI = imeiMy();
			final Bundle bundle = getIntent().getExtras();
			GetEmailMarker = bundle.getString("EmailMarker");
			String Msg_Ami = msgEdit.getText().toString();
			// The text was already read into Msg_Ami, so clearing the box here does not affect
			// what is sent.
			msgEdit.setText(null);
			String TextoMSG ="999,999,MYLOCNMG,"+String.valueOf(GetEmailMarker)+","+IMEI+","+"99"+","+Msg_Ami+";";
			try {
				MapaFiles.envia_socket(TextoMSG);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		
				
			}
			});
	
			
		}

		
		
	public void Path(View v)
	{
		Log.e(CATEGORIA, "User Path");
		dismiss(v);
	}
	
	public void Ok(View v)
	{
		
		dismiss(v);
	}

		
		/**** TRAGO EL IMEI DEL DISPOSITIVO *********/
		public String imeiMy()
		{
			TelephonyManager mngr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			// Needs the READ_PHONE_STATE permission. On devices without telephony it can return
			// null, which then appears as "null" inside the command lines.
			String IMEI = mngr.getDeviceId();
			return IMEI;
		}
	
		

}
