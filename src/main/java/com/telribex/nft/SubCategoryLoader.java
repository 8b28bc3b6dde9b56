/*
 * Downloads one category's contents as XML on a background thread: its sub-categories as
 * NamedValue name and id pairs and its food items as NutritionRecord entries. doInBackground runs
 * fetchData, which builds both lists and wraps them in a CategoryItemsResult; onPostExecute calls
 * deliverResult on the UI thread, which sends that result to the Handler. The field result is set
 * only after both lists are complete, so a message with an obj is a full answer and an empty one
 * means failure.
 */
package com.telribex.nft;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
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

public class SubCategoryLoader extends AsyncTask{
	private Handler handler = null;
	private String url = null;
	private ArrayList subCategories = null;
	private ArrayList foodItems = null;
	/**
	 * Non-null only after a fully successful parse; deliverResult decides by this field alone, not
	 * by the String it is given.
	 */
	private CategoryItemsResult result = null;
	
	/**
	 * The URL is built from locale and categoryId, and String.valueOf on a double keeps the
	 * decimal: id 12 gives .../getCategoryItems/en/12.0. A null categoryName makes
	 * URLEncoder.encode throw a NullPointerException, which the catch below does not handle.
	 */
	public SubCategoryLoader(Handler handler, double categoryId, String locale, String categoryName) {
		this.handler = handler;
		// UTF-8 is a charset every Java platform must support, so this catch does not run in
		// practice; if it did, url would stay null and fetchData would send nothing.
		try {
			String encodedCategoryName = URLEncoder.encode(categoryName, "UTF-8");
			this.url = "http://www.nutrition-data.example/nutriplusmlci/getCategoryItems/"+ locale+"/"+String.valueOf(categoryId);
		} catch(UnsupportedEncodingException uee) {
		}
	}
	
	/**
	 * Gives the first child's text when it is character data, otherwise ""; a null element throws,
	 * which fetchData catches as a failed load.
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
	 * The local String result hides the field result, which holds the CategoryItemsResult. This
	 * method returns "succeed", the exception's message, or null when handler or url is null.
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
				NodeList nodeList = doc.getElementsByTagName("nutriplusml_data2");
				if(nodeList != null) {
					subCategories = new ArrayList();
					foodItems = new ArrayList();
					// Only the first nutriplusml_data2 element is read; if there is none, item(0)
					// is null and the next call throws, failing the load.
					Element udata = (Element)nodeList.item(0);
					NodeList nameList = udata.getElementsByTagName("description");
					NodeList energyList = udata.getElementsByTagName("energyKcal");				
					NodeList foodIdList = udata.getElementsByTagName("foodId");				
					NodeList categoryList = udata.getElementsByTagName("subCategory");
					NodeList categoryCountList = udata.getElementsByTagName("subCategoryCatId");				
					NodeList numOfSub = udata.getElementsByTagName("numOfSubCategory");
					NodeList numOfResults  =udata.getElementsByTagName("numOfFoodItem");				
					Element eSub = (Element)numOfSub.item(0);
					String sNumOfSub = getElementText(eSub);
					
					Element e = (Element)numOfResults.item(0);
					String sNumOfResults = getElementText(e);
					// The two counts, not the lengths of the tag lists, bound the loops below.
					// With numOfSubCategory "3" but only two subCategory tags, item(2) is null on
					// the third pass, getElementText throws, and nothing is delivered. An empty
					// count tag gives "", which parseInt rejects.
					int numOfSubCat = Integer.parseInt(sNumOfSub);
					int numOfResultsCat = Integer.parseInt(sNumOfResults);
					// Names and ids are paired by position, the i-th subCategory with the i-th
					// subCategoryCatId, and the names are URL-decoded as with categories.
					for( int i = 0; i < numOfSubCat ; i++) {
						NamedValue catItem = new NamedValue();
						Element catEvent = (Element)categoryList.item(i);
						String catText = getElementText(catEvent);
						String catName = URLDecoder.decode(catText, "UTF-8");
						catItem.setName(catName);					
						
						Element catCountEvent = (Element)categoryCountList.item(i);
						String catCountText = getElementText(catCountEvent);
						catItem.setValue(Double.parseDouble(catCountText));					
						subCategories.add(catItem);
					}
					// The i-th description, energyKcal and foodId form one record; energy is
					// parsed as a double and the id as a long, "1234" giving 1234L, and text that
					// is not a number fails the load.
					for( int i = 0; i < numOfResultsCat ; i++) {
						NutritionRecord record = new NutritionRecord();
						Element event = (Element)nameList.item(i);
						String text = getElementText(event);
						String foodItemName = URLDecoder.decode(text, "UTF-8");
						record.setName(foodItemName);					
						
						Element event2 = (Element)energyList.item(i);
						String text2 = getElementText(event2);
						record.setEnergy(Double.parseDouble(text2));					
	
						Element event3 = (Element)foodIdList.item(i);
						String text3 = getElementText(event3);
						record.setFoodId(Long.parseLong(text3));					

						foodItems.add(record);
					}
					// Set only after both loops finish, so a failure part way leaves this.result
					// null even though the two list fields may hold partial lists.
					this.result = new CategoryItemsResult(subCategories, foodItems);
					return("succeed");
				}
			}
			catch(Exception e) {
	        	// The list fields are not reset here, but deliverResult reads only this.result,
	        	// which is still null, so it sends the empty message.
	        	result = e.getLocalizedMessage();
	        }
			finally {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return(result);
	}
	
	/**
	 * A new Message has what 0, so both branches send what 0, and the receiver tells success from
	 * failure by whether obj holds a CategoryItemsResult.
	 */
	protected void deliverResult(String result) {
		if(this.result != null) {
     		Message msg = new Message();
     		msg.obj = this.result;
			handler.sendMessage(msg);
		}
		else {
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Runs on a worker thread; fetchData is called with no arguments.
		return(fetchData());
	}

	@Override
	protected void onPostExecute(Object result) {
		// The cast holds because doInBackground only returns the String or null from fetchData.
		deliverResult((String)result);
	}
}
