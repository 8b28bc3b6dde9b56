package com.telribex.nft;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * Returns the tapped device's MAC address to the caller and finishes.
 */
class DeviceSelectListener implements AdapterView.OnItemClickListener {
    final DeviceListActivity activity;

    DeviceSelectListener(DeviceListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int position, long id) {

        // Get the device MAC address, which is the last 17 chars in the View
        String info = ((TextView) v).getText().toString();
        // Only the "none paired" text is filtered out. A "none found" row or any text shorter than
        // 17 characters reaches substring, which throws on text under 17.
        if (info.equalsIgnoreCase(activity.getString(R.string.none_paired))) {
            return;
        }
        // Cancel discovery before returning the selection
        if (activity.bluetoothAdapter.isDiscovering()) {
            // Discovery is cancelled before the result is returned.
            activity.bluetoothAdapter.cancelDiscovery();
        }
        // "Name\n00:11:22:33:44:55" gives "00:11:22:33:44:55".
        String address = info.substring(info.length() - 17);
        // Create the result Intent and include the MAC address
        Intent intent = new Intent();

        intent.putExtra(AppConstants.deviceAddressKey, address);
 
        // Set result and finish this Activity
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
};
