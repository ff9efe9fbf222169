/*
 * Posts to a URL, reads the whole reply as ISO-8859-1 text, wraps it in brackets so a single JSON
 * object parses as a one-element array, and returns that object's "main" value between square
 * brackets. Failures while connecting or reading return the literal "NoInternet" instead. Callers
 * must check for that marker before treating the result as bracketed text. The stream lives in a
 * static field, so every instance shares it.
 */
package com.garnorex.myloc;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColocoTempo {
 
    /**
     * Set by getJSONFromUrl and closed before the same call returns.
     */
    static InputStream is = null;
    static JSONObject jObj = null;
    static String json = "";

    public ColocoTempo() {


    	Log.e("CATEGORIA", "Entre JSONParser");
 
    }
 
    public String getJSONFromUrl(String url) {
    	
    	Log.e("CATEGORIA", "Entre getJSONFromUrl"+url);

    	// Opening bracket of the result. The closing one is added only at the final return, so a
    	// failed JSON step still yields "[]".
    	String respuesta = "[";
    	 
        // Making HTTP request
        try {
            // defaultHttpClient
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
 
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            is = httpEntity.getContent();           
 
        } catch (Exception e) {
       	
        	Log.e("log_tag", "Error convertiendo DADOS "+e.toString());
        	
        	// Any exception while building or executing the request ends here, before any stream
        	// is read.
        	return "NoInternet";
          
        }
        try {
       	   	
        
          	Log.e("CATEGORIA", "Buffer");

          	// ISO-8859-1 maps each byte to one char, so multibyte UTF-8 text arrives as separate
          	// characters. The 8 is the reader's buffer size in chars.
          	BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"),8);
              StringBuilder sb = new StringBuilder();
              
              
              
              
              String line = null;
              // The first line is appended unconditionally. For an empty body, readLine returns
              // null, sb becomes "null\n" and the array parses as [null]. getJSONObject(0) then
              // throws, and the method returns "[]".
              sb.append(reader.readLine() + "\n");
              Log.e("log_tag", "b4ffer1"+sb);
              while ((line = reader.readLine()) != null) {

                  sb.append(line + "\n");

              }
              
              is.close();
              String result = sb.toString();
              Log.e("log_tag", "result "+result);
  			// A body such as {"main":"Clouds"} becomes a one-element array here.
  			result = "["+result+"]";
              
              
              try {
          		JSONArray jArray = new JSONArray(result);
            		  Log.e("CATEGORIA", "jArray1: " +jArray );
              		Log.e("CATEGORIA", "jArray len1: " + jArray.length());
              	   JSONObject json_data = jArray.getJSONObject(0); 
                   // getString throws JSONException if "main" is absent. The catch below leaves
                   // respuesta at "[".
                   String main= json_data.getString("main");

                   Log.e("CATEGORIA", "Main "+main);
                   

              		// The value goes in unquoted, so main = Clouds gives the final result
              		// "[Clouds]".
              		respuesta=respuesta+main;
              		
              
          			
          		 
              } catch (JSONException e) {
                  e.printStackTrace();
              }

              		
              	} catch (UnsupportedEncodingException e) {
              		e.printStackTrace();
              	} catch (ClientProtocolException e) {
              		e.printStackTrace();
              	} catch (IOException e) {
              		e.printStackTrace();
              		// Only an IOException while reading returns the marker. The other catches fall
              		// through to the bracketed return.
              		return "NoInternet";
              	} finally {
              		// Runs after the inner close too, and also before the early NoInternet return
              		// above.
              		try { is.close(); } catch (IOException e) { e.printStackTrace(); }
              	}       
	
      Log.e("CATEGORIA", "respuesta: " +respuesta+"]");

        return respuesta+"]";
    }
}
