/*
 * Sends the report by mail off the UI thread. onPreExecute reads the typed address, doInBackground
 * builds the two attachment paths from saved preferences and sends them through EmailSender, and
 * onPostExecute shows a toast. The screen closes only on success.
 */
package com.telribex.nft;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

/**
 * Mails the saved report picture and record file to the address typed, then says whether it was
 * sent and closes the screen when it was.
 */
class EmailSendTask extends AsyncTask {
    final EmailActivity activity;
    private String address;

    EmailSendTask(EmailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        // Read here, on the UI thread, so the background step never touches the view.
        address = activity.emailField.getText().toString();
    }

    // The files are named as ReportActivity.saveBitmap and MainActivity.exportRecord name them.
    protected Boolean sendReport() {
        SharedPreferences prefs = activity.preferences;
        // Colons become dashes so the MAC fits in a file name, e.g. 00:11:22:33:44:55 gives
        // 00-11-22-33-44-55; with no saved MAC the default gives FF-FF-FF-FF-FF-FF.
        String macAddress = prefs.getString("MAC_ADDR", "FF:FF:FF:FF:FF:FF").replace(":", "-");
        String nftDate = prefs.getString("NFT_DATE", "FF:FF:FF:FF:FF:FF");
        File folder = new File(Environment.getExternalStorageDirectory(), "Telribex");
        // Both files use the name MAC_NFT_DATE and differ only in .jpg and .txt.
        File imageFile = new File(folder, macAddress + "_" + nftDate + ".jpg");
        File recordFile = new File(folder, macAddress + "_" + nftDate + ".txt");

        EmailSender sender = new EmailSender("support@mailer.example", "PASSWORD_PLACEHOLDER");
        String[] toArr = { address };
        sender.setTo(toArr);
        sender.setFrom("support@mailer.example");
        sender.setSubject("[Telribex] Nutrition Facts Report");
        sender.setBody("The nutrition facts report and the food record are attached.\r\n");
        sender.addAttachment(imageFile.getAbsolutePath());
        sender.addAttachment(recordFile.getAbsolutePath());
        try {
            return Boolean.valueOf(sender.send());
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    protected void showResult(Boolean sent) {
        if (sent.booleanValue()) {
            Toast.makeText(activity, activity.getString(R.string.email_sent_successfully),
                    Toast.LENGTH_SHORT).show();
            // Only a sent mail closes the screen; on failure the user stays on it.
            activity.finish();
        } else {
            Toast.makeText(activity, activity.getString(R.string.email_is_not_sent_successfully),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return sendReport();
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((Boolean) result);
    }
}
