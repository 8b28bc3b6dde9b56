/*
 * Runs the main screen of a Bluetooth scale app: it shows the current weight in a chosen unit,
 * sends tare and unit frames to the scale, and keeps a list of weighed food rows with calories.
 * onCreate wires the views to separate listener, receiver and task classes, each given this
 * activity so they can read and change its fields. A device chosen in another screen comes back
 * through onActivityResult, which starts bonding or connecting; resumeConnection then takes the
 * shared scale link from the application object and starts reading. The rows list, the connected
 * flag and indexUnit are shared state that the rest of the code reads and changes, and
 * exportRecord writes the rows to a text file.
 */
package com.telribex.nft;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import codec.HexUtil;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import database.ScaleConnection;
import tracking.SettingsStore;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends Activity {
	/**
	 * One static cached pool shared by every instance of this activity; resumeConnection runs the
	 * reading task on it rather than on the default serial executor.
	 */
	protected static ExecutorService threadPool = Executors.newCachedThreadPool();

	Context context = this;
	ProgressDialog progressDialog = null;

	private SharedPreferences prefs;

	globalPool appPool = null;
	protected ScaleConnection scaleDevice = null;
	protected SettingsStore prefsHelper = null;
	protected boolean invokeUserSettings = false;

	/**
	 * The default of 2 matches the fallback that resumeConnection uses when a stored mode reads as
	 * 0.
	 */
	protected byte inputMode = 2;
	protected byte outputMode = 2;

	/**
	 * Each row is a HashMap with string values, keyed by "First" to "Fourth", plus "visibility",
	 * "selected", "mass_in_g", "index" and "foodid".
	 */
	private HashMap currentRow;
	HashMap rowTemp;
	HashMap clickedRow;
	/**
	 * Position in rows that the next food-selection result fills in.
	 */
	int lastMealRow;

	int bannerIndex;
	private Uri bannerUri;
	ImageView banner;
	private String lastBarcode;
	String lastItemName;

	Intent intentObj = null;
	Intent receivedIntent = null;
	Intent tcpIntent = null;

	AlertDialog.Builder unitDialog;
	AlertDialog.Builder barcodeDialog;
	AlertDialog.Builder clearDialog;

	File nftResults = null;
	File nftTempFile = null;

	int rawReading;
	private float reading;
	String formattedReading;
	boolean connected;
	/**
	 * Current unit as a position in the units array built in onCreate: 0 g, 1 kg, 2 lb, 3 oz, 4
	 * ml.
	 */
	int indexUnit;

	ListView listView;
	/**
	 * Row 0 is always the title row from addBlankRow, so the loops over food rows start at 1.
	 */
	ArrayList rows;
	AnimatedListAdapter listAdapter;
	/**
	 * 0 means normal mode and 1 means rows are being picked for deletion.
	 */
	int deleteMode;
	boolean selectionActive;
	Bundle savedState;
	ArrayList indexList;
	ArrayList massList;
	ArrayList itemList;
	ArrayList foodIdList;
	/**
	 * Holds Integer positions in rows of the rows ticked for deletion.
	 */
	ArrayList selectedRows;

	TextView tareText;
	TextView statusText;
	private TextView readingText;
	private TextView unitText;
	Button connectButton;
	private Button deleteButton;
	private Button clearButton;

	AdView adView;

	BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	BluetoothDevice remoteDevice = null;
	Hashtable deviceInfo = new Hashtable();
	boolean bonding = false;
	ArrayList deviceList = new ArrayList();
	/**
	 * onDestroy turns Bluetooth off when this stays false.
	 */
	boolean keepBluetoothOn = false;

	/**
	 * Each helper gets this activity so it can update its fields and views.
	 */
	private final Handler messageHandler = new ScaleMessageHandler(this);
	private BroadcastReceiver stateReceiver = new BluetoothStateReceiver(this);
	BroadcastReceiver bondReceiver = new BondStateReceiver(this);

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Set up the window layout 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Masks out only the size bits of screenLayout so they can be compared with the size
		// constants.
		int screenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if ((screenLayout == Configuration.SCREENLAYOUT_SIZE_SMALL) ||
				(screenLayout == Configuration.SCREENLAYOUT_SIZE_NORMAL)) {
		    setContentView(R.layout.main); 
		} else { 
		    setContentView(R.layout.main_tablet); 
		}
		setContentView(R.layout.main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Without an adapter the screen cannot work, so it finishes before any view or receiver is
		// set up; onDestroy checks the same adapter before unregistering.
		if (bluetoothAdapter == null) {
			Toast.makeText(MainActivity.this, "Bluetooth module not found", Toast.LENGTH_LONG).show();
			this.finish();
		} else {		
			try {
				// Fails when the application object is not a globalPool; appPool then stays null,
				// and onDestroy checks for that.
				appPool = (globalPool) this.getApplicationContext();
			} catch (Exception myException){
				Log.e("error", myException.getStackTrace().toString());
			}
			// Bluetooth is enabled in the background, while the state receiver registered next
			// follows later adapter changes.
			new EnableBluetoothTask(this).execute("");
			registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

			deleteButton = (Button) findViewById(R.id.button_delete);
			clearButton = (Button) findViewById(R.id.button_clear);

			tareText = (TextView) findViewById(R.id.tare);

			// button to connect the bt-channel
			connectButton = (Button) findViewById(R.id.button_connect_channel);
			connectButton.setOnClickListener(new ConnectClickListener(this));

			//Unit conversion
			CharSequence units[] = new CharSequence[] {"g", "kg", "lb", "oz", "ml"};

			unitDialog = new AlertDialog.Builder(this);
			unitDialog.setTitle(getString(R.string.select_a_unit));
			unitDialog.setItems(units, new UnitSelectListener(this));

			barcodeDialog = new AlertDialog.Builder(this);
			barcodeDialog.setMessage(getString(R.string.no_food_for_barcode));
			barcodeDialog.setNeutralButton("OK", new SubmitFoodListener(this));
			barcodeDialog.setNegativeButton("No Thanks", new DeclineSubmitListener(this));

			Button chooseUnit = (Button) findViewById(R.id.button_unit);
			chooseUnit.setOnClickListener(new UnitButtonListener(this));

			Button addFood = (Button) findViewById(R.id.button_record);
			addFood.setOnClickListener(new RecordClickListener(this));

			// savedState is a fresh empty bundle and is not filled from savedInstanceState here.
			savedState = new Bundle();

			// array list 
			indexList = new ArrayList();
			massList = new ArrayList();
			itemList = new ArrayList();
			foodIdList = new ArrayList();

			Button finishListButton = (Button) findViewById(R.id.button_summary);
			finishListButton.setOnClickListener(new FinishListClickListener(this));

			readingText = (TextView)findViewById(R.id.reading);
			unitText = (TextView)findViewById(R.id.unit);
			statusText = (TextView) findViewById(R.id.status);

			rawReading = 0;

			// get the preference
			SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			// show units when switching applications
			int lastUnit = defaultPrefs.getInt("com.telribex.nft_last_unit", 0);
			// Restores the unit saved under the last-unit key, 0 (grams) by default; connected is
			// still false at this point, so no frame is sent to the scale.
			setUnit(lastUnit); 	

			connected = false;

			listView = (ListView) findViewById(R.id.listview);
			rows = new ArrayList();
			// The title row has to exist before the adapter is built over rows.
			addBlankRow();

			listAdapter = new AnimatedListAdapter(this, rows);
			listView.setAdapter(listAdapter); 
			listView.setDividerHeight(3);
			listView.setTextFilterEnabled(true);

			listView.setOnItemClickListener(new MealRowClickListener(this));
			listAdapter.notifyDataSetChanged();	

			selectedRows = new ArrayList();
			// Starts in normal mode with no rows picked.
			deleteMode = 0; // delete mode is canceled

			// banner
			banner = (ImageView) this.findViewById(R.id.banner);
			
			LaunchHelper.appLaunched(this);

			PackageInfo packageInfo = null;
			try {
				packageInfo = this.getPackageManager().getPackageInfo("com.telribex.nft", 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// a newer app version drops the cached food database
			if (packageInfo != null) {
				int currentVersionCode = packageInfo.versionCode;
				int lastVersionCode = defaultPrefs.getInt("telribex_nft_version_code", 0);
				// The stored code defaults to 0, so the first run also deletes the database; for
				// example, stored 3 and current 4 deletes it and then stores 4.
				if(lastVersionCode < currentVersionCode) {
					this.deleteDatabase(AppConstants.databaseFileName);
				}
				defaultPrefs.edit().putInt("telribex_nft_version_code", currentVersionCode).commit();
			}

			// Builds the ad view in code and adds it to the main_adview container before
			// requesting an ad.
			adView = new AdView(this, AdSize.a, "YOUR_AD_UNIT_ID");
			LinearLayout adLayout = (LinearLayout)findViewById(R.id.main_adview);
			adLayout.addView(adView);
			adView.loadAd(new AdRequest());
		}
	}

	/** Create Options menu */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.my_options_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean handled = false;
		Intent gotoIntent;
		// Only the language item is handled here; other items go to the superclass, whose result
		// is returned.
		switch (item.getItemId()) {
		case R.id.change_language:
			gotoIntent = new Intent(MainActivity.this, LanguageChangeActivity.class);
			// Request code 11 is answered in onActivityResult, which reloads the screen when the
			// result is OK.
			startActivityForResult(gotoIntent, 11);
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onDestroy() {
		// The same ad view call runs in onStop and onDestroy, each guarded against a null adView.
		if(adView != null) {
			adView.a();
		}
		super.onDestroy();
		if(appPool != null) {
			appPool.closeConnection();
		}
		// The receiver is registered only when an adapter exists, so it is unregistered under the
		// same check.
		if(bluetoothAdapter != null) {
			unregisterReceiver(stateReceiver);
		}
		
		if(bluetoothAdapter != null && keepBluetoothOn == false) {
			bluetoothAdapter.disable();
		}      
	}

	@Override
	protected void onPause() {
		if(progressDialog != null) {
			progressDialog.dismiss();
		}

		// Saves the banner position so onResume can continue the rotation from it.
		prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this); 
		prefs.edit().putInt("ad_banner_index", this.bannerIndex).commit();

		// Stops the rotation while the screen is paused; onResume posts it again.
		handler.removeCallbacks(rotateBanners);
		super.onPause();
	}

	@Override
	protected void onResume() {
		prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this); 
		// With nothing saved yet, rotation starts at banner 1.
		bannerIndex = prefs.getInt("ad_banner_index", 1);	

		// Starts the rotation 10 ms after resuming.
		handler.postDelayed(rotateBanners, 10);
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		if(adView != null) {
			adView.a();
		}
		super.onStop();
	}

//------------------------//

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intentData) {
		switch (requestCode) {
		// Result of the device picker: the chosen device's details are kept in deviceInfo, which
		// connectToDevice reads later.
		case 30:
			if (RESULT_OK == resultCode) {
				deviceInfo.put("NAME", intentData.getStringExtra("NAME"));
				deviceInfo.put("MAC", intentData.getStringExtra("MAC"));
				deviceInfo.put("COD", intentData.getStringExtra("COD"));
				deviceInfo.put("RSSI", intentData.getStringExtra("RSSI"));
				deviceInfo.put("DEVICE_TYPE", intentData.getStringExtra("DEVICE_TYPE"));
				deviceInfo.put("BOND", intentData.getStringExtra("BOND"));
				// A device that is not bonded is bonded first, and a bonded one is connected to
				// directly by its MAC address.
				if(((String)deviceInfo.get("BOND")).equals(getString(R.string.bluetooth_bond_nothing))) {
					new BondDeviceTask(this).execute(intentData.getStringExtra("MAC"));
				} else {
					remoteDevice = bluetoothAdapter.getRemoteDevice((String)deviceInfo.get("MAC"));
					new ConnectDeviceTask(this).execute(remoteDevice.getAddress()); 
				}
			}
			break;

		case 9:
			if(resultCode == RESULT_OK){ // pass the selected food to the GUI
				// Fills the row the user tapped last, whose mass was stored as a string under
				// mass_in_g.
				currentRow = (HashMap) rows.get(lastMealRow);

				String foodName = intentData.getExtras().getString("selected_item_name");
				intentData.getExtras().getString("selected_item_category");
				String foodIndex = Integer.toString(intentData.getExtras().getInt("selected_item_index"));
				float foodKcalPer100g = intentData.getExtras().getFloat("selected_item_name_kcalorie_per_100g");
				Double foodId = intentData.getExtras().getDouble("selected_item_food_id");
				int mass_in_g = Integer.parseInt((String) currentRow.get("mass_in_g"));

				currentRow.put("First", (String) currentRow.get("First")); // row index
				currentRow.put("Second", (String) currentRow.get("Second")); // mass
				currentRow.put("Third", foodName); // name of food item is replaced
				// Calories are scaled from the per-100 g value; for example, 250 kcal per 100 g
				// and 200 g give 250 / 100 × 200 = "500.00".
				String calorie = String.format("%.2f", foodKcalPer100g / 100 * mass_in_g);
				currentRow.put("Fourth", calorie + " kcal");
				currentRow.put("visibility", "invisible"); // visibility of delete checkbox
				currentRow.put("mass_in_g", Integer.toString(mass_in_g));   // number is string in the list
				currentRow.put("selected", "no"); // selected flag of the delete checkbox
				currentRow.put("index", foodIndex);
				currentRow.put("foodid", String.valueOf(foodId));

				// Removing and re-adding at the same position puts the updated map back in place
				// before the adapter is told to redraw.
				rows.remove(lastMealRow);
				rows.add(lastMealRow, currentRow);
				listAdapter.notifyDataSetChanged();
			} else if (resultCode == 27) {
				Log.e("barcode", "back to MainActivity, result: food not found");
				// Result code 27 is the food-not-found path; the barcode is kept in lastBarcode so
				// the later photo email can use it as its subject.
				String barcode = lastBarcode = intentData.getExtras().getString(AppConstants.foodBarcodeKey);
				barcodeDialog.setMessage(getString(R.string.no_food_for_barcode) + " " + barcode +
						"\n Submit this food item to us?");
				barcodeDialog.show(); // ask user sending food info to us or not
			}
			break;

		case 28: // photos are taken; going to email them
			if(resultCode == Activity.RESULT_OK) {
				ArrayList takenPhotos = new ArrayList();
				Log.e("barcode", "back to mainActivity REQUEST_TAKE_PHOTO_2, prepare to email");
				// The two photo URIs returned by the camera flow are sent together as attachments.
				Uri foodIngredientPhotoUri = (Uri) intentData.getExtras().get(AppConstants.foodPhoto1Key);
				Uri foodNutritionLabelPhotoUri = (Uri) intentData.getExtras().get(AppConstants.foodPhoto2Key); 
				takenPhotos.add(foodIngredientPhotoUri); 
				takenPhotos.add(foodNutritionLabelPhotoUri); 

				// The result can arrive before onResume (after a restart), so prefs is read here.
				prefs = PreferenceManager.getDefaultSharedPreferences(this);
				String currentLanguageCode = prefs.getString("com.telribex.nft_locale","en");
				Locale currentLocale = new Locale(currentLanguageCode);

				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"newfood@vendor-one.example"});
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, lastBarcode);
				// The message body carries only the saved language code, "en" when none is stored.
				emailIntent.putExtra(Intent.EXTRA_TEXT, currentLocale.toString());
				emailIntent.putExtra(Intent.EXTRA_STREAM, takenPhotos);
				emailIntent.setType("text/plain"); 
				try {
					// The chooser lets the user pick the mail app, and the catch reports when none
					// is installed.
					startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				}
				catch (ActivityNotFoundException ex) {
					Toast.makeText(MainActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}
			}
			break;

		case 21:
			// Any result other than OK from the enable request closes the screen.
			if(resultCode != RESULT_OK) {
				Toast.makeText(MainActivity.this, R.string.bt_not_enabled_leaving, Toast.LENGTH_LONG).show();
				this.finish();
			}
			break;

		case 11:
			if(resultCode == RESULT_OK) {
				// Finishes and restarts the activity with its own launch intent, so the screen is
				// built again.
				Intent theReloadIntent = getIntent();
				finish();
				startActivity(theReloadIntent);
			}
			break;
		}
	} 


	// related to buttons
