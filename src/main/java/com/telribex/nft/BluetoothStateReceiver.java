/*
 * Listens for Bluetooth adapter state broadcasts and, once the adapter reports it is off, tells
 * MainActivity to drop its scale connection.
 */
package com.telribex.nft;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Bluetooth turned off: closes the scale link and shows the disconnected state.
 */
class BluetoothStateReceiver extends BroadcastReceiver {
    final MainActivity activity;

    BluetoothStateReceiver(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Turning on, turning off and on are ignored, and a broadcast without a state extra reads
        // as ERROR and is ignored too.
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())
                && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                        == BluetoothAdapter.STATE_OFF) {
            activity.disconnect();
        }
    }
}
