/*
 * Fetches a URL with an HTTP POST and returns the whole response body as text, or the word
 * NoInternet when any step throws.
 */
package com.garnorex.myloc;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class JSONParser_Noti_My {

    // constructor
    public JSONParser_Noti_My() {

    }

    /** Returns the page's JSON array text, or "NoInternet" when the request fails. */
    public String getJSONFromUrl(String url) {

        String Nointer = "NoInternet";
        StringBuilder sb = new StringBuilder();

        // Making HTTP request
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);

            HttpResponse httpResponse = httpClient.execute(httpPost);
            InputStream is = httpResponse.getEntity().getContent();
            // Decodes the body as ISO-8859-1 through an 8-character buffer; each line gets "\n"
            // appended again, so a body of lines "a" and "b" comes back as "a\nb\n".
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();

        } catch (Exception e) {

            // Any exception, even one thrown partway through reading, drops the text read so far,
            // so callers get either the full body or only the marker.
            return Nointer;
        }

        return sb.toString();
    }
}
