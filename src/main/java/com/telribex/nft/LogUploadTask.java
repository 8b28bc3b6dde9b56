package com.telribex.nft;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Sends one log entry as an HTTP GET whose path segments carry the values. The result is reported
 * to the handler as message 0 or 1.
 */
public class LogUploadTask extends AsyncTask {
	
	private Handler handler = null;
	private String url     = null;
	
	public LogUploadTask(
		Handler handler, String id, String description,
		String date, String longitude, String mass, String latitude
		) {
		this.handler = handler;
		// Spaces become "_" and "%" becomes "!" only in description and mass. The path is then
		// quoted as a URI path, so a space, "#" or "?" in any value stays in its segment.
		try {
			this.url     = new URI("http", "logs.example", "/nutriplusdb/log/" +
		id + "/" + description.replaceAll(" ", "_").replaceAll("%", "!") + "/" +
		date + "/" + longitude + "/" + mass.replaceAll(" ", "_").replaceAll("%", "!") + "/" + latitude,
		null).toASCIIString();
		} catch (URISyntaxException e) {
			// url stays null, which fetchLog reports as message 1.
		}
	}
	
	protected String fetchLog(Void... params) {
		
		String resp = null;

		// With no handler or url this returns null, which onResult reports as message 1.
		if (handler != null && url != null) {

			HttpClient httpClient    = new DefaultHttpClient();			
			HttpContext localContext = new BasicHttpContext();
			HttpGet httpGet          = new HttpGet(url);

			try {
				HttpResponse httpResponse = httpClient.execute(httpGet, localContext);
				int sc=httpResponse.getStatusLine().getStatusCode();
				Log.i("","status: "+sc);
				// Only status 200 counts as "succeed". Other statuses leave resp null.
				if (sc == 200) {
					resp = "succeed";
				}
			} catch (Exception e) {				
				// A failed request leaves resp null, so onResult reports it as message 1.
				resp = null;				
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}
		
		return resp;
	}	
	
	protected void onResult(String result) {		
		if (result != null) {
		    handler.sendEmptyMessage(0);
		}
		else {
		    handler.sendEmptyMessage(1);
		}
	}
	
    @Override
    protected Object doInBackground(Object... params) {
        return fetchLog();
    }
    
    @Override
    protected void onPostExecute(Object result) {
        onResult((String)result);
    }
	
}
