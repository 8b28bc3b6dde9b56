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
        File folder = new File(Environment.getExternalStorageDirectory(), "Telribex");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The record and the report picture, for example "AA-BB-CC-DD-EE-FF_<date>.txt" and ".jpg".
        File recordFile = new File(folder, mac + "_" + date + ".txt");
        File pictureFile = new File(folder, mac + "_" + date + ".jpg");
        recordFile.delete();
        pictureFile.delete();
        activity.finish();
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
