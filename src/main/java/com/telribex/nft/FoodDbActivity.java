/*
 * Works through a food list passed in the launching intent and sums its nutrition values. onCreate
 * reads parallel string lists (index, mass, name_arr, foodid) from the "Final Food List" bundle
 * and starts location updates. It then sets up totalsBundle with total_mass as an int and 21
 * nutrient floats, all at zero. From index 1 on, loadCurrentFood hands the entry at currentIndex
 * to a FoodDetailLoader given progressHandler, and addNutrients adds a food's values into the
 * totals. With one entry or none, the zero totals go straight to ReportActivity.
 */
package com.telribex.nft;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Locale;

public class FoodDbActivity extends Activity {
	Context context = FoodDbActivity.this;		
	
	private ArrayList indexList;
	ArrayList massList;
	ArrayList nameList;
	ArrayList foodIdList;	
	private Bundle foodListBundle;
	Intent reportIntent;	
	Bundle totalsBundle;
	
	/**
	 * Read from the MAC_ADDR preference; empty when it was never stored.
	 */
	String macAddress;
	private String deviceName;
	
	int lastIndex, currentIndex;
	/**
	 * Both are set to 0 in onCreate before location updates start.
	 */
	double longitude, latitude;
	FoodNutritionInfo currentFood = null;
	ProgressDialog loadingDialog = null;
	SharedPreferences preferences = null;

	Handler progressHandler = new ProgressHandler(this);
	Handler resultHandler = new ResultHandler(this);
		
    /**
     * Null or empty input gives "". Only the first character is changed, so "acme" becomes "Acme"
     * and "aCME" becomes "ACME". A string starting with a digit or an upper-case letter comes back
     * as it is.
     */
    private String capitalize(String s) {
	    if (s == null || s.length() == 0) {
	      return "";
	    }
	    char first = s.charAt(0);
	    if (Character.isUpperCase(first)) {
	      return s;
	    } else {
	      return Character.toUpperCase(first) + s.substring(1);
	    } 
	  }
    
