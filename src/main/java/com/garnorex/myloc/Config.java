/*
 * Supplies settings stored as one-line text files in the download folder of external storage: the
 * server address, the port, and the values in myloc_FRE.ok (default 30) and myloc_SPEED.ok
 * (default 60). When a file is missing, its hard-coded default is written to it and returned.
 * Later runs read back whatever the file holds, so editing a file changes the setting. All values
 * are returned as strings for callers to parse. existe_imei only checks whether its file exists,
 * and idioma reports the device's language name.
 */
package com.garnorex.myloc;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class Config {
	
	/*****************************************
	*** DEFINO EL IP DEL SERVIDOR
	******************************************/
	public static String cfg_ip() throws IOException {

		String ip_config = "203.0.113.10";
		
		// Returns the file's first line, not necessarily the default, once the file exists.
		return cfg_file("myloc_IP.ok", ip_config);
	}
	
	public static String cfg_port() throws IOException {

		String port_config = "7070";
		
		return cfg_file("myloc_PORT.ok", port_config);
	}

	/** Reads a setting file under download/, writing its default when it is missing, as cfg_fre() does. */
	private static String cfg_file(String name, String valor) throws IOException {
		// For example, name myloc_PORT.ok resolves to <external storage>/download/myloc_PORT.ok.
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/" + name);
		if (!file.exists()) {
			try {
				DataOutputStream out1 = new DataOutputStream(new FileOutputStream(file));
				// writeBytes keeps only the low byte of each char, which is enough for these ASCII
				// defaults.
				out1.writeBytes(valor);
				out1.close();
			} catch (Exception e) {
				// If the write fails, e.g. when the download folder is absent, the default is
				// still returned but is not saved.
				e.printStackTrace();
			}
			return valor;
		}
		BufferedReader br2 = new BufferedReader(new FileReader(file));
		try {
			// Only the first line counts, and an empty file yields null.
			return br2.readLine();
		} finally {
			// Closes the reader even when readLine throws.
			br2.close();
		}
	}
	
	public static String cfg_fre() throws IOException {

		String fileFRE = Environment.getExternalStorageDirectory().getAbsolutePath()	+ "/download/myloc_FRE.ok";
		File fileport = new File(fileFRE);
		// This default is returned both when the file is created and when writing it fails.
		String SEGUNDOS = "30";
		if (!fileport.exists()) {
			try {
				File outputFile = new File(fileFRE);
				FileOutputStream por = new FileOutputStream(outputFile);
				DataOutputStream out1 = new DataOutputStream(por);
				String segundos1 = "30";
				out1.writeBytes(segundos1);
				out1.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			BufferedReader br2 = new BufferedReader(new FileReader(fileFRE));
			// Returns the first line of an existing file, or null when the file is empty.
			SEGUNDOS = br2.readLine();
		}
		
		return SEGUNDOS;
	}
	
	public static String cfg_speed() throws IOException {

		String fileSPEED = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/myloc_SPEED.ok";
		File filespeed = new File(fileSPEED);
		// Same scheme as cfg_fre, with 60 as the default.
		String SPEED = "60";
		if (!filespeed.exists()) {
			try {
			 	File outputFile = new File(fileSPEED);
			 	FileOutputStream por = new FileOutputStream(outputFile);
			 	DataOutputStream out1 = new DataOutputStream(por);
			 	String segundos1 = "60";
			 	out1.writeBytes(segundos1);
			 	out1.flush();
			 	} catch (Exception e) {
			 	e.printStackTrace();
			 	}
		 	} else {
			 	BufferedReader br2 = new BufferedReader(new FileReader(fileSPEED));
			 	SPEED = br2.readLine();
		 	}
		
		return SPEED;
	}
	
	/**************************************************************
	*** FUNCION PARA VER SI EXISTE O NO EL ARCHIVO DE IMEI
	*** 1-SIM EXISTE IMEI.ok
	*** 0-NO EXISTE IMEI.ok
	****************************************************************/
	public static int existe_imei() {
		String fileIMEI = Environment.getExternalStorageDirectory().getAbsolutePath()    + "/download/myloc_IMEI.ok";
		File file = new File(fileIMEI);
		// Presence alone decides the result; the file's content is never read.
		if (file.exists()) {
		    return 1;
		} else {
		    return 0;
		}
    

	}
	
	public static String idioma() {

        // The name is given in the default locale's own language, e.g. "English" or "español".
        String idioma = Locale.getDefault().getDisplayLanguage();
        
        return idioma;
    }
	
	private static void startActivity(Intent intent) {
		
	}
	
	private static Context getApplicationContext() {
		return null;
	}
	
	

}
