package com.telribex.nft;

import android.os.Environment;
import android.view.View;

import java.io.File;

/**
 * Closes the report screen and deletes its record file and picture.
 */
class ReportCloseListener implements View.OnClickListener {
    final ReportActivity activity;

    ReportCloseListener(ReportActivity activity) {
        super();
        this.activity = activity;

    }

    @Override
    public void onClick(View v) {

        // Colons become dashes, so "AA:BB:CC:DD:EE:FF" gives the file prefix "AA-BB-CC-DD-EE-FF".
        String mac = activity.prefs.getString("MAC_ADDR", "FF:FF:FF:FF:FF:FF").replace(":", "-");
        String date = activity.prefs.getString("NFT_DATE", "FF:FF:FF:FF:FF:FF");
        File path = new File(Environment.getExternalStorageDirectory(), "Telribex");
        if (!path.exists()) {
            path.mkdirs();
        }
        // The record and the report picture, for example "AA-BB-CC-DD-EE-FF_<date>.txt" and ".jpg".
        File fileR = new File(path, mac + "_" + date + ".txt");
        File fileU = new File(path, mac + "_" + date + ".jpg");
        fileR.delete();
        fileU.delete();
        activity.finish();
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
