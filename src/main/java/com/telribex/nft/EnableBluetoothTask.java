/*
 * Checks the adapter off the UI thread, then acts on the answer on the UI thread.
 */
package com.telribex.nft;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * Bluetooth already on: keeps it on when the app closes. Off: asks the user to turn it on
 * (request 21).
 */
class EnableBluetoothTask extends AsyncTask {
    final MainActivity activity;

    EnableBluetoothTask(MainActivity activity) {
        super();
        this.activity = activity;
    }

    protected Boolean isBluetoothOn() {
        return activity.bluetoothAdapter.isEnabled();
    }

    public void handleResult(Boolean on) {
        if (on.booleanValue()) {
            // MainActivity's keepBluetoothOn flag is set only when the adapter was already on.
            activity.keepBluetoothOn = true;
        } else {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The system's enable prompt answers through onActivityResult with request code 21.
            activity.startActivityForResult(enableIntent, 21);
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return isBluetoothOn();
    }

    @Override
    public void onPostExecute(Object result) {
        handleResult((Boolean) result);
    }
}
