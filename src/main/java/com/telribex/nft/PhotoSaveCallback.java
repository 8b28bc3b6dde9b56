/*
 * Saves each captured camera frame to a new media file for TakePhotoActivity and builds its result
 * in two steps. The first picture is stored under foodPhoto1Key, flips takingPhoto and restarts
 * the preview for a second shot; the second is stored under foodPhoto2Key, and the activity
 * returns RESULT_OK and finishes.
 */
package com.telribex.nft;

import android.app.Activity;
import android.hardware.Camera;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class PhotoSaveCallback implements Camera.PictureCallback {
    final TakePhotoActivity activity;

    PhotoSaveCallback(TakePhotoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        File pictureFile = TakePhotoActivity.createMediaFile(1);
        if (pictureFile == null) {
            Log.e("barcode", "Error creating media file, check storage permissions: ");
            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            // The inner finally closes the stream even when write fails, before the outer catches
            // log the error.
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
            Log.e("barcode", "successfully make file");
            // takingPhoto false means no photo is saved yet, so this picture is the first of the
            // two.
            if (!activity.takingPhoto) {
                Log.e("barcode", "first file");
                activity.resultIntent.putExtra(AppConstants.foodPhoto1Key,
                        Uri.fromFile(pictureFile));
                activity.takingPhoto = true;
                activity.showTakePhotoTitle();
                activity.refreshPreview();
            } else {
                Log.e("barcode", "second file");
                activity.resultIntent.putExtra(AppConstants.foodPhoto2Key,
                        Uri.fromFile(pictureFile));
                activity.setResult(Activity.RESULT_OK, activity.resultIntent);
                activity.finish();
            }
        } catch (FileNotFoundException e) {
            Log.e("barcode", "File not found: " + e.getMessage());
            // On a write failure the result is set to cancelled but the activity stays open.
            activity.setResult(Activity.RESULT_CANCELED, activity.resultIntent);
        } catch (IOException e) {
            Log.e("barcode", "Error accessing file: " + e.getMessage());
            activity.setResult(Activity.RESULT_CANCELED, activity.resultIntent);
        }
    }
}
