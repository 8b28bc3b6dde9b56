/*
 * Shows a portrait-only list of twelve languages, each pairing a localized label with a flag icon,
 * and waits for the user to pick one. onCreate chooses a phone or tablet layout by screen size,
 * wraps the rows as FoodItem objects in a FoodListAdapter, and hands clicks to a
 * LanguageItemClickListener that gets this activity.
 */
package com.telribex.nft;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.ListView;

import java.util.ArrayList;

public class LanguageChangeActivity extends Activity
{
    private ListView        		listView;
    private ArrayList     			items;
    private FoodListAdapter   		adapter;
    SharedPreferences               preferences;

    /**
     * Fixes the bounds to a 48 by 48 pixel box, so each row's icon gets the same size whatever the
     * image's own dimensions.
     */
    private Drawable getScaledDrawable(int drawableId)
    {
    	int imageSize = 48;
    	Drawable drawable = getResources().getDrawable(drawableId);
    	drawable.setBounds(0, 0, imageSize, imageSize);
    	return drawable;    	
    }
    
    /**
     * Appends the rows in a fixed order, and that order is the order in which they appear in the
     * list.
     */
    private void addLanguages(ArrayList items)
    {
    	items.add(new FoodItem(getString(R.string.in_english),getScaledDrawable(R.drawable.btn_eng_canada)));
    	items.add(new FoodItem(getString(R.string.in_chinese_simplified),getScaledDrawable(R.drawable.btn_chinese)));
    	items.add(new FoodItem(getString(R.string.in_chinese_traditional),getScaledDrawable(R.drawable.btn_chinese_traditional)));
    	items.add(new FoodItem(getString(R.string.in_korean),getScaledDrawable(R.drawable.btn_korean)));
    	items.add(new FoodItem(getString(R.string.in_french),getScaledDrawable(R.drawable.btn_france)));
    	items.add(new FoodItem(getString(R.string.in_spanish),getScaledDrawable(R.drawable.btn_spain)));
    	items.add(new FoodItem(getString(R.string.in_german),getScaledDrawable(R.drawable.btn_germany)));
       	items.add(new FoodItem(getString(R.string.in_japanese),getScaledDrawable(R.drawable.btn_japan)));
       	items.add(new FoodItem(getString(R.string.in_greek),getScaledDrawable(R.drawable.btn_greece)));
       	items.add(new FoodItem(getString(R.string.in_italian),getScaledDrawable(R.drawable.btn_italy)));
       	items.add(new FoodItem(getString(R.string.in_czech),getScaledDrawable(R.drawable.btn_czech)));
       	items.add(new FoodItem(getString(R.string.in_russian),getScaledDrawable(R.drawable.btn_russian)));
       	
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // screenLayout packs several flags together, so the mask keeps only the size bits; for
        // example, a large or extra-large screen falls to the tablet layout.
        int screenSize = getResources().getConfiguration().screenLayout &
        Configuration.SCREENLAYOUT_SIZE_MASK;
        
        // Small and normal screens get the phone layout; everything else the tablet one
        switch(screenSize)
        {
        
        case Configuration.SCREENLAYOUT_SIZE_SMALL:
        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
        	setContentView(R.layout.item_select);
        	break;
        	default:
        		setContentView(R.layout.item_select_tablet);
        		
        }
        
        
        
        // The result is cancelled up front, so backing out without a choice reports
        // RESULT_CANCELED unless a later setResult replaces it.
        setResult(RESULT_CANCELED);
        // Must run after setContentView, and both layouts need a view with this id.
        listView = (ListView)findViewById(R.id.item_select_listview);
        items = new ArrayList();
        addLanguages(items);
        
        adapter = new FoodListAdapter(this, items);
        
        // Loads the app's default shared preferences into the field.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        
        listView.setAdapter(adapter);
        listView.setDividerHeight(3);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new LanguageItemClickListener(this));

    }
    
    
   }
