/*
 * Shows a live camera preview sized for phone or tablet screens and wires the capture button to a
 * ShutterClickListener, with photos handed to a PhotoSaveCallback. onCreate opens the camera,
 * places a CameraPreview in the camera_preview frame and starts it; refreshPreview restarts it on
 * the same camera, and onDestroy releases the camera. createMediaFile picks a timestamped file
 * under the public Pictures directory for a saved photo or video.
 */
package com.telribex.nft;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TakePhotoActivity extends Activity {
	private CameraPreview cameraPreview = null;
	private String sourceExtra = null;
	public static int cameraIndex = 0;
	/**
	 * Camera.open opens the default camera; any exception it throws is swallowed, so the caller
	 * gets null when the camera cannot be opened.
	 */
	public static Camera openCamera() {
		Camera c = null;
		try {
			c = Camera.open();
		}
		catch (Exception e) {
		}
		return c;
	}
    Camera camera;
    Intent launchIntent;
    Intent resultIntent;
    boolean takingPhoto;
	/**
	 * Built when the activity object is created, so the callback holds this activity from the
	 * start.
	 */
	Camera.PictureCallback pictureCallback = new PhotoSaveCallback(this);
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Masking keeps only the size bits of screenLayout: small and normal screens get the phone
		// layout, while large, extra-large and any other value, including undefined, get the
		// tablet layout.
		int screenSize = getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK;
		switch (screenSize) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
		case Configuration.SCREENLAYOUT_SIZE_NORMAL: 
	        this.setContentView(R.layout.take_photo);
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			this.setContentView(R.layout.take_photo_tablet);
			break;
		default:
			this.setContentView(R.layout.take_photo_tablet);
			break;
			
		}
    	// Starts false for each new activity instance.
    	takingPhoto = false;
    	Log.e("barcode","into TakePhotoActivity");
        this.setTitle("1. Take Food Item Photo");
        resultIntent = new Intent();
    	camera = openCamera();
        launchIntent = getIntent();
        // getExtras returns null when the launch intent has no extras, and the call on it then
        // throws, so the launching code must put foodPhotoNumberKey in the intent.
        sourceExtra = launchIntent.getExtras().getString(AppConstants.foodPhotoNumberKey);
		// The preview gets the camera as opened, which may be null.
		this.cameraPreview = new CameraPreview(this, camera);
		FrameLayout cameraLayout = (FrameLayout)this.findViewById(R.id.camera_preview);
        cameraLayout.addView(cameraPreview);
        // The preview is started only after it has been added to the layout.
        cameraPreview.restartPreview(this, camera);
        OnClickListener onClickListener = new ShutterClickListener(this);
        Button button = (Button)this.findViewById(R.id.button_capture);
        button.setOnClickListener(onClickListener);
    }
	
	/**
	 * Switches the title to the second step, replacing the first-step title set in onCreate.
	 */
	final void showTakePhotoTitle() {
        this.setTitle("2. Take Nutrition Facts Table photo");
	}
	

	/**
	 * Builds a File under the public Pictures directory in a TelribexToSend folder, creating the
	 * folder if needed, but does not create the file itself. It returns null when the folder
	 * cannot be made or mediaType is neither 1 nor 2. Names are IMG_ or VID_, then the pattern
	 * yyyyMMdd_HHmmss, then .jpg or .mp4, so two files of one type made in the same second get the
	 * same name.
	 */
	static File createMediaFile(int mediaType) {
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES),  "TelribexToSend");
		if (! mediaStorageDir.exists()){
			if (! mediaStorageDir.mkdirs()){
				return null;
			}
		}
		File result = null;
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()); 
		// media type 1 is an image, 2 is a video
		if (mediaType == 1)
			   result = new File(mediaStorageDir.getPath() + File.separator
			   + "IMG_"+ timeStamp + ".jpg"); 
		else if (mediaType == 2)
			    result = new File(mediaStorageDir.getPath() + File.separator 
			    + "VID_"+ timeStamp + ".mp4"); 
		return result;
	}
	
	/**
	 * Restarts the preview on the camera opened in onCreate.
	 */
	final void refreshPreview() {
		cameraPreview.restartPreview(this, camera);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The camera is given back, so that the next photos can open it again.
		if (camera != null)
			camera.release();
	}
	
	
}
