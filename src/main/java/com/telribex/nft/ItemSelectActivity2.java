/*
 * Lists the items of one category whose id, name and locale come in the launching intent's extras,
 * and adds an alphabet wheel for jumping through the list. onCreate reads the extras, puts a fixed
 * add-an-item row first and, when a WIFI or MOBILE network is connected, starts SubCategoryLoader
 * with ItemHandler2 and shows a progress dialog. letterPositions links list and wheel:
 * recordLetterPositions fills it from a row name and position, and scrollToLetter reads it to move
 * the list. The wheel reports to WheelChangedListener2 and WheelScrollListener2. A RESULT_OK reply
 * to request 22 becomes this screen's result before it finishes.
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
import android.view.Window;
import android.widget.ListView;

import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;

import kankan.wheel.widget.WheelView;

public class ItemSelectActivity2 extends Activity {
	private ListView listView;
	FoodListAdapter adapter;
	SharedPreferences preferences;
	ArrayList items;
	boolean hasLoaded = false;

	private AlphabetAdapter alphabetAdapter = null;

	Context context = this;
	/**
	 * First list position for each letter, A at index 0 through Z at 25; 0 doubles as the marker
	 * for a slot not yet set.
	 */
	private int[] letterPositions = new int[26];
	private String categoryName = null;
	private String locale = null;
	/**
	 * Stays -1 until onCreate reads the category id from the extras.
	 */
	private double categoryId = -1;
	Intent intent;
	CategoryItemsResult categoryItems = null;
	ProgressDialog progressDialog = null;
	ArrayList subCategories = null;
	ArrayList foodItems = null;
	private Handler handler = new ItemHandler2(this);

	/**
	 * Sets all 26 slots to 0, the unset marker; onCreate runs this before any position is
	 * recorded.
	 */
	private void resetLetterPositions() {
		int i;
		for(i = 0; i< 26;i++) {
			letterPositions[i] = 0;
		}
	}
	/**
	 * Moves the list so the row stored for aIndex sits 50 pixels below the top. Index 0 always
	 * goes to row 0, and an index outside 0 to 25 leaves i at 0, so it also goes to the top. For
	 * example, with letterPositions[2] at 9, aIndex 2 selects row 9; a letter never recorded still
	 * holds 0 and goes to the top.
	 */
	void scrollToLetter(int aIndex) {
		int i = 0;
		switch(aIndex) {
			case 0:
				i = 0;
				break;
			case 1:
				i = letterPositions[1];
				break;
			case 2:
				i = letterPositions[2];
				break;
			case 3:
				i = letterPositions[3];
				break;
			case 4:
				i = letterPositions[4];
				break;
			case 5:
				i = letterPositions[5];
				break;
			case 6:
				i = letterPositions[6];
				break;
			case 7:
				i = letterPositions[7];
				break;
			case 8:
				i = letterPositions[8];
				break;
			case 9:
				i = letterPositions[9];
				break;
			case 10:
				i = letterPositions[10];
				break;
			case 11:
				i = letterPositions[11];
				break;
			case 12:
				i = letterPositions[12];
				break;
			case 13:
				i = letterPositions[13];
				break;
			case 14:
				i = letterPositions[14];
				break;
			case 15:
				i = letterPositions[15];
				break;
			case 16:
				i = letterPositions[16];
				break;
			case 17:
				i = letterPositions[17];
				break;
			case 18:
				i = letterPositions[18];
				break;
			case 19:
				i = letterPositions[19];
				break;
			case 20:
				i = letterPositions[20];
				break;
			case 21:
				i = letterPositions[21];
				break;
			case 22:
				i = letterPositions[22];
				break;
			case 23:
				i = letterPositions[23];
				break;
			case 24:
				i = letterPositions[24];
				break;
			case 25:
				i = letterPositions[25];
				break;
		}
		listView.setSelectionFromTop(i, 50);
	}
	/**
	 * Maps the first character, in either case, to 0 for A through 25 for Z; a name starting with
	 * anything else, or an empty name, maps to 0 like A. aString must not be null.
	 */
	final void recordLetterPositions(String aString, int position) {
		int i = 0;
		if (aString.startsWith("A") || aString.startsWith("a")) {
			i = 0;
		} else if (aString.startsWith("B") || aString.startsWith("b")) {
			i = 1;
		} else if (aString.startsWith("C") || aString.startsWith("c")) {
			i = 2;
		} else if (aString.startsWith("D") || aString.startsWith("d")) {
			i = 3;
		} else if (aString.startsWith("E") || aString.startsWith("e")) {
			i = 4;
		} else if (aString.startsWith("F") || aString.startsWith("f")) {
			i = 5;
		} else if (aString.startsWith("G") || aString.startsWith("g")) {
			i = 6;
		} else if (aString.startsWith("H") || aString.startsWith("h")) {
			i = 7;
		} else if (aString.startsWith("I") || aString.startsWith("i")) {
			i = 8;
		} else if (aString.startsWith("J") || aString.startsWith("j")) {
			i = 9;
		} else if (aString.startsWith("K") || aString.startsWith("k")) {
			i = 10;
		} else if (aString.startsWith("L") || aString.startsWith("l")) {
			i = 11;
		} else if (aString.startsWith("M") || aString.startsWith("m")) {
			i = 12;
		} else if (aString.startsWith("N") || aString.startsWith("n")) {
			i = 13;
		} else if (aString.startsWith("O") || aString.startsWith("o")) {
			i = 14;
		} else if (aString.startsWith("P") || aString.startsWith("p")) {
			i = 15;
		} else if (aString.startsWith("Q") || aString.startsWith("q")) {
			i = 16;
		} else if (aString.startsWith("R") || aString.startsWith("r")) {
			i = 17;
		} else if (aString.startsWith("S") || aString.startsWith("s")) {
			i = 18;
		} else if (aString.startsWith("T") || aString.startsWith("t")) {
			i = 19;
		} else if (aString.startsWith("U") || aString.startsWith("u")) {
			i = 20;
		} else if (aString.startsWith("V") || aString.startsWith("v")) {
			i = 21;
		} else if (aString.startsWith("W") || aString.startsWith("w")) {
			i = 22;
		} else if (aString.startsWith("X") || aString.startsWith("x")) {
			i = 23;
		} else if (aString.startsWith("Y") || aString.startsWith("y")) {
			i = 24;
		} else if (aString.startsWith("Z") || aString.startsWith("z")) {
			i = 25;
		}

		// every letter up to this one that has no position yet gets this one
		while (i >= 0) {
			// Worked example on a cleared table: ("Banana", 5) gives i 1, so B and A both become
			// 5; ("Cherry", 9) then sets only C, since A and B are no longer 0; a later ("Apple",
			// 12) changes nothing. Letters after the last one recorded stay 0.
			if (letterPositions[i] == 0) {
				letterPositions[i] = position;
			}
			i--;
		}
	}

	/**
	 * Bounds are fixed at 48 by 48 pixels so the fixed row's icon matches the size used for the
	 * other rows.
	 */
	private Drawable loadScaledIcon(int resourceId) {
		Drawable d = getResources().getDrawable(resourceId);
		d.setBounds(0, 0, 48, 48);
		return d;
	}

	/**
	 * True only when some WIFI or MOBILE entry reports isConnected; false when there are no such
	 * entries or none is connected.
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

	/**
	 * The add-an-item row is added first, at position 0, so fetched rows follow it. Online,
	 * SubCategoryLoader gets the handler plus the category id, locale and name, so onCreate must
	 * set those fields before calling this. Offline, a warning dialog is shown whose button goes
	 * to ItemDialogListener2.
	 */
	public void loadItems(String title) {
		items.add(new FoodItem(getString(R.string.add_an_item),
				loadScaledIcon(R.drawable.star_gold)));

		if (isNetworkAvailable()) {
			SubCategoryLoader loader = new SubCategoryLoader(handler,
					categoryId, locale,categoryName);
			loader.execute();
			// Shown only after the loader has started; this class keeps it in progressDialog and
			// never dismisses it itself.
			progressDialog = ProgressDialog.show(this, "",
					getString(R.string.loading_data), true);
		} else
			// 顯示提示訊息
			{
			AlertDialog alertDialog = new AlertDialog.Builder(this)
					.create();
			alertDialog.setTitle(getString(R.string.reminder));
			alertDialog.setMessage(getString(R.string.need_internet_connection));
			alertDialog.setButton(getString(R.string.okay),
					new ItemDialogListener2(this));
			alertDialog.setIcon(R.drawable.warning);
			alertDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		// Only request 22 with RESULT_OK acts: the returned intent becomes this screen's result
		// and the screen closes, passing the choice on to this screen's caller.
		if (resultCode == RESULT_OK) {
			if (requestCode == 22) {
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Portrait is locked and the progress feature requested before setContentView, the order
		// Android requires for requestWindowFeature.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// Small and normal screens get the phone layout; large, xlarge and any other size value
		// get the tablet layout.
		int screenType = getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;

		switch (screenType) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			setContentView(R.layout.item_select2);
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
		default:
			setContentView(R.layout.item_select2_tablet);
			break;
		}

		// Leaving without a choice therefore reports RESULT_CANCELED to the caller.
		setResult(RESULT_CANCELED);
		// The table is cleared before loadItems starts anything that could record positions.
		resetLetterPositions();
		// The launching intent must carry extras: getExtras() returns null when it has none, and
		// the first read below would then throw.
		intent = getIntent();

		listView = (ListView) findViewById(R.id.item_select_listview);
		items = new ArrayList();
		preferences = PreferenceManager
				.getDefaultSharedPreferences(ItemSelectActivity2.this);
		// The category's id and name, and the locale of the names to load.
		categoryId = intent.getExtras().getDouble(
				AppConstants.selectedItemCategoryIdKey);
		categoryName = intent.getExtras().getString(
				AppConstants.selectedItemCategoryKey);
		locale = intent.getExtras().getString(
				AppConstants.localeKey);
		// The load is started before the adapter is built; the adapter then wraps this same items
		// list.
		loadItems(intent.getExtras().getString(AppConstants.selectedItemCategoryKey));
		adapter = new FoodListAdapter(this, items);

		listView.setAdapter(adapter);

		listView.setDividerHeight(3);
		listView.setTextFilterEnabled(true);
		// Each row tap is handled by ItemClickListener2, which is given this activity.
		listView.setOnItemClickListener(new ItemClickListener2(this));

		// The wheel is cyclic, so scrolling past its last entry wraps to the first. It shows five
		// entries at a time, sends changes and scroll events to the two listeners, and starts on
		// item 0.
		WheelView alphabet = (WheelView) findViewById(R.id.alphabet);
		alphabet.setCyclic(true);
		alphabet.setVisibleItems(5);
		alphabetAdapter = new AlphabetAdapter(this);
		alphabet.setViewAdapter(alphabetAdapter);
		alphabet.addChangingListener(new WheelChangedListener2(this));

		alphabet.addScrollingListener(new WheelScrollListener2(this,alphabet));
		alphabet.setCurrentItem(0);

	}
}
