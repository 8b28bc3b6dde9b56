/*
 * Downloads the category list for a locale as XML on a background thread and passes it to a
 * Handler as a list of NamedValue name and id pairs. doInBackground runs fetchData, which fetches,
 * parses and fills the categories field; onPostExecute then calls deliverResult on the UI thread,
 * which reads that field. A message whose obj is the list means success, and an empty message with
 * what 0 means the load failed.
 */
package com.telribex.nft;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CategoryListLoader extends AsyncTask {
	private Handler handler = null;
	private String url = null;
	private ArrayList categories = null;
	public CategoryListLoader(Handler handler, String locale) {
		this.handler = handler;
		// The locale is appended as the last path segment, so each locale gets its own list.
		this.url = "http://www.nutrition-data.example/nutriplusmlci/getCategory/"+locale;
	}
	/**
	 * Returns the text of the first child only when that child is character data; an element with
	 * no children, or whose first child is another element, gives "". A null element throws a
	 * NullPointerException, which fetchData catches as a failed load.
	 */
	private String getElementText(Element e) {
		String result = "";
		Node child = e.getFirstChild();
		if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData)child;
			result = cd.getData();
		}
		return(result);
	}
	
	/**
	 * Returns "succeed" after the whole list is built, the exception's message when anything
	 * fails, and null when handler or url is null; in every non-success case categories is left
	 * null.
	 */
	protected String fetchData(Void... params) {
		String result = null;
		if(handler != null && url != null) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			HttpGet httpGet = new HttpGet(url);
			try {
				HttpResponse response = httpClient.execute(httpGet, localContext);	
				String xml = EntityUtils.toString(response.getEntity());
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputSource inStream = new InputSource();
				inStream.setCharacterStream(new StringReader(xml));
				Document doc = db.parse(inStream);
				NodeList nodeList = doc.getElementsByTagName("nutriplusml_category");
				if(nodeList != null) {
					categories = new ArrayList();
					// Only the first nutriplusml_category element is read; if there is none,
					// item(0) is null, the next call throws, and the load fails.
					Element udata = (Element)nodeList.item(0);
					NodeList categoryList = udata.getElementsByTagName("category");
					NodeList categoryCountList = udata.getElementsByTagName("categoryCatId");	

					// Names and ids are matched by position, the i-th category with the i-th
					// categoryCatId; with fewer ids than names, item(i) is null, getElementText
					// throws, and the whole list is dropped.
					for( int i = 0; i < categoryList.getLength() ; i++) {
						NamedValue catItem = new NamedValue();
						Element catEvent = (Element)categoryList.item(i);
						String catText = getElementText(catEvent);
						// URLDecoder turns "+" into a space and %xx escapes into characters, so
						// "Fruit+%26+Nuts" becomes "Fruit & Nuts".
						String category = URLDecoder.decode(catText, "UTF-8");
						catItem.setName(category);					
						
						Element catCountEvent = (Element)categoryCountList.item(i);
						String catCountText = getElementText(catCountEvent);
						// The id text is parsed as a double, "12" giving 12.0; text that is not a
						// number throws and fails the load.
						catItem.setValue(Double.parseDouble(catCountText));					
						categories.add(catItem);
					}
					// Returning from inside try still runs the finally block below.
					return("succeed");
				}
			}
			catch(Exception e) {
				result = e.getLocalizedMessage();
				// A failed load hands on no list, not an empty or partial one.
				categories = null;
			}
			finally {
				// Runs after success, after a caught failure and after the early return alike,
				// releasing the client's connections.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return(result);
	}
	
	/**
	 * Decides by categories alone. A new Message has what 0, so both branches send what 0, and the
	 * receiver tells success from failure by whether obj holds a list.
	 */
	protected void deliverResult(String result) {
		if(categories != null) {
     		Message msg = new Message();
     		msg.obj = categories;
			handler.sendMessage(msg);
		}
		else {
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return(fetchData());
	}

	@Override
	protected void onPostExecute(Object result) {
		// The cast holds because doInBackground only returns the String or null from fetchData.
		deliverResult((String)result);
	}
}
