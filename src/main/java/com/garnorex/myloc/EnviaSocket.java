/*
 * Opens a TCP connection in the constructor and sends one string through enviar, which always
 * closes the socket afterwards, so each instance carries a single message. StrictMode is relaxed
 * for the calling thread first, which lets the blocking connect run on the main thread.
 */
package com.garnorex.myloc;

import android.annotation.SuppressLint;
import android.os.StrictMode;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

@SuppressLint("NewApi")
public class EnviaSocket {

		
	private DataOutputStream out;
	private Socket socket;	

	public EnviaSocket(String ip, int porta) throws IOException {
		
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		.permitAll().build();
		StrictMode.setThreadPolicy(policy); 
        socket = new Socket(ip,porta);
 
 
		out = new DataOutputStream(socket.getOutputStream());

	}
	
	
	public String enviar(String Text) throws IOException {
         
        try {
        	   		
        	// writeUTF sends a two-byte length and then modified UTF-8, so the receiver must read
        	// that framing. Text over 65535 encoded bytes throws.
        	out.writeUTF(Text);
        	out.flush();
			
		} finally {
			close();
		}
		
        return "1";
	}
	
	
	public void close() throws IOException {
		
			
		
			out.close();
			
			socket.close();
			
		
    }
	
	

	
}
