/*
 * Fetches one food's nutrition data as XML on a background thread, by food id or by barcode, and
 * writes it into the FoodNutritionInfo passed in, scaling nutrients by that food's mass. The
 * constructor picks the request URL from srcKey; doInBackground calls fetchData, which downloads,
 * parses and fills the food object in place, and onPostExecute hands that object to the Handler on
 * the UI thread. Caller and task share the one food instance, which fetchData sets to null after
 * any exception. A message carrying the food means no exception occurred; an empty message means
 * the load failed.
 */
package com.telribex.nft;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.StringReader;
import java.net.URLDecoder;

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

public class FoodDetailLoader extends AsyncTask {
	private Handler handler = null;
	private String url = null;
	private String suffix = null;
	private FoodNutritionInfo food = null;
	/**
	 * Stays 0.0 unless the id search is chosen, and is written back into the food at the end of
	 * each parsed element.
	 */
	private double searchFoodId = 0.0;
	public FoodDetailLoader(Handler handler,FoodNutritionInfo food, String srcKey, String locale) {
		this.handler = handler;
		this.food = food;
		// srcKey is compared ignoring case and must not be null. Any key other than the two known
		// ones leaves url null, so fetchData sends no request and returns null.
		if (srcKey.equalsIgnoreCase(AppConstants.searchByFoodIdKey))  {
			// getSearchFoodId returns a Double that is unboxed here, so the food must have its
			// search id set before an id search is built.
			searchFoodId = this.food.getSearchFoodId();
			// Math.round turns the double id into a long so no ".0" reaches the path: locale "en"
			// and id 1234.0 give .../getfooddetail/en/1234/type.xml.
			this.url = "http://www.nutrition-data.example/nutriplusmlci/output/getfooddetail/"+ locale+"/"+Math.round(searchFoodId)+"/"+"type.xml";
			this.suffix = "";
		}
		else if (srcKey.equalsIgnoreCase(AppConstants.searchByBarcodeKey)) {
			// Uri.encode escapes the barcode so characters such as spaces or slashes cannot split
			// the path; plain digits pass unchanged.
			this.url= "http://www.nutrition-data.example/nutriplusmlci/output/getfoodbybarcode/"+ locale+"/"+Uri.encode(this.food.getBarcode())+"/"+"type.xml";
			this.suffix = "";
		}
		else {
			this.url = null;
			this.suffix = null;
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
	 * Returns "succeed" once at least one nutriplusml_data element with a non-empty description is
	 * fully parsed. It returns null when no element qualifies or url or handler is null, and the
	 * exception's message on any failure, after which food is null.
	 */
	protected String fetchData(Void... params) {
		String result = null;
		
		if(handler != null && url != null) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			// The suffix is "" in both search modes, so the request goes to the URL exactly as the
			// constructor built it.
			HttpGet httpGet = new HttpGet(this.url+this.suffix);
			Log.e("barcode","httpGet "+this.url+this.suffix);
			try {
				Log.e("barcode","into try");
				HttpResponse response = httpClient.execute(httpGet, localContext);	
				String xml = EntityUtils.toString(response.getEntity());
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputSource inStream = new InputSource();
				inStream.setCharacterStream(new StringReader(xml));
				Document doc = db.parse(inStream);
				NodeList nodeList = doc.getElementsByTagName("nutriplusml_data");
				if(nodeList== null)
					Log.e("barcode","return is null");
				if(nodeList != null) {
					// Every nutriplusml_data element writes into the same food object. With
					// several, a later one overwrites earlier values, and an element skipped for
					// an empty description still overwrites barcode and description.
					for (int i=0;i<nodeList.getLength();i++){
						Element udata = (Element)nodeList.item(i);
						Log.e("barcode","return is not null");

						NodeList barcodeList = udata.getElementsByTagName("barcode");
						// Each required tag is read through item(0); a missing tag gives null,
						// getElementText throws, and the whole load fails with food set to null.
						Element barcodeData = (Element)barcodeList.item(0);
						String barcode = getElementText(barcodeData);
						this.food.setBarcode(barcode);

						NodeList nameList = udata.getElementsByTagName("description");
						Element nameData = (Element)nameList.item(0);
						String descriptionText = getElementText(nameData);
						String description = URLDecoder.decode(descriptionText, "UTF-8");
						this.food.setDescription(description);
						// An empty description is taken as no match, so the nutrient fields are
						// left untouched and result stays null unless an earlier element
						// succeeded.
						if ("".equals(description)) {
							Log.e("barcode","no description");
							continue;
						}
						Log.e("barcode","yes description");

						// Only the barcode answer carries the food's id; the detail answer is asked by it.
						NodeList foodIdList = udata.getElementsByTagName("foodId");
						// The tag is optional; when it is absent the food keeps its previous id,
						// and "42" is stored as 42.
						if (foodIdList.getLength() > 0)
							this.food.setFoodId(Integer.parseInt(getElementText((Element)foodIdList.item(0))));

						NodeList calciumList = udata.getElementsByTagName("calcium");
						Element calciumData = (Element)calciumList.item(0);
						// An empty element gives "", which Float.parseFloat rejects, so any
						// nutrient with no text fails the whole load.
						String calciumText = getElementText(calciumData);
						// The served value is multiplied by the food's mass over 100: calcium
						// "120" with mass 250 gives 120 * 250 / 100 = 300. With mass 0, this and
						// every other scaled nutrient comes out 0.
						float calcium = Float.parseFloat(calciumText)*this.food.getMass()/100;
						this.food.setCalcium(calcium);					

						NodeList potassiumList = udata.getElementsByTagName("potassium");
						Element potassiumData = (Element)potassiumList.item(0);
						String potassiumText = getElementText(potassiumData);
						float potassium = Float.parseFloat(potassiumText)*this.food.getMass()/100;
						this.food.setPotassium(potassium);					

						NodeList carbohydrateList = udata.getElementsByTagName("carbohydrate");
						Element carbohydrateData = (Element)carbohydrateList.item(0);
						String carbohydrateText = getElementText(carbohydrateData);
						float carbohydrate = Float.parseFloat(carbohydrateText)*this.food.getMass()/100;
						this.food.setCarbohydrate(carbohydrate);					

						NodeList cholesterolList = udata.getElementsByTagName("cholesterol");
						Element cholesterolData = (Element)cholesterolList.item(0);
						String cholesterolText = getElementText(cholesterolData);
						float cholesterol = Float.parseFloat(cholesterolText)*this.food.getMass()/100;
						this.food.setCholesterol(cholesterol);					

						NodeList energyKcalList = udata.getElementsByTagName("energyKcal");
						Element energyKcalData = (Element)energyKcalList.item(0);
						String energyKcalText = getElementText(energyKcalData);
						float energyKcal;
						// Energy alone keeps the served value when mass is 0: "52" stays 52, while
						// with mass 200 it becomes 52 * 200 / 100 = 104.
						if (this.food.getMass() == 0) {
							energyKcal = Float.parseFloat(energyKcalText);
							this.food.setEnergy(energyKcal);					
						}
						else {
							energyKcal = Float.parseFloat(energyKcalText)*this.food.getMass()/100;
							this.food.setEnergy(energyKcal);					
						}
						
						NodeList fatMonoList = udata.getElementsByTagName("fatMono");
						Element fatMonoData = (Element)fatMonoList.item(0);
						String fatMonoText = getElementText(fatMonoData);
						float fatMono = Float.parseFloat(fatMonoText)*this.food.getMass()/100;
						this.food.setFatMonounsaturated(fatMono);					

						NodeList fatPolyList = udata.getElementsByTagName("fatPoly");
						Element fatPolyData = (Element)fatPolyList.item(0);
						String fatPolyText = getElementText(fatPolyData);
						float fatPoly = Float.parseFloat(fatPolyText)*this.food.getMass()/100;
						this.food.setFatPolyunsaturated(fatPoly);					

						NodeList fatSatList = udata.getElementsByTagName("fatSat");
						Element fatSatData = (Element)fatSatList.item(0);
						String fatSatText = getElementText(fatSatData);
						float fatSat = Float.parseFloat(fatSatText)*this.food.getMass()/100;
						this.food.setFatSaturated(fatSat);					

						NodeList fiberList = udata.getElementsByTagName("fiber");
						Element fiberData = (Element)fiberList.item(0);
						String fiberText = getElementText(fiberData);
						float fiber = Float.parseFloat(fiberText)*this.food.getMass()/100;
						this.food.setFiber(fiber);					

						NodeList ironList = udata.getElementsByTagName("iron");
						Element ironData = (Element)ironList.item(0);
						String ironText = getElementText(ironData);
						float iron = Float.parseFloat(ironText)*this.food.getMass()/100;
						this.food.setIron(iron);					

						NodeList totalFatList = udata.getElementsByTagName("lipidTotal");
						Element totalFatData = (Element)totalFatList.item(0);
						String totalFatText = getElementText(totalFatData);
						float totalFat = Float.parseFloat(totalFatText)*this.food.getMass()/100;
						this.food.setFat(totalFat);					

						NodeList picList = udata.getElementsByTagName("picSource");
						Element picData = (Element)picList.item(0);
						String picText = getElementText(picData);
						// The picture source is stored as served, neither URL-decoded nor scaled.
						this.food.setPicSource(picText);					

						NodeList proteinList = udata.getElementsByTagName("protein");
						Element proteinData = (Element)proteinList.item(0);
						String proteinText = getElementText(proteinData);
						float protein = Float.parseFloat(proteinText)*this.food.getMass()/100;
						this.food.setProtein(protein);					

						NodeList sodiumList = udata.getElementsByTagName("sodium");
						Element sodiumData = (Element)sodiumList.item(0);
						String sodiumText = getElementText(sodiumData);
						float sodium = Float.parseFloat(sodiumText)*this.food.getMass()/100;
						this.food.setSodium(sodium);					

						NodeList sugarList = udata.getElementsByTagName("sugar");
						Element sugarData = (Element)sugarList.item(0);
						String sugarText = getElementText(sugarData);
						float sugar = Float.parseFloat(sugarText)*this.food.getMass()/100;
						this.food.setSugar(sugar);					
					
						NodeList vitaminAIuList = udata.getElementsByTagName("vitAIu");
						Element vitaminAIuData = (Element)vitaminAIuList.item(0);
						String vitaminAIuText = getElementText(vitaminAIuData);
						float vitaminAIu = Float.parseFloat(vitaminAIuText)*this.food.getMass()/100;
						this.food.setVitaminAIu(vitaminAIu);					
					
						NodeList vitaminARaeList = udata.getElementsByTagName("vitARae");
						Element vitaminARaeData = (Element)vitaminARaeList.item(0);
						String vitaminARaeText = getElementText(vitaminARaeData);
						float vitaminARae = Float.parseFloat(vitaminARaeText)*this.food.getMass()/100;
						this.food.setVitaminARae(vitaminARae);					
					
						NodeList vitaminB12List = udata.getElementsByTagName("vitB12");
						Element vitaminB12Data = (Element)vitaminB12List.item(0);
						String vitaminB12Text = getElementText(vitaminB12Data);
						float vitaminB12 = Float.parseFloat(vitaminB12Text)*this.food.getMass()/100;
						this.food.setVitaminB12(vitaminB12);					
						
						NodeList vitaminB6List = udata.getElementsByTagName("vitB6");
						Element vitaminB6Data = (Element)vitaminB6List.item(0);
						String vitaminB6Text = getElementText(vitaminB6Data);
						float vitaminB6 = Float.parseFloat(vitaminB6Text)*this.food.getMass()/100;
						this.food.setVitaminB6(vitaminB6);					
					
						NodeList vitaminCList = udata.getElementsByTagName("vitC");
						Element vitaminCData = (Element)vitaminCList.item(0);
						String vitaminCText = getElementText(vitaminCData);
						float vitaminC = Float.parseFloat(vitaminCText)*this.food.getMass()/100;
						this.food.setVitaminC(vitaminC);					
						
						NodeList vitaminEList = udata.getElementsByTagName("vitE");
						Element vitaminEData = (Element)vitaminEList.item(0);
						String vitaminEText = getElementText(vitaminEData);
						float vitaminE = Float.parseFloat(vitaminEText)*this.food.getMass()/100;
						this.food.setVitaminE(vitaminE);					
						
						NodeList waterList = udata.getElementsByTagName("water");
						Element waterData = (Element)waterList.item(0);
						String waterText = getElementText(waterData);
						float water = Float.parseFloat(waterText)*this.food.getMass()/100;
						this.food.setWater(water);					
 											
						
						// In a barcode search this writes the field's default 0.0 into the food;
						// in an id search it writes back the id the food already had.
						this.food.setSearchFoodId(this.searchFoodId);
						// The loop is not left here, so later elements are still parsed and can
						// overwrite this one's values.
						result = "succeed";

					}//end of for
				}

			}
			catch(Exception e) {
				Log.e("barcode","into error");
	        	// Setting food to null below makes deliverResult send the empty message instead of
	        	// a half-filled food.
	        	result = e.getLocalizedMessage();
	        	// A failed load hands on no food, not one filled up to the failure.
	        	food = null;
	        }
			finally {
				// Runs on every path out of the try, releasing the client's connections.
				httpClient.getConnectionManager().shutdown();
			}
		}
		else
			Log.e("barcode","something is wrong");
		return(result);
	}
	
	
	/**
	 * The food is sent whenever it is non-null, even when result is null because no element
	 * matched or no request was made. The receiver must check the food itself, for example for an
	 * empty description; only a caught exception yields the empty message, with what 0.
	 */
	protected void deliverResult(String result) {
		if(result != null && food != null) {
    		Message msg = new Message();
    		msg.obj = food;
			handler.sendMessage(msg);
		}
		else if(food != null) {
    		Message msg = new Message();
    		msg.obj = this.food;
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
