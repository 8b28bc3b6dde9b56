/*
 * Lets the user enter an email address and send it. onCreate pre-fills the field from the
 * NFT_EMAIL preference. btSubmitEmail checks connectivity, saves the address, shows a progress
 * dialog and starts an EmailSendTask built with this activity. The dialog is closed by a
 * DismissDialogTask posted for 10 seconds later, or by onPause.
 */
package com.telribex.nft;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

public class EmailActivity extends Activity {
	EditText emailField;
	SharedPreferences preferences;
	private ProgressDialog progressDialog;

	private Context context = EmailActivity.this;
	
	/**
	 * True when any network whose type name is WIFI or MOBILE, ignoring case, is connected; other
	 * types, such as ethernet, do not count.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] allNetInfo = cm.getAllNetworkInfo();
		boolean wifiAvailable=false, mobileAvailable=false;
		 for(NetworkInfo ni : allNetInfo){
		       if(ni.getTypeName().equalsIgnoreCase("WIFI"))
		         if(ni.isConnected()){ wifiAvailable=true;
		         }
		       if(ni.getTypeName().equalsIgnoreCase("MOBILE"))
		         if(ni.isConnected()){ mobileAvailable=true;
		         }
		 }
		 
		 if(wifiAvailable==true || mobileAvailable==true)
		 {
			 return true;
		 } else {
			 return false;
		 }
	}

	/**
	 * The new Handler binds to the calling thread's looper, so this must be called from a thread
	 * that has one, such as the UI thread in btSubmitEmail.
	 */
	public void dismissDialogAfter(long time, Dialog dialog) {
	    new Handler().postDelayed(new DismissDialogTask(this, dialog), time);
	}
	
	/**
	 * The View parameter gives the signature Android needs for click handlers named in a layout's
	 * onClick attribute.
	 */
	public void btCancelEmail(View view) {
		finish();
	}

	public void btSubmitEmail(View view) {
		if(!isNetworkAvailable()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(getString(R.string.notice));
			builder.setMessage(getString(R.string.need_internet_connection));
			builder.setPositiveButton(getString(R.string.okay), null);
			builder.show();			
		} else {
			// The address is saved before sending, so it is kept and pre-filled next time even if
			// sending fails.
			preferences.edit().putString("NFT_EMAIL", emailField.getText().toString()).commit();
	
			this.progressDialog = ProgressDialog.show(context, "", getString(R.string.sending_an_email), true);
			
			dismissDialogAfter(10000L, progressDialog);			
			
			new EmailSendTask(this).execute("email");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    final int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	    if(screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL || screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL)
	    	setContentView(R.layout.email);
	    else
	    	setContentView(R.layout.email_tablet);
		emailField = (EditText)findViewById(R.id.et_email);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String email = preferences.getString("NFT_EMAIL", "");
		emailField.setText(email);
	}

	@Override
	protected void onPause() {
		// progressDialog stays null until the first submit.
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onPause();
	}
}
