/*
 * Asks the activity's camera for a picture when the shutter view is tapped, passing the activity's
 * pictureCallback to receive the JPEG data.
 */
package com.telribex.nft;

import android.util.Log;
import android.view.View;

class ShutterClickListener implements android.view.View.OnClickListener {
    final TakePhotoActivity activity;

    ShutterClickListener(TakePhotoActivity activity) {
        super();
        this.activity = activity;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        // Exceptions are only logged; the screen stays as it was.
        try {
            activity.camera.takePicture(null, null, activity.pictureCallback);
            Log.e("barcode", "take photo");
        } catch (Exception e) {
            Log.e("barcode", "Error accessing file: " + e.getMessage());
        }
    }
}
