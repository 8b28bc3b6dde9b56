/*
 * Runs a Bluetooth scan for DiscoveryActivity behind a cancellable progress dialog. onPreExecute
 * shows the dialog and starts the scan, doInBackground polls the activity's discovering flag, and
 * onPostExecute closes the dialog, cancels any still-running discovery and warns when Bluetooth
 * was off. The flag is set to true by DiscoveryFinishedReceiver or by cancelling the dialog
 * through ScanCancelListener.
 */
package com.telribex.nft;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.Toast;

class BluetoothScanTask extends AsyncTask {
    private ProgressDialog progressDialog = null;
    final DiscoveryActivity activity;

    BluetoothScanTask(DiscoveryActivity activity) {
        super();
        this.activity = activity;
    }

    // Returns 1 when Bluetooth is disabled, 2 otherwise
    protected Integer waitForDiscovery(String... params) {
        if (activity.bluetoothAdapter.isEnabled()) {
            int delay = 10000;
            // Polls every 150 ms; the 10000 ms budget allows 67 sleeps, about ten seconds, before
            // giving up. A timeout also returns 2, so it looks the same as a finished scan.
            while (delay > 0) {
                if (activity.discovering) {
                    return 2;
                }
                delay -= 150;
                SystemClock.sleep(150);
            }
            return 2;
        } else {
            return 1;
        }
            
    }
    
    public void handleResult(Integer status)
    {
        // progressDialog is created in onPreExecute, so this assumes the task went through that
        // step first.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (activity.bluetoothAdapter.isDiscovering()) {
            activity.bluetoothAdapter.cancelDiscovery();
        }
        // Status 1 means Bluetooth was disabled.
        if(1 == status.intValue())
        {
            Toast.makeText(activity, activity.getString(R.string.bluetooth_start_fail), Toast.LENGTH_SHORT).show();
        }
    }
    
    public  void onProgress(String... param)
    {
        
    }

    @Override
    protected Object doInBackground(Object... params) {
        return waitForDiscovery();
    }

    @Override
    public void onPostExecute(Object result) {
        handleResult((Integer) result);
    }
    
    @Override
    public void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.scan_for_devices));
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setOnCancelListener(new ScanCancelListener(this));
        progressDialog.show();
        activity.startScan();
    }
    
    @Override
    public void onProgressUpdate(Object... param)
    {
        onProgress((String[])param);
    }
}
