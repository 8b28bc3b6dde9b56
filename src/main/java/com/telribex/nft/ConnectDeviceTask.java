/*
 * Connects in three steps. onPreExecute shows a progress dialog on the UI thread that cannot be
 * cancelled, doInBackground opens the link through appPool and keeps the MAC, and onPostExecute
 * closes the dialog and updates the screen.
 */
package com.telribex.nft;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

/**
 * Opens the scale link to the given MAC behind a progress dialog, then starts reading the scale.
 */
class ConnectDeviceTask extends AsyncTask {
    final MainActivity activity;
    private String mac = null;

    ConnectDeviceTask(MainActivity activity) {
        super();
        this.activity = activity;
    }

    protected Boolean openLink(String mac) {
        // Kept in a field because handleResult, on the UI thread, gets only the Boolean.
        this.mac = mac;
        return activity.appPool.openConnection(mac);
    }

    public void handleResult(Boolean opened) {
        // Guarded so a dialog that is null or already closed is left alone.
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        if (opened.booleanValue()) {
            // Saved only after a successful open, under the MAC_ADDR key that EmailSendTask reads
            // to name the report files.
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putString("MAC_ADDR", mac).commit();
            activity.statusText.setText(R.string.connected);
            activity.connectButton.setText(R.string.disconnect);
            // Reading starts only after the labels show the connected state.
            activity.resumeConnection();
        } else {
            Toast.makeText(activity, R.string.connection_failed, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPreExecute() {
        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setMessage(activity.getString(R.string.connecting));
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.show();
    }

    @Override
    protected Object doInBackground(Object... params) {
        return openLink((String) params[0]);
    }

    @Override
    public void onPostExecute(Object result) {
        handleResult((Boolean) result);
    }
}
