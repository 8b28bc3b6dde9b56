/*
 * Scans for nearby Bluetooth devices and lists each one with its name, MAC, class, RSSI, type
 * label and bond state. onCreate picks a layout, wires the list's click listener and runs a
 * BluetoothScanTask built with this activity. startScan clears deviceInfo, registers the found and
 * finished receivers and starts discovery. deviceInfo, keyed by MAC, is the shared state, and
 * updateDeviceList rebuilds every row from it. The discovering flag, reset by startScan, decides
 * in onDestroy whether the receivers still need unregistering.
 */
package com.telribex.nft;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.regex.Pattern;

public class DiscoveryActivity extends Activity {
	
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    boolean discovering;
      
	private ListView deviceListView = null;    
	/**
	 * Maps each MAC string to a Hashtable holding NAME, RSSI, COD, BOND and DEVICE_TYPE, the keys
	 * updateDeviceList reads; DEVICE_TYPE must be a String.
	 */
	Hashtable deviceInfo = null;
	private ArrayList deviceList = null;    
    private SimpleAdapter deviceAdapter = null;
    
    BroadcastReceiver foundReceiver = new DeviceFoundReceiver(this);
    BroadcastReceiver finishedReceiver = new DiscoveryFinishedReceiver(this);

	/**
	 * Only a string of digits with an optional sign is converted; anything else is returned
	 * unchanged. 9 gives the BLE label and 16 the dual-mode one, while 8 and every other number,
	 * such as "-3", give the BR/EDR label.
	 */
	final String getDeviceTypeLabel(String type) {
		String string = type;
		Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
		if (pattern.matcher(type).matches()) {
			switch(Integer.valueOf(type)) {
			case 8:
				string = getString(R.string.device_type_bredr);
				break;
			case 9:
				string = getString(R.string.device_type_ble);
				break;
			case 16:
				string = getString(R.string.device_type_dumo);
				break;
			default:
				string = getString(R.string.device_type_bredr);
				break;
			}
		}
		return string;
	}
    
	final void startScan() {
		discovering = false;
		if(deviceInfo == null)
			deviceInfo = new Hashtable();
		else
			deviceInfo.clear();
		
		IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);		 
		// The receivers are registered on every call; the end of the scan, or leaving the screen
		// during it, unregisters them.
		registerReceiver(finishedReceiver, filter);
		
		filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		 
		registerReceiver(foundReceiver, filter);	
		
		bluetoothAdapter.startDiscovery();
		// Runs right after deviceInfo is cleared, so the rows of any earlier scan disappear at
		// once.
		updateDeviceList();
	}
    
	/**
	 * Needs deviceListView, which onCreate sets, before its first call. The adapter is created
	 * once around deviceList, so later calls must refill that same list and then notify the
	 * adapter. Rows follow the Hashtable's key order, not the order of discovery.
	 */
	protected void updateDeviceList() {
		if(deviceList == null)
			deviceList = new ArrayList();
		
	    if(deviceAdapter == null) {
	    	deviceAdapter = new SimpleAdapter(this, deviceList,               
	        		R.layout.list_view_item_devices,               
	        		new String[] {"NAME", "MAC", "COD", "RSSI", "DEVICE_TYPE", "BOND"}, 
	        		new int[] {R.id.device_item_ble_name, R.id.device_item_ble_mac, R.id.device_item_ble_cod, 
	        		R.id.device_item_ble_rssi, R.id.device_item_ble_device_type, R.id.device_item_ble_bond});			
			deviceListView.setAdapter(deviceAdapter);					
		}
		
		deviceList.clear(); 
		
		Enumeration deviceMacs = deviceInfo.keys();
		while(deviceMacs.hasMoreElements()) {
			HashMap item = new HashMap(); 	
			String hwAddr = (String)deviceMacs.nextElement();
			item.put("MAC", hwAddr);
			item.put("NAME", ((Hashtable)this.deviceInfo.get(hwAddr)).get("NAME"));
			item.put("RSSI", ((Hashtable)this.deviceInfo.get(hwAddr)).get("RSSI"));
			item.put("COD", ((Hashtable)this.deviceInfo.get(hwAddr)).get("COD"));
			item.put("BOND", ((Hashtable)this.deviceInfo.get(hwAddr)).get("BOND"));
			// The raw type goes through getDeviceTypeLabel, so a stored "9" is shown as the BLE
			// label.
			item.put("DEVICE_TYPE", getDeviceTypeLabel((String)((Hashtable)this.deviceInfo.get(hwAddr)).get("DEVICE_TYPE")));
			deviceList.add(item);
		}		
		deviceAdapter.notifyDataSetChanged();		
	}	

	@Override 
	 
	protected void onCreate(Bundle savedInstanceState) { 
	  super.onCreate(savedInstanceState);
	  requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	  
	    final int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	    if(screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL || screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL)
	    	setContentView(R.layout.device_list);
	    else
	    	setContentView(R.layout.device_list_tablet);	  
	  
	  // The list view with the paired_devices id from the shared layout is used here for all found
	  // devices.
	  deviceListView = (ListView)findViewById(R.id.paired_devices);
	  deviceListView.setOnItemClickListener(new DiscoveryItemClickListener(this));

	  BluetoothScanTask findDevice = new BluetoothScanTask(this);
	  findDevice.execute("");
	} 

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}
		// Until the scan's end arrives its receivers are registered; after this it cannot arrive.
		if (!discovering) {
			unregisterReceiver(foundReceiver);
			unregisterReceiver(finishedReceiver);
		}
	}
}
