/*
 * Lets the user pick a Bluetooth device from two lists. The first holds bonded devices, filled
 * once in onCreate as "name\naddress" strings. The second holds devices found by discovery; its
 * adapter is package-visible so helper classes built with this activity can reach it. Both list
 * views share one click listener, and the result stays cancelled until something else sets it.
 * startScan shows the spinner and the new-devices title, then restarts discovery. onDestroy
 * cancels discovery and unregisters the receiver that onCreate registered for both found and
 * finished broadcasts.
 */
package com.telribex.nft;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.Set;

public class DeviceListActivity extends Activity {
	BluetoothAdapter bluetoothAdapter;
	private ArrayAdapter pairedDevicesAdapter;
	ArrayAdapter newDevicesAdapter;
	private final BroadcastReceiver discoveryReceiver = new BluetoothDiscoveryReceiver(this);	
	private AdapterView.OnItemClickListener deviceClickListener = new DeviceSelectListener(this);	

	final void startScan() {
		setProgressBarIndeterminateVisibility(true);
		setTitle(R.string.scanning);
		findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
		// A discovery already in progress is cancelled first, so every call starts a new one.
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}
		bluetoothAdapter.startDiscovery();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Window features must be requested before setContentView; this one supplies the spinner
		// that startScan turns on.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
	    // Only the size bits of screenLayout are compared. Small and normal screens get the phone
	    // layout; anything else, including an undefined size, gets the tablet one.
	    final int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	    if(screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL || screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL)
	    	setContentView(R.layout.device_list);
	    else
	    	setContentView(R.layout.device_list_tablet);	    
		
		// Preset so that leaving the screen without choosing returns RESULT_CANCELED to the
		// caller.
		setResult(Activity.RESULT_CANCELED);
		
		Button scanButton = (Button) findViewById(R.id.button_scan);
		scanButton.setOnClickListener(new DiscoverClickListener(this));

		pairedDevicesAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
		newDevicesAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
		
		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setAdapter(pairedDevicesAdapter);
		pairedListView.setOnItemClickListener(deviceClickListener);
		
		ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(newDevicesAdapter);
		newDevicesListView.setOnItemClickListener(deviceClickListener);
		
		// The same receiver is registered twice, once per action, so it gets both found and
		// discovery-finished broadcasts. The single unregisterReceiver call in onDestroy removes
		// both registrations.
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		registerReceiver(discoveryReceiver, filter);
		
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(discoveryReceiver, filter);
		
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
		if (pairedDevices.size() > 0) {
			findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
			for (BluetoothDevice device : pairedDevices) {
				pairedDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
			}
		} else {
			// With no bonded devices a placeholder text row is added, so the paired list is never
			// empty.
			String noDevices = getResources().getText(R.string.none_paired).toString();
			pairedDevicesAdapter.add(noDevices);
		}		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bluetoothAdapter != null) {
			bluetoothAdapter.cancelDiscovery();
		}
		unregisterReceiver(discoveryReceiver);
	}
}
