/*
 * Shows a nutrition report for totals passed in through the launching intent, on a three-tab
 * screen with a label-style panel, a detail table and feedback actions. onCreate reads the totals
 * into float fields and fills a map of reference daily amounts. It then writes formatted values
 * and percentages into the layout's text views, builds one map per table row for the list adapter,
 * and snapshots the report container to a JPEG in external storage and the media store. That JPEG
 * and a .txt file share a name built from two preference values, and onBackPressed rebuilds the
 * name to delete both. The banner index is kept in preferences across pause and resume, and a
 * runnable is posted on resume and removed on pause.
 */
package com.telribex.nft;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tab activity whose tab contents come from ids tabs1, tabs2 and tabs3, so whichever of the two
 * report layouts onCreate picks must contain all three.
 */
public class ReportActivity extends TabActivity {
	
	// Nutrient value related variables
	private Bundle totalValuesBundle;
	/**
	 * Reference daily amounts keyed by nutrient name, stored as strings and parsed with
	 * Float.parseFloat at every use. Each key looked up in updateNutrientViews and
	 * populateTableRows must match a key put in fillNutrientValues exactly, or get() returns null
	 * and toString() throws.
	 */
	private HashMap nutrientValues;
	/**
	 * Totals set by loadNutrientValues. They are boxed, so they unbox in the arithmetic and print
	 * through string concatenation in Java's default form, for example 12.5 or 740.0, not with
	 * fixed decimals.
	 */
	private Integer   totalMass;
	private Float     water;
	private Float     calories;
	private Float     protein;
	private Float     lipidTotal;
	private Float     carbohydrate;
	private Float     fiber;
	private Float     sugar;
	private Float     calcium;
	private Float     potassium;
	private Float     iron;
	private Float     sodium;
	private Float     vitaminC;
	private Float     vitaminB6;
	private Float     vitaminB12;
	private Float     vitaminA;
	private Float     vitaminARae;
	private Float     vitaminE;
	private Float     saturatedFat;
	private Float     monoUnsaturatedFat;
	private Float     polyUnsaturatedFat;
	private Float     cholesterol;

	// RECYCLABLE OBJECT
	private AlertDialog reportDialog;
	
	// TABS RELATED VARIABLES LIST DEFINITION
	private LinearLayout tabsContainer;
	/**
	 * Set from getTabHost in onCreate and passed to highlightTabs; it is package-private, not
	 * private.
	 */
	TabHost tabHost;
	
	// LIST RELATED VARIABLES
	private ArrayList tableRows;
	/**
	 * Built over the same tableRows list that populateTableRows clears and refills, so that
	 * method's notifyDataSetChanged shows the new rows.
	 */
	private SimpleListAdapter tableAdapter;
	
	// SHARED PREFERENCES OBJECTS
	private Uri bannerUri;
	/**
	 * Current banner slot. onResume restores it from the ad_banner_index preference (default 1),
	 * onPause writes it back, and btBanner reads it.
	 */
	int bannerIndex;
	/**
	 * Reassigned from the default preferences in several methods, so each of them works on a fresh
	 * reference.
	 */
	SharedPreferences prefs;
	
	// DEFINES
    private Context activityContext = this;
	
	// AD RELATED OBJECTS
	com.google.ads.AdView adView;
	ImageView banner;
    Handler handler = new Handler();
    /**
     * Posted on the main-thread handler 10 ms after each resume and removed in onPause, so no
     * pending post of it stays on this handler while the activity is paused.
     */
    private final Runnable bannerRotator = new BannerRotator2(this);
    
    /***** Capture & Save screen code ******/
    private void saveBitmap(Bitmap bitmap, Context context) throws IOException
	{
		// The file name is MAC_ADDR with colons turned into dashes, an underscore, then NFT_DATE,
		// plus .jpg. onBackPressed rebuilds this exact name to delete the file, so the two must
		// change together.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String str_mac_addr = prefs.getString("MAC_ADDR", "FF:FF:FF:FF:FF:FF");
		str_mac_addr = str_mac_addr.replace(":", "-");
		String str_nft_date = prefs.getString("NFT_DATE", "FF:FF:FF:FF:FF:FF");
		
        // Folder under the external storage root, created with its parents if missing. The mkdirs
        // result is not checked, so if the folder can't be made the FileOutputStream constructor
        // fails with FileNotFoundException, which is an IOException.
        File folder = new File(Environment.getExternalStorageDirectory(), "Telribex");
        if(!folder.exists())
        {
            folder.mkdirs();
        }
        File imageFile = new File(folder, str_mac_addr + "_" + str_nft_date + ".jpg");
        
        // The stream is closed in the finally block even when compress or flush throws.
        OutputStream fout = new FileOutputStream(imageFile);
        try {
            // JPEG quality 40 out of 100 keeps the file small at the cost of detail.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, fout);
            fout.flush();
        } finally {
            fout.close();
        }
        
        // Runs only after the stream is closed, so the media store reads the complete JPEG. It
        // adds a copy to the shared image store, with the file name as both title and description.
        MediaStore.Images.Media.insertImage(getContentResolver(),
                imageFile.getAbsolutePath(), imageFile.getName(), imageFile.getName());
    }
	
