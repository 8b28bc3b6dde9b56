/*
 * Starts Bluetooth pairing off the UI thread. onPreExecute registers MainActivity's bondReceiver
 * and sets the shared bonding flag, doInBackground requests the bond and polls that flag, and
 * onPostExecute acts only when the pairing never started. The flag is cleared on another thread,
 * which ends the polling loop.
 */
package com.telribex.nft;

import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * Pairs with the device at the given MAC and waits while the pairing runs; BondStateReceiver
 * ends the wait and connects.
 */
class BondDeviceTask extends AsyncTask {
    final MainActivity activity;

    BondDeviceTask(MainActivity activity) {
        super();
        this.activity = activity;
    }

    // Returns false when the pairing could not be started
    protected Boolean bondDevice(String mac) {
        BluetoothDevice device = activity.bluetoothAdapter.getRemoteDevice(mac);
        // A refused bond request returns at once, leaving bonding set for handleResult to clear.
        if (!device.createBond()) {
            return false;
        }
        // Sleeps in 150 ms steps on the background thread until another thread clears bonding.
        while (activity.bonding) {
            SystemClock.sleep(150);
        }
        return true;
    }

    public void handleResult(Boolean started) {
        if (!started.booleanValue()) {
            activity.bonding = false;
            // Undoes the registration made in onPreExecute, since no pairing is under way.
            activity.unregisterReceiver(activity.bondReceiver);
            Toast.makeText(activity, R.string.bluetooth_bond_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPreExecute() {
        activity.registerReceiver(activity.bondReceiver,
                new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        // Set before the background step runs, so the loop in bondDevice waits.
        activity.bonding = true;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return bondDevice((String) params[0]);
    }

    @Override
    public void onPostExecute(Object result) {
        handleResult((Boolean) result);
    }
}
