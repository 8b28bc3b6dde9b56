/*
 * Handles bond-state broadcasts for a pairing in progress. A bonded or unbonded state clears
 * MainActivity's bonding flag, which ends BondDeviceTask's polling loop, and unregisters this
 * receiver.
 */
package com.telribex.nft;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Ends a pairing: bonded connects to the device, a failed bond says so.
 */
class BondStateReceiver extends BroadcastReceiver {
    final MainActivity activity;

    BondStateReceiver(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
        // Bonding in progress matches neither branch, so the receiver stays registered and the
        // wait goes on.
        if (state == BluetoothDevice.BOND_BONDED) {
            activity.bonding = false;
            activity.unregisterReceiver(this);
            // Unregistered first, so a later bond broadcast cannot reach this receiver again.
            activity.connectToDevice();
        } else if (state == BluetoothDevice.BOND_NONE) {
            activity.bonding = false;
            activity.unregisterReceiver(this);
            Toast.makeText(activity, R.string.bluetooth_bond_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