	/**
	 * Takes a snapshot and writes it. An IOException from writing is printed and swallowed, so
	 * onCreate carries on with or without a saved image.
	 */
	private void captureAndSave(View view)
	{
		Bitmap bitmap = captureView(view);
		// Without a snapshot there is nothing to save.
		if (bitmap == null)
			return;
		
        try
		{
			saveBitmap(bitmap, activityContext);
		}
        catch (IOException e)
        {
			e.printStackTrace();
		}
    }
    
    /**
     * Resets every tab indicator to the light colour, then darkens the one at getCurrentTab. The
     * highlight only reflects the tab that is current at call time, so it has to be called again
     * after the selection changes.
     */
    public static void highlightTabs(TabHost tabHost)
    {
    	// Every tab gets the same background first, then the current tab a darker one.
    	for (int i=0; i<tabHost.getTabWidget().getChildCount(); i++)
    	{
        	tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.color.r_blue);
    	}
    	
    	// The current tab index doubles as the child index in the tab widget because onCreate adds
    	// the tabs in order.
    	tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundResource(R.color.r_blue_dark);
    }
    
	/**
	 * Renders the view off screen into a bitmap and returns an immutable copy, or null if any step
	 * throws.
	 */
	private Bitmap captureView(View view)
    {
    	Bitmap screen = null;
    	
    	try
    	{
	    	view.setDrawingCacheEnabled(true);
	    	// Forces an exact 700 px width and lets the height grow to fit the content. The
	    	// snapshot therefore covers the whole container, including parts below the screen
	    	// edge; content measuring 1200 px tall gives a 700 x 1200 bitmap.
	    	int widthSpec = View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY);
	        int heightSpec= View.MeasureSpec.makeMeasureSpec(0/* any */, View.MeasureSpec.UNSPECIFIED);
	        view.measure ( widthSpec, heightSpec );
	        // Lays the view out at the origin with its measured size. In onCreate the view has not
	        // been through a layout pass yet, so without this the cache would be empty.
	        view.layout  ( 0, 0, view.getMeasuredWidth(), view.getMeasuredHeight() );
	    	view.buildDrawingCache(true);
	    	Bitmap snapshotBitmap = view.getDrawingCache(true);
	    	// Copies to RGB_565, two bytes per pixel with no alpha, before the cache is disabled,
	    	// because disabling the drawing cache discards its bitmap. If getDrawingCache returned
	    	// null, copy throws and the catch below returns null.
	    	screen = snapshotBitmap.copy(Bitmap.Config.RGB_565, false);
	    	view.setDrawingCacheEnabled(false);
    	}
	    	
		catch(Exception e)
		{
			// On any failure this returns null, and captureAndSave saves nothing.
			e.printStackTrace();
		}
		
		return screen;
    }
    
    // Reference daily values used for the % daily value columns
	private void fillNutrientValues()
	{
		// Each amount is in the unit the table prints for that nutrient, for example calories
		// against 2000 kcal and sodium against 1800 mg. Every divisor here is non-zero. Vitamin A
		// RAE has no entry, and its row uses fixed text instead.
		nutrientValues.put("Calories", "2000");
		nutrientValues.put("Water", "3700");
		nutrientValues.put("Protein", "50");
		nutrientValues.put("Lipid Total", "55");
		nutrientValues.put("Carbohydrate", "300");
		nutrientValues.put("Fiber", "25");
		nutrientValues.put("Sugar", "40");
		nutrientValues.put("Calcium", "1000");
		nutrientValues.put("Potassium", "4700");
		nutrientValues.put("Iron", "18");
		nutrientValues.put("Sodium", "1800");
		nutrientValues.put("Vitamin C", "60");
		nutrientValues.put("Vitamin B6", "2");
		nutrientValues.put("Vitamin B12", "6");
		nutrientValues.put("Vitamin A IU", "5000");
		nutrientValues.put("Vitamin E", "15");
		nutrientValues.put("Saturation Fat", "20");
		nutrientValues.put("Mono unsaturated Fat", "19");
		nutrientValues.put("Poly unsaturated Fat", "16");
		nutrientValues.put("Cholesterol", "300");
	}
	
	/**
	 * Requires loadNutrientValues and fillNutrientValues to have run and the content view to hold
	 * all these ids; a missing id gives a null view and setText throws. Amounts print with two
	 * decimals, and percentages are cast to int, which truncates.
	 */
	private void updateNutrientViews()
	{
		// FOR MASS
		TextView nft_mass = (TextView)this.findViewById(R.id.nft_mass);
		nft_mass.setText(getString(R.string.per) + totalMass + " g");
		
		// FOR CALORIES
		TextView calorieView = (TextView)this.findViewById(R.id.nft_calories_val);
		calorieView.setText(String.format("%.2f", calories));
		
		// FOR FAT
		TextView nft_fat = (TextView)this.findViewById(R.id.nft_fat_val);
		TextView nft_fat_per = (TextView)this.findViewById(R.id.nft_fat_per);
		nft_fat.setText(String.format("%.2f", lipidTotal) + " g");
		
		// Percent of daily value, for example 11 g of fat gives 11 * 100 / 55 = 20.0 and shows "20
		// %", while 30 g gives 54.54 and the cast shows 54.
		float f_perc_fat = (lipidTotal*100) / Float.parseFloat(nutrientValues.get("Lipid Total").toString());
		
		int fatInt = (int) f_perc_fat;
		
		nft_fat_per.setText(fatInt + " %");
		
		// FOR SATURATED FAT
		TextView nft_sat_fat = (TextView)this.findViewById(R.id.nft_sat_fat);
		nft_sat_fat.setText(getString(R.string.saturated_fat) + " " + String.format("%.2f", saturatedFat) + " g");
		
		TextView nft_trans_fat = (TextView)this.findViewById(R.id.nft_trans_fat);
		// Trans fat is not among the totals, so this line always reads 0 g.
		nft_trans_fat.setText("+ " + getString(R.string.trans_fat) + " 0 g");
		
		TextView nft_subFat_per = (TextView)this.findViewById(R.id.nft_subfat_per);
		
		// Looks up the key "Saturation Fat", which must match the spelling in fillNutrientValues.
		float f_perc_subFat = (saturatedFat*100) / Float.parseFloat(nutrientValues.get("Saturation Fat").toString());
		int subFatInt = (int) f_perc_subFat;
		nft_subFat_per.setText(subFatInt + " %");
		
		// FOR CHOLESTEROL
		TextView nft_chol = (TextView)this.findViewById(R.id.nft_cholesterol_val);
		nft_chol.setText(String.format("%.2f", cholesterol) + " mg");
		
		// FOR SODIUM
		TextView nft_sodium = (TextView)this.findViewById(R.id.nft_sodium_val);
		TextView nft_sodium_per = (TextView)this.findViewById(R.id.nft_sodium_per);
		nft_sodium.setText(String.format("%.2f", sodium) + " mg");
		
		float f_perc_sodium = (sodium*100) / Float.parseFloat(nutrientValues.get("Sodium").toString());
		int sodiumInt = (int) f_perc_sodium;
		nft_sodium_per.setText(sodiumInt + " %");
		
		// FOR CARBOHYDRATES
		TextView nft_carb = (TextView)this.findViewById(R.id.nft_carbohydrate_val);
		TextView nft_carb_per = (TextView)this.findViewById(R.id.nft_carbohydrate_per);
		nft_carb.setText(String.format("%.2f", carbohydrate) + " g");
		
		float f_perc_carb = (carbohydrate*100) / Float.parseFloat(nutrientValues.get("Carbohydrate").toString());
		int carbInt = (int) f_perc_carb;
		nft_carb_per.setText(carbInt + " %");
		
		// FOR FIBER
		TextView nft_fiber = (TextView)this.findViewById(R.id.nft_fiber_val);
		TextView nft_fiber_per = (TextView)this.findViewById(R.id.nft_fiber_per);
		nft_fiber.setText(String.format("%.2f", fiber) + " g");
		
		float f_perc_fiber = (fiber*100) / Float.parseFloat(nutrientValues.get("Fiber").toString());
		int fiberInt = (int) f_perc_fiber;
		nft_fiber_per.setText(fiberInt + " %");
		
		// FOR SUGAR
		TextView nft_sugar = (TextView)this.findViewById(R.id.nft_sugar_val);
		nft_sugar.setText(String.format("%.2f", sugar) + " g");
		
		// FOR PROTEIN
		TextView nft_prot = (TextView)this.findViewById(R.id.nft_protein_val);
		nft_prot.setText(String.format("%.2f", protein) + " g");
		
		// FOR CALCIUM
		TextView nft_calc = (TextView)this.findViewById(R.id.nft_calcium_val);
		
		// Calcium, potassium, iron and the vitamins below show only the truncated percent, not the
		// amount.
		float f_perc_calc = (calcium*100) / Float.parseFloat(nutrientValues.get("Calcium").toString());
		int calcInt = (int) f_perc_calc;
		nft_calc.setText(calcInt + " %");
		
		// FOR POTASSIUM
		TextView nft_pot = (TextView)this.findViewById(R.id.nft_potassium_val);
		
		float f_perc_pot = (potassium*100) / Float.parseFloat(nutrientValues.get("Potassium").toString());
		int potInt = (int) f_perc_pot;
		nft_pot.setText(potInt + " %");
		
		// FOR IRON
		TextView nft_iron = (TextView)this.findViewById(R.id.nft_iron_val);
		
		float f_perc_iron = (iron*100) / Float.parseFloat(nutrientValues.get("Iron").toString());
		int ironInt = (int) f_perc_iron;
		nft_iron.setText(ironInt + " %");
		
		// FOR VITAMIN A IU
		TextView nft_vitamin_a = (TextView)this.findViewById(R.id.nft_vitamin_a_val);
		
		float f_perc_vitamin_a = (vitaminA*100) / Float.parseFloat(nutrientValues.get("Vitamin A IU").toString());
		int vitaminAInt = (int) f_perc_vitamin_a;
		nft_vitamin_a.setText(vitaminAInt + " %");
		
		// FOR VITAMIN C
		TextView nft_vitamin_c = (TextView)this.findViewById(R.id.nft_vitamin_c_val);
		
		float f_perc_vitamin_c = (vitaminC*100) / Float.parseFloat(nutrientValues.get("Vitamin C").toString());
		int vitaminCInt = (int) f_perc_vitamin_c;
		nft_vitamin_c.setText(vitaminCInt + " %");
		
		// FOR VITAMIN B6
		TextView nft_vitamin_b = (TextView)this.findViewById(R.id.nft_vitamin_b_val);
		
		float f_perc_vitamin_b6 = (vitaminB6*100) / Float.parseFloat(nutrientValues.get("Vitamin B6").toString());
		int vitaminB6Int = (int) f_perc_vitamin_b6;
		nft_vitamin_b.setText(vitaminB6Int + " %");
		
		// FOR VITAMIN E
		TextView nft_vitamin_e = (TextView)this.findViewById(R.id.nft_vitamin_e_val);
		
		float f_perc_vitamin_e = (vitaminE*100) / Float.parseFloat(nutrientValues.get("Vitamin E").toString());
		int vitaminEInt = (int) f_perc_vitamin_e;
		nft_vitamin_e.setText(vitaminEInt + " %");
	}
	
	/**
	 * Rebuilds the detail table. It clears first, so repeated calls don't duplicate rows, then
	 * adds a header and one map per nutrient with First, Second and Third as the name, amount and
	 * daily-percent columns plus a color key for the adapter.
	 */
	private void populateTableRows()
	{
		tableRows.clear();
		
		HashMap<String, String> listItem_HEADER = new HashMap<String, String>();
		listItem_HEADER.put("First", getString(R.string.nutrients));
		listItem_HEADER.put("Second", getString(R.string.mass));
		listItem_HEADER.put("Third", getString(R.string.daily_value));
		// The header row uses column titles rather than data and sets no colour.
		listItem_HEADER.put("color","");
		tableRows.add(listItem_HEADER);
		
		// FOR MASS
		HashMap<String, String> listItem_MASS  = new HashMap<String, String>();
		listItem_MASS.put("First",  getString(R.string.mass));
		listItem_MASS.put("Second", totalMass + " g");
		listItem_MASS.put("Third",  getString(R.string.n_a));
		listItem_MASS.put("color","");
		tableRows.add(listItem_MASS);

		// FOR WATER
		HashMap<String, String> listItem_WATER  = new HashMap<String, String>();
		listItem_WATER.put("First",  getString(R.string.water));
		listItem_WATER.put("Second", water+" g");
		// Percent with three decimals, for example 740 g of water gives 740 * 100 / 3700, shown as
		// "20.000". The amount column shows the raw Float, such as 740.0 g.
		float f_perc_water = (water*100) / Float.parseFloat(nutrientValues.get("Water").toString());
		listItem_WATER.put("Third",  String.format("%.3f", f_perc_water));
		// In this method the water row is the only one that sets color to red; every other row
		// leaves it empty.
		listItem_WATER.put("color","red");
		tableRows.add(listItem_WATER);
		
		// FOR CALORIE
		HashMap<String, String> listItem_CALORIE  = new HashMap<String, String>();
		listItem_CALORIE.put("First",  getString(R.string.calorie));
		listItem_CALORIE.put("Second", calories+" kcal");
		float f_perc_kcal = (calories*100) / Float.parseFloat(nutrientValues.get("Calories").toString());
		listItem_CALORIE.put("Third",  String.format("%.3f", f_perc_kcal));
		listItem_CALORIE.put("color","");
		tableRows.add(listItem_CALORIE);
		
		// FOR PROTEIN
		HashMap<String, String> listItem_PROTEIN  = new HashMap<String, String>();
		listItem_PROTEIN.put("First",  getString(R.string.protein));
		listItem_PROTEIN.put("Second", protein+" g");
		float f_perc_protein = (protein*100) / Float.parseFloat(nutrientValues.get("Protein").toString());
		listItem_PROTEIN.put("Third",  String.format("%.3f", f_perc_protein));
		listItem_PROTEIN.put("color","");
		tableRows.add(listItem_PROTEIN);
		
		// FOR LIPID TOTAL
		HashMap<String, String> listItem_LIPID_TOTAL  = new HashMap<String, String>();
		listItem_LIPID_TOTAL.put("First",  getString(R.string.lipid_total));
		listItem_LIPID_TOTAL.put("Second", lipidTotal+" g");
		float f_perc_lipid_total = (lipidTotal*100) / Float.parseFloat(nutrientValues.get("Lipid Total").toString());
		listItem_LIPID_TOTAL.put("Third",  String.format("%.3f", f_perc_lipid_total));
		listItem_LIPID_TOTAL.put("color","");
		tableRows.add(listItem_LIPID_TOTAL);
		
		// FOR CARBOHYDRATE
		HashMap<String, String> listItem_CARBOHYDRATE  = new HashMap<String, String>();
		listItem_CARBOHYDRATE.put("First",  getString(R.string.carbohydrate));
		listItem_CARBOHYDRATE.put("Second", carbohydrate+" g");
		float f_perc_carbohydrate = (carbohydrate*100) / Float.parseFloat(nutrientValues.get("Carbohydrate").toString());
		listItem_CARBOHYDRATE.put("Third",  String.format("%.3f", f_perc_carbohydrate));
		listItem_CARBOHYDRATE.put("color","");
		tableRows.add(listItem_CARBOHYDRATE);
		
		// FOR FIBER
		HashMap<String, String> listItem_FIBER  = new HashMap<String, String>();
		listItem_FIBER.put("First",  getString(R.string.fibre));
		listItem_FIBER.put("Second", fiber+" g");
		float f_perc_fiber = (fiber*100) / Float.parseFloat(nutrientValues.get("Fiber").toString());
		listItem_FIBER.put("Third",  String.format("%.3f", f_perc_fiber));
		listItem_FIBER.put("color","");
		tableRows.add(listItem_FIBER);
		
		// FOR SUGAR
		HashMap<String, String> listItem_SUGAR  = new HashMap<String, String>();
		listItem_SUGAR.put("First",  getString(R.string.sugars));
		listItem_SUGAR.put("Second", sugar+" g");
		float f_perc_sugar = (sugar*100) / Float.parseFloat(nutrientValues.get("Sugar").toString());
		listItem_SUGAR.put("Third",  String.format("%.3f", f_perc_sugar));
		listItem_SUGAR.put("color","");
		tableRows.add(listItem_SUGAR);
		
		// FOR CALCIUM
		HashMap<String, String> listItem_CALCIUM  = new HashMap<String, String>();
		listItem_CALCIUM.put("First",  getString(R.string.calcium));
		listItem_CALCIUM.put("Second", calcium+" mg");
		float f_perc_calcium = (calcium*100) / Float.parseFloat(nutrientValues.get("Calcium").toString());
		listItem_CALCIUM.put("Third",  String.format("%.3f", f_perc_calcium));
		listItem_CALCIUM.put("color","");
		tableRows.add(listItem_CALCIUM);
		
		// FOR POTASSIUM
		HashMap<String, String> listItem_POTASSIUM  = new HashMap<String, String>();
		listItem_POTASSIUM.put("First",  getString(R.string.potassium));
		listItem_POTASSIUM.put("Second", potassium+" mg");
		float f_perc_potassium = (potassium*100) / Float.parseFloat(nutrientValues.get("Potassium").toString());
		listItem_POTASSIUM.put("Third",  String.format("%.3f", f_perc_potassium));
		listItem_POTASSIUM.put("color","");
		tableRows.add(listItem_POTASSIUM);
		
		// FOR IRON
		HashMap<String, String> listItem_IRON  = new HashMap<String, String>();
		listItem_IRON.put("First",  getString(R.string.iron));
		listItem_IRON.put("Second", iron+" mg");
		float f_perc_iron = (iron*100) / Float.parseFloat(nutrientValues.get("Iron").toString());
		listItem_IRON.put("Third",  String.format("%.3f", f_perc_iron));
		listItem_IRON.put("color","");
		tableRows.add(listItem_IRON);
		
		// FOR SODIUM
		HashMap<String, String> listItem_SODIUM  = new HashMap<String, String>();
		listItem_SODIUM.put("First",  getString(R.string.sodium));
		listItem_SODIUM.put("Second", sodium+" mg");
		float f_perc_sodium = (sodium*100) / Float.parseFloat(nutrientValues.get("Sodium").toString());
		listItem_SODIUM.put("Third",  String.format("%.3f", f_perc_sodium));
		listItem_SODIUM.put("color","");
		tableRows.add(listItem_SODIUM);
		
		// FOR VITAMIN C
		HashMap<String, String> listItem_VITAMIN_C  = new HashMap<String, String>();
		listItem_VITAMIN_C.put("First",  getString(R.string.vitamin_c));
		listItem_VITAMIN_C.put("Second", vitaminC+" mg");
		float f_perc_vitaminC = (vitaminC*100) / Float.parseFloat(nutrientValues.get("Vitamin C").toString());
		listItem_VITAMIN_C.put("Third",  String.format("%.3f", f_perc_vitaminC));
		listItem_VITAMIN_C.put("color","");
		tableRows.add(listItem_VITAMIN_C);
		
		HashMap<String, String> listItem_VITAMIN_B6  = new HashMap<String, String>();
		listItem_VITAMIN_B6.put("First",  getString(R.string.vitamin) + " B6");
		listItem_VITAMIN_B6.put("Second", vitaminB6+" mg");
		float f_perc_vitaminB6 = (vitaminB6*100) / Float.parseFloat(nutrientValues.get("Vitamin B6").toString());
		listItem_VITAMIN_B6.put("Third",  String.format("%.3f", f_perc_vitaminB6));
		listItem_VITAMIN_B6.put("color","");
		tableRows.add(listItem_VITAMIN_B6);
		
		HashMap<String, String> listItem_VITAMIN_B12  = new HashMap<String, String>();
		listItem_VITAMIN_B12.put("First",  getString(R.string.vitamin) + " B12");
		// B12 is printed in ug and divided by its reference amount of 6 from fillNutrientValues.
		listItem_VITAMIN_B12.put("Second", vitaminB12+" ug");
		float f_perc_vitaminB12 = (vitaminB12*100) / Float.parseFloat(nutrientValues.get("Vitamin B12").toString());
		listItem_VITAMIN_B12.put("Third",  String.format("%.3f", f_perc_vitaminB12));
		listItem_VITAMIN_B12.put("color","");
		tableRows.add(listItem_VITAMIN_B12);
		
		HashMap<String, String> listItem_VITAMIN_A  = new HashMap<String, String>();
		listItem_VITAMIN_A.put("First",  getString(R.string.vitamin) + " A IU");
		listItem_VITAMIN_A.put("Second", vitaminA+" iu");
		float f_perc_vitaminA = (vitaminA*100) / Float.parseFloat(nutrientValues.get("Vitamin A IU").toString());
		listItem_VITAMIN_A.put("Third",  String.format("%.3f", f_perc_vitaminA));
		listItem_VITAMIN_A.put("color","");
		tableRows.add(listItem_VITAMIN_A);
		
		HashMap<String, String> listItem_VITAMIN_ARAE  = new HashMap<String, String>();
		listItem_VITAMIN_ARAE.put("First",  getString(R.string.vitamin) + " A RAE");
		listItem_VITAMIN_ARAE.put("Second", vitaminARae+" mcg");
		// No reference amount exists for A RAE, so the percent column is the fixed text "0%"
		// whatever the amount.
		listItem_VITAMIN_ARAE.put("Third",  "0%");
		listItem_VITAMIN_ARAE.put("color","");
		tableRows.add(listItem_VITAMIN_ARAE);
		
		HashMap<String, String> listItem_VITAMIN_E  = new HashMap<String, String>();
		listItem_VITAMIN_E.put("First",  getString(R.string.vitamin) + " E");
		listItem_VITAMIN_E.put("Second", vitaminE+" mg");
		float f_perc_vitaminE = (vitaminE*100) / Float.parseFloat(nutrientValues.get("Vitamin E").toString());
		listItem_VITAMIN_E.put("Third",  String.format("%.3f", f_perc_vitaminE));
		listItem_VITAMIN_E.put("color","");
		tableRows.add(listItem_VITAMIN_E);
		
		HashMap<String, String> listItem_SATURATED_FAT  = new HashMap<String, String>();
		listItem_SATURATED_FAT.put("First",  getString(R.string.saturated_fat));
		listItem_SATURATED_FAT.put("Second", saturatedFat+" g");
		float f_perc_saturated_fat = (saturatedFat*100) / Float.parseFloat(nutrientValues.get("Saturation Fat").toString());
		listItem_SATURATED_FAT.put("Third",  String.format("%.3f", f_perc_saturated_fat));
		listItem_SATURATED_FAT.put("color","");
		tableRows.add(listItem_SATURATED_FAT);
		
		HashMap<String, String> listItem_MONO_UNSATURATED_FAT  = new HashMap<String, String>();
		listItem_MONO_UNSATURATED_FAT.put("First",  getString(R.string.mono_unsaturated_fat));
		listItem_MONO_UNSATURATED_FAT.put("Second", monoUnsaturatedFat+" g");
		float f_perc_mono_unsaturated_fat = (monoUnsaturatedFat*100) / Float.parseFloat(nutrientValues.get("Mono unsaturated Fat").toString());
		listItem_MONO_UNSATURATED_FAT.put("Third",  String.format("%.3f", f_perc_mono_unsaturated_fat));
		listItem_MONO_UNSATURATED_FAT.put("color","");
		tableRows.add(listItem_MONO_UNSATURATED_FAT);
		
		HashMap<String, String> listItem_POLY_UNSATURATED_FAT  = new HashMap<String, String>();
		listItem_POLY_UNSATURATED_FAT.put("First",  getString(R.string.poly_unsaturated_fat));
		listItem_POLY_UNSATURATED_FAT.put("Second", polyUnsaturatedFat+" g");
		float f_perc_poly_unsaturated_fat = (polyUnsaturatedFat*100) / Float.parseFloat(nutrientValues.get("Poly unsaturated Fat").toString());
		listItem_POLY_UNSATURATED_FAT.put("Third",  String.format("%.3f", f_perc_poly_unsaturated_fat));
		listItem_POLY_UNSATURATED_FAT.put("color","");
		tableRows.add(listItem_POLY_UNSATURATED_FAT);
		
		HashMap<String, String> listItem_CHOLESTEROL  = new HashMap<String, String>();
		listItem_CHOLESTEROL.put("First",  getString(R.string.cholesterol));
		listItem_CHOLESTEROL.put("Second", cholesterol+" mg");
		float f_perc_cholesterol = (cholesterol*100) / Float.parseFloat(nutrientValues.get("Cholesterol").toString());
		listItem_CHOLESTEROL.put("Third",  String.format("%.3f", f_perc_cholesterol));
		listItem_CHOLESTEROL.put("color","");
		tableRows.add(listItem_CHOLESTEROL);
		
		// Called once after every row is added, so the list refreshes a single time.
		tableAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Copies the totals out of the intent bundle into fields. Bundle getters return 0 for a
	 * missing key, so an absent nutrient shows as 0. The bundle itself must be present, which
	 * means the launching intent has to carry the "Final Total Values" extra.
	 */
	public void loadNutrientValues()
	{
		totalMass          = totalValuesBundle.getInt("total_mass");
		water              = totalValuesBundle.getFloat("water");
		calories           = totalValuesBundle.getFloat("kcal");
		protein            = totalValuesBundle.getFloat("protein");
		lipidTotal         = totalValuesBundle.getFloat("lipid_total");
		carbohydrate       = totalValuesBundle.getFloat("carbohydrate");
		fiber              = totalValuesBundle.getFloat("fiber");
		sugar              = totalValuesBundle.getFloat("sugar");
		calcium            = totalValuesBundle.getFloat("calcium");
		potassium          = totalValuesBundle.getFloat("potassium");
		iron               = totalValuesBundle.getFloat("iron");
		sodium             = totalValuesBundle.getFloat("sodium");
		vitaminC           = totalValuesBundle.getFloat("vitamin_c");
		vitaminB6          = totalValuesBundle.getFloat("vitamin_b6");
		vitaminB12         = totalValuesBundle.getFloat("vitamin_b12");
		vitaminA           = totalValuesBundle.getFloat("vitamin_a_iu");
		vitaminARae        = totalValuesBundle.getFloat("vitamin_a_rae");
		vitaminE           = totalValuesBundle.getFloat("vitamin_e");
		saturatedFat       = totalValuesBundle.getFloat("fat_saturated");
		monoUnsaturatedFat = totalValuesBundle.getFloat("fat_monounsaturated");
		polyUnsaturatedFat = totalValuesBundle.getFloat("fat_polyunsaturated");
		cholesterol        = totalValuesBundle.getFloat("cholesterol");
	}
	
	public void btBanner(View v)
	{
		// Maps the stored index to the slot before it, wrapping 1 round to 6. Index 3 opens case 2
		// and index 1 opens case 6. An index with no matching case keeps whatever URI an earlier
		// click set.
		switch(bannerIndex == 1 ? 6 : bannerIndex - 1)
		{
			case 1: bannerUri = Uri.parse("http://www.acme-devices.example/Ad_Space/");
			break;
			case 2: bannerUri = Uri.parse("http://www.sampleco.example/");
			break;
			case 3: bannerUri = Uri.parse("http://play.google.com/store/search?q=sampleco");
			break;
			case 4: bannerUri = Uri.parse("http://www.product-store.example");
			break;
			case 5: bannerUri = Uri.parse("http://play.google.com/store/search?q=telribex");
			break;
			case 6: bannerUri = Uri.parse("http://www.sensor-lab.example");
			break;
		}
		
		Intent message = new Intent(android.content.Intent.ACTION_VIEW, bannerUri);
		startActivity(message);
	}
	
	public void btSendTo(View v)
	{
		// Opens EmailActivity with no extras.
		Intent intent = new Intent(activityContext, EmailActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Handles both feedback buttons by view id. The report case reuses the one dialog created in
	 * onCreate and resets its title, message, button and icon on every click before showing it.
	 */
	public void feedbackClickHandler(View view)
	{
		switch(view.getId())
		{
			case R.id.bt_report:
				reportDialog.setTitle(getString(R.string.report));
				reportDialog.setMessage(getString(R.string.the_report_will_be_available_soon));
				reportDialog.setButton(getString(R.string.okay), new DialogDismissListener(this));
				reportDialog.setIcon(R.drawable.android_fun_icon);
				reportDialog.show();
			break;
			
			case R.id.bt_email:
				// Opens a send chooser with one preset recipient, type "plain/text" and no subject
				// or body.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@acme-devices.example"});
				emailIntent.setType("plain/text");
				startActivity(emailIntent);
			break;
		}
	}
	
	/**
	 * Replaces the default back handling. It deletes the .txt and .jpg files whose names match
	 * saveBitmap's scheme, then finishes with a slide transition. delete returns false for a
	 * missing file without throwing, so a snapshot that was never saved causes no error.
	 */
	@Override
	public void onBackPressed() {
		
		// DELETE FILE CREATED
		String str_mac_addr = prefs.getString("MAC_ADDR", "FF:FF:FF:FF:FF:FF");
		str_mac_addr = str_mac_addr.replace(":", "-");
		String str_nft_date = prefs.getString("NFT_DATE", "FF:FF:FF:FF:FF:FF");
		
		File folder = new File(Environment.getExternalStorageDirectory(), "Telribex");
        if(!folder.exists())
        {
        	folder.mkdirs();
        }
        
        File recordFile = new File(folder, str_mac_addr + "_" + str_nft_date + ".txt");
        File pictureFile = new File(folder, str_mac_addr + "_" + str_nft_date + ".jpg");
        
        recordFile.delete();
        pictureFile.delete();
		
		finish();
        // The transition is set right after finish so that it applies to this activity's exit.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// SCREEN RELATED CODE
		super.onCreate(savedInstanceState);
		
		// FULL SCREEN CODE
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // The no-title feature has to be requested before setContentView, which comes next.
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Small and normal screens get the phone layout; large, xlarge and undefined sizes fall
		// through to the tablet layout.
		int screen_size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		
		if(      screen_size == Configuration.SCREENLAYOUT_SIZE_SMALL || screen_size == Configuration.SCREENLAYOUT_SIZE_NORMAL)
			setContentView(R.layout.report);
		else
			setContentView(R.layout.report_tablet);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Extra holding the totals that loadNutrientValues reads; it must be set before that call
		// two lines down.
		totalValuesBundle = getIntent().getBundleExtra("Final Total Values");
		
		// The result stays cancelled unless something later sets another one.
		setResult(Activity.RESULT_CANCELED);
		
		loadNutrientValues();
		
		// TABS RELATED CODE
		tabHost = this.getTabHost();
		// Tabs are added after setContentView because their content ids are looked up in the
		// inflated layout.
		tabHost.addTab(tabHost.newTabSpec("tab1").setContent(R.id.tabs1).setIndicator(getString(R.string.nutrients)));
		tabHost.addTab(tabHost.newTabSpec("tab2").setContent(R.id.tabs2).setIndicator(getString(R.string.details)));
		tabHost.addTab(tabHost.newTabSpec("tab3").setContent(R.id.tabs3).setIndicator(getString(R.string.feedback_report)));
	    highlightTabs(this.tabHost);
	    // The listener receives this activity; nothing in this method re-highlights the tabs after
	    // a change.
	    this.tabHost.setOnTabChangedListener(new TabChangeListener(this));
		
		// SHARE PREFERENCE RELATED CODE
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// BACK BUTTON RELATED CODE
		Button closeButton = (Button) this.findViewById(R.id.button_back);
		closeButton.setOnClickListener(new ReportCloseListener(this));
		
		// NFT REPORT RELATED CODE
        nutrientValues = new HashMap<String, String>();
        
		// Must run before updateNutrientViews and populateTableRows, which divide by these
		// amounts.
		fillNutrientValues();
		
		// The list is created before the adapter so that both share one instance.
		tableRows = new ArrayList();
		
		ListView table = (ListView) this.findViewById(R.id.listview222);
		// The adapter must exist before populateTableRows, which calls notifyDataSetChanged on it.
		tableAdapter = new SimpleListAdapter(this, tableRows);
		table.setAdapter(tableAdapter);
		
		updateNutrientViews();
		
		populateTableRows();
		
		reportDialog = new AlertDialog.Builder(this).create();
		
		banner = (ImageView) findViewById(R.id.banner);
		
		// Save a snapshot of the report layout as an image
		tabsContainer = (LinearLayout) findViewById(R.id.tabs14444555);  
		// Runs after the views and table are filled, so the image shows the values. It runs on
		// every onCreate, including one after recreation, and overwrites the same file name.
		captureAndSave(tabsContainer);
		
		// The ad view is built in code and added to the report_adview container, and a default
		// request is loaded into it.
		adView = new com.google.ads.AdView(this, com.google.ads.AdSize.a, "YOUR_AD_PUBLISHER_ID");
	    LinearLayout layout = (LinearLayout) findViewById(R.id.report_adview);
	    layout.addView(adView);
	    com.google.ads.AdRequest adRequest = new com.google.ads.AdRequest();
	    adView.loadAd(adRequest);
	}
	
    // AD RELATED FUNCTIONS
    @Override
    public void onDestroy()
    {
        // adView stays null if onCreate stops before creating it, hence the guard here and in
        // onStop.
        if(adView != null)
        	adView.a();
        
        super.onDestroy();
    }
    
    @Override
    protected void onPause()
    {
    	prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	// commit writes synchronously, so the index is saved before the activity pauses.
    	prefs.edit().putInt("ad_banner_index",bannerIndex).commit();
    	
    	handler.removeCallbacks(bannerRotator);
    	
    	super.onPause();
    }
    
    @Override
    protected void onResume()
    {
    	prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	// Defaults to slot 1 when nothing has been saved yet.
    	bannerIndex = prefs.getInt("ad_banner_index",1);
    	
    	// Starts the rotator 10 ms after resuming; onPause removes it again.
    	handler.postDelayed(bannerRotator, 10);
    	
        super.onResume();
    }

    @Override
    public void onStop() {
      // Same guard as onDestroy, because adView may still be null here.
      if(adView != null)
    	  adView.a();
      
      super.onStop();
    }
}
