/*
 * Builds the top-level picker: a list that starts with two fixed rows, add a category and scan a
 * barcode, followed by categories that CategoryListLoader fetches with ItemHandler when a WIFI or
 * MOBILE network is connected, or a warning dialog when none is. Row taps go to ItemClickListener;
 * a scan comes back through onActivityResult, and checkBarcode hands the code to FoodDetailLoader
 * together with barcodeHandler. Both loaders get the locale saved in default shared preferences
 * under com.telribex.nft_locale, falling back to "en". A RESULT_OK reply to request 22 is passed
 * on as this screen's own result, and the screen then finishes.
 */
package com.telribex.nft;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.widget.ListView;

import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.Locale;

public class ItemSelectActivity extends Activity {
	private ListView listView;
	/**
	 * Wraps the items list built in onCreate; it is created only after addMenuItems has put the
	 * fixed rows in.
	 */
	FoodListAdapter adapter;
	/**
	 * Built with this activity, so scans it starts report back to this activity's
	 * onActivityResult.
	 */
	IntentIntegrator scanner;
	SharedPreferences preferences;
	ArrayList items;
	Intent intent;

	Context context = this;
	/**
	 * Slots 0 to 12 hold the drawable ids set by initCategoryIcons, so the size must stay at 13
	 * for those assignments to fit.
	 */
	int[] categoryIcons = new int[13];
	ArrayList optionList = null;
	/**
	 * Holds the dialog shown once the category load starts; this class shows it but never
	 * dismisses it itself.
	 */
	ProgressDialog progressDialog = null;
	private Handler handler = new ItemHandler(this);
	/**
	 * checkBarcode replaces this with a fresh request on each scan before passing it to
	 * FoodDetailLoader.
	 */
	FoodNutritionInfo query = null;
	private Handler barcodeHandler = new BarcodeHandler(this); 

	/**
	 * Fixes the drawable's bounds to a 48 by 48 pixel box, so every list icon gets the same size
	 * whatever the resource's own size.
	 */
	private Drawable loadScaledIcon(int resourceId) {
		Drawable d = getResources().getDrawable(resourceId);
		d.setBounds(0, 0, 48, 48);
		return d;
	}
	private void initCategoryIcons() {
		categoryIcons[0] = R.drawable.category_bakery;
		categoryIcons[1] = R.drawable.category_beans;
		categoryIcons[2] = R.drawable.category_beverage;
		categoryIcons[3] = R.drawable.category_cereal;
		categoryIcons[4] = R.drawable.category_dairy;
		categoryIcons[5] = R.drawable.category_fruit;
		categoryIcons[6] = R.drawable.category_ingredients;
		categoryIcons[7] = R.drawable.category_icecream;
		categoryIcons[8] = R.drawable.category_meats;
		categoryIcons[9] = R.drawable.category_oils;
		categoryIcons[10] = R.drawable.category_snacks;
		categoryIcons[11] = R.drawable.category_specialty;
		categoryIcons[12] = R.drawable.category_vegetable;
	}
	/**
	 * A lookup starts only when a connected WIFI or MOBILE network is found; offline, a warning
	 * dialog is shown whose button goes to BarcodeDialogListener.
	 */
	private void checkBarcode(String contents) {
		if (isNetworkAvailable()) {
			query = null;
			query = new FoodNutritionInfo();
			query.setBarcode(contents);
			Log.e("barcode","get to checkbarcodedata");
			preferences = PreferenceManager
					.getDefaultSharedPreferences(ItemSelectActivity.this);
			// With nothing saved, the default "en" gives a Locale whose toString is "en", and that
			// string is what the loader receives.
			Locale locale = new Locale(preferences.getString("com.telribex.nft_locale",
					"en"));
			FoodDetailLoader loader = new FoodDetailLoader(
					barcodeHandler,
					query, AppConstants.searchByBarcodeKey,
					locale.toString());
			loader.execute();
		} else {
			AlertDialog alertDialog = new AlertDialog.Builder(ItemSelectActivity.this)
					.create();
			alertDialog.setTitle(getString(R.string.reminder));
			alertDialog.setMessage(getString(R.string.need_internet_connection));
			alertDialog.setButton(getString(R.string.okay),
					new BarcodeDialogListener(this));
			alertDialog.setIcon(R.drawable.warning);
			alertDialog.show();
		}
	}