    /**
     * Adds mass to the int total_mass, and adds each of the food's 21 values, as its getters
     * return them, to the matching float in totalsBundle; no scaling happens here. Example: a
     * total_mass of 150 plus a mass of 50 stores 200, and a running water of 12.5 plus 3.0 stores
     * 15.5. The keys must match those set in onCreate. Bundle.getFloat returns 0 for a missing
     * key, so a misspelt key would quietly start a new total.
     */
    final void addNutrients(int mass, FoodNutritionInfo currentFood) {
    	int totalMass = totalsBundle.getInt("total_mass");
    	int newMass = totalMass + mass;
    	totalsBundle.putInt("total_mass", newMass);
    	
		Float massPartial, runningTotal, newTotal;
		
		massPartial = currentFood.getWater();
		runningTotal = totalsBundle.getFloat("water");
		newTotal = runningTotal + massPartial;
		totalsBundle.putFloat("water", newTotal);
		
		massPartial = currentFood.getEnergy();
		runningTotal = totalsBundle.getFloat("kcal");
		newTotal = runningTotal + massPartial;
		totalsBundle.putFloat("kcal", newTotal);
		
		massPartial = currentFood.getProtein();
		runningTotal = totalsBundle.getFloat("protein");
		newTotal = runningTotal + massPartial;
		totalsBundle.putFloat("protein", newTotal);
		
		massPartial = currentFood.getFat();
		runningTotal = totalsBundle.getFloat("lipid_total");
		newTotal = runningTotal + massPartial;
		totalsBundle.putFloat("lipid_total", newTotal);
		
		massPartial = currentFood.getCarbohydrate();
		runningTotal = totalsBundle.getFloat("carbohydrate");
		newTotal = runningTotal + massPartial;
		totalsBundle.putFloat("carbohydrate", newTotal);
		
		massPartial = currentFood.getFiber();
		runningTotal = totalsBundle.getFloat("fiber");
		newTotal = runningTotal + massPartial;
		totalsBundle.putFloat("fiber", newTotal);
		
		massPartial = currentFood.getSugar();
		runningTotal = totalsBundle.getFloat("sugar");
		newTotal = runningTotal + massPartial;
		totalsBundle.putFloat("sugar", newTotal);
		
		massPartial = currentFood.getCalcium();
		runningTotal = totalsBundle.getFloat("calcium");
		newTotal = runningTotal + massPartial;
		totalsBundle.putFloat("calcium", newTotal);
		
		massPartial = currentFood.getPotassium();
		runningTotal = totalsBundle.getFloat("potassium");
		newTotal = runningTotal + massPartial;
		totalsBundle.putFloat("potassium", newTotal);
		
		massPartial = currentFood.getIron();
		runningTotal = totalsBundle.getFloat("iron");
		newTotal = runningTotal + massPartial;
		totalsBundle.putFloat("iron", newTotal);
		
		massPartial = currentFood.getSodium();
		runningTotal = totalsBundle.getFloat("sodium");
		newTotal = runningTotal + massPartial;
		totalsBundle.putFloat("sodium", newTotal);
		
		massPartial = currentFood.getVitaminC();
		runningTotal = totalsBundle.getFloat("vitamin_c");
		newTotal = runningTotal + massPartial;
		totalsBundle.putFloat("vitamin_c", newTotal);
		
		massPartial = currentFood.getVitaminB6();
		runningTotal = totalsBundle.getFloat("vitamin_b6");
		newTotal = runningTotal + massPartial;
		totalsBundle.putFloat("vitamin_b6", newTotal);
		
		massPartial = currentFood.getVitaminB12();
		runningTotal = totalsBundle.getFloat("vitamin_b12");
		newTotal = runningTotal + massPartial;
		totalsBundle.putFloat("vitamin_b12", newTotal);
		
		massPartial = currentFood.getVitaminAIu();
		runningTotal = totalsBundle.getFloat("vitamin_a_iu");
		newTotal = runningTotal + massPartial;
		totalsBundle.putFloat("vitamin_a_iu", newTotal);
		
		massPartial = currentFood.getVitaminARae();
		runningTotal = totalsBundle.getFloat("vitamin_a_rae");
		newTotal = runningTotal + massPartial;
		totalsBundle.putFloat("vitamin_a_rae", newTotal);
		
		massPartial = currentFood.getVitaminE();
		runningTotal = totalsBundle.getFloat("vitamin_e");
		newTotal = runningTotal + massPartial;
		totalsBundle.putFloat("vitamin_e", newTotal);
		
		massPartial = currentFood.getFatSaturated();
		runningTotal = totalsBundle.getFloat("fat_saturated");
		newTotal = runningTotal + massPartial;
		totalsBundle.putFloat("fat_saturated", newTotal);
		
		massPartial = currentFood.getFatMonounsaturated();
		runningTotal = totalsBundle.getFloat("fat_monounsaturated");
		newTotal = runningTotal + massPartial;
		totalsBundle.putFloat("fat_monounsaturated", newTotal);
		
		massPartial = currentFood.getFatPolyunsaturated();
		runningTotal = totalsBundle.getFloat("fat_polyunsaturated");
		newTotal = runningTotal + massPartial;
		totalsBundle.putFloat("fat_polyunsaturated", newTotal);
		
		massPartial = currentFood.getCholesterol();
		runningTotal = totalsBundle.getFloat("cholesterol");
		newTotal = runningTotal + massPartial;
		totalsBundle.putFloat("cholesterol", newTotal);
    }
    
