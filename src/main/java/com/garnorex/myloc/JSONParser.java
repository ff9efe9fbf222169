/*
 * Posts to a URL, parses the reply as a JSON array of position records and rebuilds array text
 * holding nine fields per record. Coordinates become quoted strings and text fields are quoted
 * again. Failure to connect or read returns the literal "NoInternet". A record that fails to parse
 * stops the loop but keeps the records already added, and every other path returns text closed
 * with "]".
 */
package com.garnorex.myloc;

import com.google.android.gms.maps.model.LatLng;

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

public class JSONParser {
 
    /**
     * Static and shared by every instance; each call opens and closes it within that call.
     */
    static InputStream is = null;
    static JSONObject jObj = null;
    static String json = "";

    // constructor
    public JSONParser() {
 
    }
 
    public String getJSONFromUrl(String url) {
    	
    	String respuesta = "[";
    	// The marker returned when the request or the read fails, so callers must test for it
    	// before parsing.
    	String Nointer = "NoInternet";
    	 
        // Making HTTP request
        try {
            // defaultHttpClient
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
 
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            is = httpEntity.getContent();           
 
        } catch (Exception e) {
        	
        	// Any exception while building or executing the request returns the marker before any
        	// stream is opened.
        	return Nointer;
          
        }
        try {
         
        	
        
          	

        	// ISO-8859-1 maps each byte to one char. The 11 is the reader's buffer size in chars.
        	BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"),11);
              
             
              StringBuilder sb = new StringBuilder();
             
              
              
              String line = null;
              // An empty body makes sb "null\n", which is not an array, so JSONArray throws and
              // the result is "[]".
              sb.append(reader.readLine() + "\n");
             
              while ((line = reader.readLine()) != null) {

                  sb.append(line + "\n");
                 
              }
              
              
              
              is.close();
              String result = sb.toString();
            
             
     	
         
              
              
              // Any JSONException below is caught silently, and the records appended so far stay.
              // If the third record lacks "hora", the result holds the first two.
              try {
          		// The body must be a top-level array; an object body throws here and gives "[]".
          		JSONArray jArray = new JSONArray(result);
              	for (int i=0; i < jArray.length(); ++i) {
              		
              	   JSONObject json_data = jArray.getJSONObject(i);
              	  
              		// getDouble also accepts numeric strings, and a missing key throws, which ends
              		// the loop.
              		final double Lat_Actual = json_data.getDouble("latitude");
              		final double Lng_Actual = json_data.getDouble("longitude");
              		final String Data_Actual = json_data.getString("data");
              		final String Hora_Actual = json_data.getString("hora");
              		final String Email_Actual = json_data.getString("E_conv");
              		final double Lat_Net_Actual = json_data.getDouble("lat_net");
              		final double Lng_Net_Actual = json_data.getDouble("lon_net");
              		final double Lat_My_Actual = json_data.getDouble("my_lat");
              		final double Lng_My_Actual = json_data.getDouble("my_lon");
             		
              		LatLng latlang;
              		
              		if (Lat_Actual != 0)
              		{
              			latlang = new LatLng(Lat_Actual, Lng_Actual);
              		}else{
              			latlang = new LatLng(Lat_Net_Actual, Lng_Net_Actual);
              		}
              		
              		
              		         
              		// A comma goes before every record after the first. Numbers become quoted
              		// strings, e.g. latitude 1.5 gives "latitude":"1.5". data, hora and E_conv go
              		// through JSONObject.quote, which adds quotes and escapes.
              		respuesta=respuesta
              				+(i > 0 ? "," : "")
              				+"{\"latitude\":\""+String.valueOf(Lat_Actual)+"\""+","
              				+"\"longitude\":\""+String.valueOf(Lng_Actual)+"\""+","
              				+"\"data\":"+JSONObject.quote(Data_Actual)+","
              				+"\"hora\":"+JSONObject.quote(Hora_Actual)+","
              				+"\"E_conv\":"+JSONObject.quote(Email_Actual)+","
              				+"\"lat_net\":\""+Lat_Net_Actual+"\""+","
              				+"\"my_lat\":\""+Lat_My_Actual+"\""+","
              				+"\"my_lon\":\""+Lng_My_Actual+"\""+","
              				+"\"lon_net\":\""+Lng_Net_Actual+"\"}";
            
            
              		
              		
              		}
             
             
              } catch (JSONException e) {
                 
              }

              		
              	} catch (UnsupportedEncodingException e) {
              		e.printStackTrace();
              	} catch (ClientProtocolException e) {
              		e.printStackTrace();
              	} catch (IOException e) {
              		e.printStackTrace();
              		// Only an IOException while reading returns the marker; the other catches fall
              		// through to the bracketed result.
              		return Nointer;
              	} finally {
              		// Runs after the inner close as well, and also before the marker return above.
              		try { is.close(); } catch (IOException e) { e.printStackTrace(); }
              	}       
	
      	// Closes the array, giving "[]" when no record was added.
      	respuesta=respuesta+"]";

        return respuesta;
    }
}