	/**
	 * The two fixed rows go in first at positions 0 and 1, so fetched categories start at position
	 * 2. Online, CategoryListLoader is started with ItemHandler and the saved locale, and an
	 * indeterminate progress dialog is kept in progressDialog.
	 */
	private void addMenuItems(ArrayList items) {
		items.add(new FoodItem(getString(R.string.add_a_category),
				loadScaledIcon(R.drawable.star_gold)));
		items.add(new FoodItem(getString(R.string.scan_barcode),
				loadScaledIcon(R.drawable.scan_app_icon)));
		if (isNetworkAvailable()) {
			preferences = PreferenceManager
					.getDefaultSharedPreferences(ItemSelectActivity.this);
			Locale locale = new Locale(preferences.getString("com.telribex.nft_locale",
					"en"));
			CategoryListLoader loader = new CategoryListLoader(handler,
					locale.toString());
			loader.execute();
			progressDialog = ProgressDialog.show(ItemSelectActivity.this, "",
					getString(R.string.loading_data), true);
		} else
			// 顯示提示訊息
			{
			AlertDialog alertDialog = new AlertDialog.Builder(ItemSelectActivity.this)
					.create();
			alertDialog.setTitle("Requirment");
			alertDialog.setMessage(getString(R.string.need_internet_connection));
			alertDialog.setButton("OK",
					new CategoryDialogListener(this));
			alertDialog.setIcon(R.drawable.warning);
			alertDialog.show();
		}
	}

	/**
	 * Returns true only if at least one WIFI or MOBILE entry reports isConnected; with no such
	 * entries, or none connected, it returns false.
	 */
	private boolean isNetworkAvailable() {
		boolean internetfound = true;
		boolean wifi = false;
		boolean mobile = false;
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info = connectivity.getAllNetworkInfo();
		for (NetworkInfo networkInfo : info) {
			// Only WIFI and MOBILE networks are checked; other network
			// types such as WiMAX are not considered.
			if (networkInfo.getTypeName().equalsIgnoreCase("WIFI"))
				if (networkInfo.isConnected())
					wifi = true;
			if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE"))
				if (networkInfo.isConnected())
					mobile = true;
		}
		if (wifi || mobile) {
			internetfound = true;
		} else {
			internetfound = false;
		}
		return internetfound;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Scanner replies: when IntentIntegrator recognises the request and data came back, the
		// text under SCAN_RESULT is looked up as a barcode.
		if (IntentIntegrator.parseActivityResult(requestCode, resultCode, intent) != null
				&& intent != null) {
			String contents = intent.getStringExtra("SCAN_RESULT");
			checkBarcode(contents);
			
		}

		// Request 22 forwards the returned intent as this screen's result and closes it, so a
		// choice made on a later screen reaches this screen's caller; request 13 looks up the
		// SCAN_RESULT text as a barcode.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 22: {
				setResult(RESULT_OK, intent);
				finish();
			}
				break;
			case 13: {
				String contents = intent.getStringExtra("SCAN_RESULT");
				checkBarcode(contents);
			}
				break;

			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Locks the screen to portrait and asks for the progress feature; requestWindowFeature has
		// to run before setContentView, or Android throws.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// Masking screenLayout keeps only the size bits: small and normal get the phone layout,
		// while large, xlarge and any other value get the tablet layout.
		int screenType = getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;

		switch (screenType) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			setContentView(R.layout.item_select);
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
		default:
			setContentView(R.layout.item_select_tablet);
			break;
		}

		// The result defaults to RESULT_CANCELED, so leaving without a choice reports a cancel to
		// the caller.
		setResult(RESULT_CANCELED);

		listView = (ListView) findViewById(R.id.item_select_listview);
		items = new ArrayList();
		initCategoryIcons();
		// The fixed rows are added and the load is started before the adapter exists; the adapter
		// is then handed this same list.
		addMenuItems(items);
		adapter = new FoodListAdapter(this, items);
		scanner = new IntentIntegrator(this);
		listView.setAdapter(adapter);

		listView.setDividerHeight(3);
		listView.setTextFilterEnabled(true);
		// Each row tap is handled by ItemClickListener, which is given this activity.
		listView.setOnItemClickListener(new ItemClickListener(this));
	}
}