	/**
	 * True when any network whose type name is WIFI or MOBILE, ignoring case, is connected. It is
	 * package-visible, so helper classes built with this activity can check again.
	 */
	final boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] allNetInfo = cm.getAllNetworkInfo();
		boolean wifiAvailable=false, mobileAvailable=false;
		 for(NetworkInfo ni : allNetInfo){
		       if(ni.getTypeName().equalsIgnoreCase("WIFI"))
		         if(ni.isConnected()){ wifiAvailable=true;
		         }
		       if(ni.getTypeName().equalsIgnoreCase("MOBILE"))
		         if(ni.isConnected()){ mobileAvailable=true;
		         }
		 }
		 
		 if(wifiAvailable==true || mobileAvailable==true)
		 {
			 return true;
		 } else {
			 return false;
		 }
	}	
	
	/**
	 * When the model string already starts with the manufacturer (case-sensitive), only the model
	 * is used; otherwise the two are joined with a space. With manufacturer "acme", model "X1"
	 * gives "Acme X1", and model "acme X1" also gives "Acme X1".
	 */
	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}
	
	/** Starts loading the details of the food at currentIndex, scaled to its mass. */
	final void loadCurrentFood() {
		currentFood = null;				
		// currentIndex must be a valid position in all three parallel lists; name, mass and food
		// id are read at the same index.
		String currentName = (String) nameList.get(currentIndex);	
		currentFood = new FoodNutritionInfo(currentName);					
		String massString = (String) massList.get(currentIndex);					
		// The mass string must parse as a float, or parseFloat throws NumberFormatException.
		currentFood.setMass(Float.parseFloat(massString));				
		// The food id list entry is passed to setSearchFoodId and must parse as a double.
		currentFood.setSearchFoodId(Double.valueOf((String) foodIdList.get(currentIndex)));
		// The whole stored code is passed as the language here, not parsed as a tag, so the
		// default "en" reaches the loader as "en".
		Locale locale = new Locale(preferences.getString("com.telribex.nft_locale", "en"));

		// The loader gets progressHandler, the food being filled, the search-by-food-id key and
		// the locale string.
		new FoodDetailLoader(progressHandler, currentFood, AppConstants.searchByFoodIdKey, locale.toString()).execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent final_food_list_intent = getIntent();
		// The extras must contain this bundle, with the space in its name, and all four lists;
		// onCreate reads them without checks.
		foodListBundle = final_food_list_intent.getBundleExtra("Final Food List");
		indexList = foodListBundle.getStringArrayList("index");
		massList = foodListBundle.getStringArrayList("mass");
		nameList = foodListBundle.getStringArrayList("name_arr");
		foodIdList = foodListBundle.getStringArrayList("foodid");
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		macAddress = preferences.getString("MAC_ADDR", "");
		deviceName = getDeviceName();
		
		longitude = 0;
		latitude = 0;
		
		// Location lookup starts before the totals are built, whether or not any food is loaded
		// later.
		FoodDbLocationListener fdbLocationListener = new FoodDbLocationListener(this);
		LocationFinder locationFinder = new LocationFinder();
		locationFinder.startLocating(this, fdbLocationListener);		
		
		// Create a totals bundle to hold subsequent worth.
		totalsBundle = new Bundle();
		
		// Initialize totals bundle:
		totalsBundle.putInt("total_mass", 0);
		totalsBundle.putFloat("water", (float) 0.0);
		totalsBundle.putFloat("kcal", (float) 0.0);
		totalsBundle.putFloat("protein", (float) 0.0);
		totalsBundle.putFloat("lipid_total", (float) 0.0);
		totalsBundle.putFloat("carbohydrate", (float) 0.0);
		totalsBundle.putFloat("fiber", (float) 0.0);
		totalsBundle.putFloat("sugar", (float) 0.0);
		totalsBundle.putFloat("calcium", (float) 0.0);
		totalsBundle.putFloat("potassium", (float) 0.0);
		totalsBundle.putFloat("iron", (float) 0.0);
		totalsBundle.putFloat("sodium", (float) 0.0);
		totalsBundle.putFloat("vitamin_c", (float) 0.0);
		totalsBundle.putFloat("vitamin_b6", (float) 0.0);
		totalsBundle.putFloat("vitamin_b12", (float) 0.0);
		totalsBundle.putFloat("vitamin_a_iu", (float) 0.0);
		totalsBundle.putFloat("vitamin_a_rae", (float) 0.0);
		totalsBundle.putFloat("vitamin_e", (float) 0.0);
		totalsBundle.putFloat("fat_saturated", (float) 0.0);
		totalsBundle.putFloat("fat_monounsaturated", (float) 0.0);
		totalsBundle.putFloat("fat_polyunsaturated", (float) 0.0);
		totalsBundle.putFloat("cholesterol", (float) 0.0);		
		
		// Loading starts at index 1, so entry 0 is never loaded here; with a list of size 3, for
		// example, the first load is entry 1.
		currentIndex = 1;		
		if(nameList.size() > 1) {
			if(isNetworkAvailable()) {
				loadCurrentFood();

				// The dialog is shown after the load has been started and is kept in
				// loadingDialog.
				loadingDialog = ProgressDialog.show(this, "", getString(R.string.loading_data), true);
			} else {
				// Without WIFI or MOBILE connectivity nothing is loaded. Only the reminder dialog
				// is shown, and its OK button is handled by a FoodDbDialogListener built with this
				// activity.
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();			       
			     // Setting Dialog Title
			     alertDialog.setTitle(getString(R.string.reminder));			
			     // Setting Dialog Message
			     alertDialog.setMessage(getString(R.string.need_internet_connection));		     
			     // Setting Icon to Dialog
			     alertDialog.setIcon(R.drawable.warning);			 
			    // Setting OK Button
			     alertDialog.setButton(getString(R.string.okay), new FoodDbDialogListener(this));
				// Showing Alert Message
			     alertDialog.show();						
			}
		} else {
			// A list with one entry or none leaves every total at 0. The report gets the totals
			// under "Final Total Values", and finish() removes this screen from the back stack.
			reportIntent = new Intent(context, ReportActivity.class);
			reportIntent.putExtra("Final Total Values", totalsBundle);
			startActivity(reportIntent);
			this.finish();
		}
	}
}