//----------------------//
	public void tareClick (View view) {
		// The scale is sent a tare frame only while connected, but the display is zeroed and the
		// tare label shown in either case.
		if(connected==true) {
			sendUnitCommand("tare");
		}

		setReading(0, 0);
		tareText.setVisibility(View.VISIBLE);
		tareText.setAlpha(1.0f);	

		// Runs a timer for 5000 ms with 200 ms ticks.
		new FadeOutTimer(this, 5000L, 200L).start();
	}

	// This method is called at button click because we assigned the name to the
	// "android:onClick=" attribute of the button in the layout XML file
	public void btDeleteClear(View view) {
		String rowText;
		switch(view.getId()) {
		case R.id.button_delete:
			// The second press confirms the deletion; the first press only shows the checkboxes.
			if(deleteMode != 0) {
				deleteButton.setText(getString(R.string.delete));
				clearButton.setText(getString(R.string.clear));
				deleteMode = 0;
				selectionActive = false;
				// remove the selected rows; each removal shifts the later indices down by one
				for(int i = 0; i < selectedRows.size(); i++) {
					// For example, picked positions 2 and 5 remove position 2 first, and then
					// position 4, which holds the old row 5 after the first removal.
					rows.remove(((Integer)selectedRows.get(i)).intValue() - i);
				}
				listAdapter.notifyDataSetChanged();
				rowText = "invisible";
			} else {
				deleteButton.setText(getString(R.string.confirm));
				clearButton.setText(getString(R.string.cancel));
				deleteMode = 1;
				selectionActive = true;
				selectedRows.clear();
				rowText = "visible";
			}

			// Renumbers the remaining rows from 1 and sets every checkbox to the new visibility
			// with no rows ticked.
			for(int i = 1; i < rows.size(); i++) { // first row is list title
				rowTemp = (HashMap) rows.get(i);
				rowTemp.put("First", Integer.toString(i)); // row index number as string
				rowTemp.put("visibility", rowText); // visibility of delete checkbox
				rowTemp.put("selected", "no");
				rows.remove(i);
				rows.add(i, rowTemp);
				listAdapter.notifyDataSetChanged();
			}	
			break;

		case R.id.button_clear:
			// In normal mode the list is cleared only after the dialog is confirmed; in delete
			// mode this button acts as cancel, and the code below undoes the selection.
			if(deleteMode == 0) {
				clearDialog = new AlertDialog.Builder(this);
				clearDialog.setTitle(getString(R.string.confirm_clear_list));
				clearDialog.setNeutralButton(getString(R.string.okay), new ClearConfirmListener(this));
				clearDialog.setNegativeButton(getString(R.string.no), new ClearCancelListener(this));
				clearDialog.show();
			}

			for(int i = 1; i < rows.size(); i++) { 
				rowTemp = (HashMap) rows.get(i);
				rowTemp.put("First", Integer.toString(i)); // row index number as string
				rowTemp.put("visibility", "invisible"); // visibility of delete checkbox
				rowTemp.put("selected", "no");
				rows.remove(i);
				rows.add(i, rowTemp);
			}	
			listAdapter.notifyDataSetChanged();
			deleteButton.setText(getString(R.string.delete));
			clearButton.setText(getString(R.string.clear));
			deleteMode = 0;
			selectionActive = false;	
			break;
		}
	}

	// When button is clicked, call up to go to web-site
	public void btVisitReflexStore(View view) {
		Uri uri = Uri.parse("http://www.gemstore.example");

		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		startActivity(intent);
	}
	
	public void btBanner(View view) {
		// Selects the banner before the current one: index 1 gives case 6, and any other index
		// gives index minus one, so index 4 opens case 3.
		switch(bannerIndex == 1 ? 6 : bannerIndex - 1) {
		case 1:
			bannerUri = Uri.parse("http://www.vendor-one.example/Ad_Space/");
			break;
		
		case 2:
			bannerUri = Uri.parse("http://www.hydroapp.example/");
			break;
			
		case 3:
			bannerUri = Uri.parse("http://play.google.com/store/search?q=hydroapp");
			break;
			
		case 4:
			bannerUri = Uri.parse("http://www.weighshop.example");
			break;
			
		case 5:	
			bannerUri = Uri.parse("http://play.google.com/store/search?q=telribex");
			break;
			
		case 6:
			bannerUri = Uri.parse("http://www.pulse-sensor.example");
			break;
			
		default:
			break;
		}
		
		Intent i = new Intent(Intent.ACTION_VIEW, bannerUri);
		startActivity(i);
	}

	public void setReading(float reading, int unitOfDecimal){
		// The number of decimals is built into the format; for example, 2.20462 with 4 decimals
		// shows "2.2046".
		formattedReading = String.format("%." + unitOfDecimal + "f", reading);
		readingText.setText(formattedReading);	
	}

	/**
	 * Converts the stored gram count to the chosen unit for display and, for every unit except kg,
	 * sends the unit frame to the scale only when connected and the unit actually changes.
	 */
	public void setUnit(int id) {
		switch (id) {
		case 0:
			reading = rawReading;
			setReading(reading, 0);
			setUnitText("g");
			if(connected==true && indexUnit!=0) {
				sendUnitCommand("g");}
			indexUnit = 0;
			break;

		case 1:
			// For example, a raw reading of 1000 g shows as "1.000" kg.
			reading = ((float)rawReading)/1000;
			setReading(reading, 3);
			setUnitText("kg");
			indexUnit = 1;
			break;

		case 2:
			// For example, 1000 g / 453.59237 shows as "2.2046" lb.
			reading = (float)(rawReading/453.59237);
			setReading(reading, 4);
			setUnitText("lb");
			if(connected==true && indexUnit!=2) { 
				sendUnitCommand("lb");}
			indexUnit = 2;
			break;

		case 3:
			// For example, 1000 g shows as "35.274" oz.
			reading = (float)(rawReading/28.3495231); //1 oz=28.3495231 g
			setReading(reading, 3);
			setUnitText("oz");
			if(connected==true && indexUnit!=3) { 
				sendUnitCommand("oz");}
			indexUnit = 3;
			break;

		case 4:
			// ml shows the raw count unchanged.
			reading = rawReading;
			setReading(reading, 0);
			setUnitText("ml");
			if(connected==true && indexUnit!=4) { 
				sendUnitCommand("ml");}
			indexUnit = 4;
			break;	

		default:
			break;
		}		
	}

	public void setUnitText(String str) {	
		unitText.setText(String.format("%s", str));
	}
	
	/**
	 * Callers send frames only while connected, since this uses scaleDevice without checking it
	 * for null.
	 */
	private void sendUnitCommand(String desiredUnit) {
		// command frames for tare & g & ml & lb & oz
		byte[] tareCommand = new byte[5];
		tareCommand[0] = (byte)0xfb;
		tareCommand[1] = (byte)0xfa;
		tareCommand[2] = (byte)0x00;
		tareCommand[3] = (byte)0x3c;
		tareCommand[4] = (byte)0x00;

		byte[] gramCommand = new byte[5];
		gramCommand[0] = (byte)0xfb;
		gramCommand[1] = (byte)0xfb;
		gramCommand[2] = (byte)0xfb;
		gramCommand[3] = (byte)0x3c;
		gramCommand[4] = (byte)0x00;

		byte[] mlCommand = new byte[5];
		mlCommand[0] = (byte)0xfb;
		mlCommand[1] = (byte)0xfb;
		mlCommand[2] = (byte)0xf9;
		mlCommand[3] = (byte)0x3c;
		mlCommand[4] = (byte)0x00;

		byte[] lbCommand = new byte[5];
		lbCommand[0] = (byte)0xfb;
		lbCommand[1] = (byte)0xfb;
		lbCommand[2] = (byte)0xfd;
		lbCommand[3] = (byte)0x3c;
		lbCommand[4] = (byte)0x00;

		byte[] ozCommand = new byte[5];
		ozCommand[0] = (byte)0xfb;
		ozCommand[1] = (byte)0xfb;
		ozCommand[2] = (byte)0xfe;
		ozCommand[3] = (byte)0x3c;
		ozCommand[4] = (byte)0x00;

		byte[] command = null;
		String hexString;

		// Each hexString spells the same five bytes as the byte array chosen with it.
		if(desiredUnit.equals("tare")) {
			hexString = "FBFA003C00";
			command = tareCommand;
		} else if(desiredUnit.equals("g")) {
			hexString = "FBFBFB3C00";
			command = gramCommand;
		} else if(desiredUnit.equals("ml")) {
			hexString = "FBFBF93C00";
			command = mlCommand;
		} else if(desiredUnit.equals("lb")) {
			hexString = "FBFBFD3C00";
			command = lbCommand;
		} else if(desiredUnit.equals("oz")) {
			hexString = "FBFBFE3C00";
			command = ozCommand;
		} else {
			hexString = null;
		}

		// hexString is null for an unknown unit, and command stays null too, so only the five
		// known commands reach the scale.
		if (!HexUtil.isHex(hexString)) {
			Toast.makeText(MainActivity.this, "Not Hex!", Toast.LENGTH_SHORT).show();
		} else {
			// Sets the link's current output mode again before every send.
			scaleDevice.setOutputMode(scaleDevice.outputMode);
			// A negative return from sendHex is reported as a lost connection.
			if(scaleDevice.sendHex(hexString, command) < 0) {
				Toast.makeText(MainActivity.this, "Lost bluetooth connection", Toast.LENGTH_LONG).show();
			}
		}  
	}

	Handler handler = new Handler(); // UI thread handler
	/**
	 * Posted by onResume and removed by onPause through the handler above.
	 */
	private final Runnable rotateBanners = new BannerRotator(this);

	// resume connection
	final void resumeConnection() {
		// The scale link and the settings store live on the application object, so they are still
		// there when this activity is created again.
		scaleDevice = ((globalPool) getApplicationContext()).scaleConnection;
		prefsHelper = ((globalPool) getApplicationContext()).settings;
		
		if(scaleDevice != null && scaleDevice.isConnected()) {	                		
			inputMode = (byte)prefsHelper.readSetting
					("key_io_mode", "input_mode");

			// A stored mode of 0 is replaced by 0x02, the same default as the fields.
			inputMode = inputMode == 0 ? 0x02 : inputMode;
			outputMode = (byte)prefsHelper.readSetting
					("key_io_mode", "output_mode");
			outputMode = outputMode == 0 ? 0x02 : outputMode;

			scaleDevice.setInputMode(inputMode); 
			scaleDevice.setOutputMode(outputMode); 
			connected = true;

			// Readings are collected on the shared thread pool.
			new ReadDataTask(this).executeOnExecutor(threadPool, new String[0]);
		} else {
			statusText.setText(R.string.disconnected);
			connectButton.setText(R.string.connect);
			connected = false;
		}
	}

	final void connectToDevice() {
		// Uses the MAC address stored in deviceInfo by the device picker result, so that result
		// has to arrive before this is called.
		remoteDevice = bluetoothAdapter.getRemoteDevice((String)deviceInfo.get("MAC"));
		new ConnectDeviceTask(this).execute(remoteDevice.getAddress());
	}

	final void closePool() {		
		appPool.closeConnection(); 
	}

	// closes the scale link and shows the disconnected state
	final void disconnect() {
		// Clears the flag first, so setUnit and tareClick stop sending frames.
		connected = false;
		closePool();
		statusText.setText(R.string.disconnected);
		connectButton.setText(R.string.connect);
	}

	// the first row is the list title
	final void addBlankRow() {
		// Builds the column title row; its "foodid" is "0", and it has no "index" key.
		HashMap row = new HashMap();
		row.put("First", "#");
		row.put("Second", getString(R.string.mass));
		row.put("Third", getString(R.string.item));
		row.put("Fourth", getString(R.string.calorie));
		row.put("visibility", "invisible");
		row.put(AppConstants.sheetIdKey, Integer.toString(0));
		row.put(AppConstants.rowIdKey, Integer.toString(0));
		row.put("mass_in_g", Integer.toString(0));
		row.put("selected", "no");
		row.put("foodid", Integer.toString(0));
		rows.add(row);
	}

	/**
	 * Fills the four lists in parallel from every row, including the title row at position 0, so
	 * list position i matches row i; the title row gives null for index because it has no such
	 * key.
	 */
	final void refreshLists(){
		indexList.clear();
		massList.clear();
		itemList.clear();
		foodIdList.clear();

		int i;
		for (i=0;i<rows.size();i++) {
			indexList.add((String) ((HashMap) rows.get(i)).get("index"));
			massList.add((String) ((HashMap) rows.get(i)).get("mass_in_g"));
			itemList.add((String) ((HashMap) rows.get(i)).get("Third"));
			foodIdList.add(String.valueOf(((HashMap)rows.get(i)).get("foodid")));
		}
	}


	public void exportRecord() {
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String delimiter = "-";

		// the current local time
		String mac = prefs.getString("MAC_ADDR", "FF:FF:FF:FF:FF:FF").replace(":", delimiter);
		Calendar cal = Calendar.getInstance();
		Date currentLocalTime = cal.getTime();
		// Date.getYear counts from 1900 and getMonth from 0, so both are adjusted.
		int year = currentLocalTime.getYear() + 1900;
		int month = currentLocalTime.getMonth() + 1;
		// The stamp has the form year-month-day=hour;minute;second=offset, with the offset in
		// minutes, and is also saved under NFT_DATE.
		String date = year + delimiter + month + delimiter + 
				currentLocalTime.getDate() + "=" + currentLocalTime.getHours() + ";" + 
				currentLocalTime.getMinutes() + ";" + currentLocalTime.getSeconds() + 
				"=" + currentLocalTime.getTimezoneOffset();
		prefs.edit().putString("NFT_DATE", date).commit();		

		try {
			File baseDir = new File(Environment.getExternalStorageDirectory(), "Telribex");
			if(!baseDir.exists()) {
				baseDir.mkdirs();
			}

			File file = new File(baseDir, mac + "_" + date + ".txt");
			// The writer is opened in append mode, so exporting again under the same name adds to
			// the file.
			FileWriter writer = new FileWriter(file, true);
			writer.append("ITEM/SHEET_ID/ROW_ID/MASS_IN_G" + '\r' + '\n');
			// Starts at 1 to skip the title row, writing item, sheet id, row id and mass separated
			// by slashes.
			for (int i = 1; i < rows.size(); i++) {
				writer.append((String)((HashMap) rows.get(i)).get("Third") + "/");
				writer.append((String)((HashMap) rows.get(i)).get(AppConstants.sheetIdKey) + "/");
				writer.append((String)((HashMap) rows.get(i)).get(AppConstants.rowIdKey) + "/");
				writer.append(String.valueOf((String)((HashMap) rows.get(i)).get("mass_in_g")));
				writer.append("\r\n");
			}
			writer.flush();
			writer.close();
	
		} catch(IOException e) {
			e.printStackTrace();
		}		
	}
}
