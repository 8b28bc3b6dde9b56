/*
 * When Bluetooth discovery ends, sets DiscoveryActivity's discovering flag, which releases
 * BluetoothScanTask's wait, unregisters both discovery receivers and tells the user whether any
 * device was found.
 */
package com.telribex.nft;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

class DiscoveryFinishedReceiver extends BroadcastReceiver {
    final DiscoveryActivity activity;

    DiscoveryFinishedReceiver(DiscoveryActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(activity.getString(R.string.nft_app_name), ">>Bluetooth scanning is finished");
        activity.discovering = true;
        // Both receivers must still be registered here; unregistering one that isn't throws
        // IllegalArgumentException.
        activity.unregisterReceiver(activity.foundReceiver);
        activity.unregisterReceiver(activity.finishedReceiver);
        // A null or empty deviceInfo both count as no device.
        if(activity.deviceInfo==null||activity.deviceInfo.size()<=0)
        {
            Toast.makeText(activity, activity.getString(R.string.bluetooth_msg_not_find_device), Toast.LENGTH_LONG).show();
        }else
        {
            Toast.makeText(activity, activity.getString(R.string.bluetooth_msg_select_device), Toast.LENGTH_SHORT).show();
        }
    }
};
