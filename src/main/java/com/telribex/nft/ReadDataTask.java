package com.telribex.nft;

import android.os.AsyncTask;

import database.ScaleConnection;

/**
 * Reads the scale's lines (grams) while connected and shows each weight in the chosen unit; when
 * the link drops it marks the app disconnected.
 */
class ReadDataTask extends AsyncTask {
    final MainActivity activity;
    // the link this task reads; a later connection gets its own task
    private final ScaleConnection link;

    ReadDataTask(MainActivity activity) {
        super();
        this.activity = activity;
        // The link is captured now, so a reconnect that replaces scaleDevice does not redirect
        // this task.
        this.link = activity.scaleDevice;
    }

    protected Object readScale() {
        // connected is checked once per line. A read that is already waiting ends when the link is
        // closed.
        while (activity.connected) {
            String line = link.readLine();
            if (line == null) {
                break;
            }
            // a line that is not a whole number is skipped
            try {
                // trim drops surrounding spaces, and signed values such as "-5" parse. A value
                // like "12.5" throws and is skipped.
                publishProgress(Integer.valueOf(line.trim()));
            } catch (NumberFormatException e) {
            }
        }
        return null;
    }

    /**
     * This runs on the main thread through onProgressUpdate.
     */
    public void showReading(Integer grams) {
        activity.rawReading = grams.intValue();
        // Calling setUnit with the current unit redraws the new reading in that unit.
        activity.setUnit(activity.indexUnit);
    }

    public void linkClosed() {
        // Only when no newer connection has replaced this link.
        if (activity.scaleDevice == link) {
            activity.disconnect();
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return readScale();
    }

    @Override
    public void onProgressUpdate(Object... values) {
        showReading((Integer) values[0]);
    }

    @Override
    public void onPostExecute(Object result) {
        // This runs on the main thread once the read loop ends for any reason.
        linkClosed();
    }
}
