/*
 * Collects a description of a new category, or of a new item in a given food category, and emails
 * it to a fixed support address through EmailSender. onCreate picks a layout by screen size, reads
 * the "CategoryOrItem" and "FoodCategory" intent extras and sets the prompt text from them.
 * btSubmitEmail checks for a network, shows a progress dialog, then builds the subject and body
 * from the two text fields and sends. btCancelEmail just closes the screen.
 */
package com.telribex.nft;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class NewCategoryOrItemActivity extends Activity {
	private EditText emailEditText;
	private EditText descEditText;
	private TextView descriptionTV;
	/**
	 * Read only when building an item subject; onCreate overwrites it whenever extras are present.
	 */
	private String foodCat = "";
	private String categoryOrItem;
	private ProgressDialog progressDialog;
	private Context context = this;
	
	/**
	 * Returns true if any network whose type name is WIFI or MOBILE (case-insensitive) reports
	 * connected; all other network types are ignored.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager connectivityManager = 
				(ConnectivityManager) getSystemService(NewCategoryOrItemActivity.CONNECTIVITY_SERVICE);
			NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
			boolean wifiIsConnected = false;
			boolean mobileIsConnected = false;
			for (NetworkInfo networkInfo : allNetworkInfo) {
				if (networkInfo.getTypeName().equalsIgnoreCase("WIFI"))
					if (networkInfo.isConnected())
						wifiIsConnected = true;
				if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE"))
					if (networkInfo.isConnected())
						mobileIsConnected = true;
			}
			if (wifiIsConnected || mobileIsConnected)
				return true;
			else
				return false;
	}
	
	public void dismissDialogAfter(long delay, final Dialog dialog) {
		// Delay to dismiss the dialog
		final Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
				handler.removeCallbacks(this);
			}
		};
		handler.postDelayed(runnable, delay);
	}

	public void btCancelEmail(View view) {
		finish();
	}

	public void btSubmitEmail(View view) {
		if (!isNetworkConnected()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			// Setting Dialog Title
			alert.setTitle(getString(R.string.notice));
			// Setting Dialog Message
			alert.setMessage(getString(R.string.need_internet_connection));
			// Setting Positive "OK" Button
			alert.setPositiveButton(getString(R.string.okay), null);
			// Showing Alert Message
			alert.show();
		} else {
			progressDialog = ProgressDialog.show(context, "",
					getString(R.string.sending_an_email), true);
			// Caps the dialog at 10000 ms, since the failure paths below never dismiss it
			// themselves.
			dismissDialogAfter(10000, progressDialog);
			
			EmailSender sender = new EmailSender("support@mailer.example",
					"PASSWORD_PLACEHOLDER");
			String[] toArr = { "support@mailer.example" };
	
			String emailSubject;
			if (categoryOrItem.equalsIgnoreCase("category"))
				emailSubject = "New Category From " + emailEditText.getText().toString();
			else 
				emailSubject = "New "+ foodCat +" Item From " + emailEditText.getText().toString();
			
			sender.setTo(toArr);
			sender.setFrom("support@mailer.example");
			sender.setSubject("[Telribex] " + emailSubject);
			sender.setBody("Sender:\r\n" + emailEditText.getText().toString() + "\r\n\r\n" + "Description:\r\n"
					+ descEditText.getText().toString() + "\r\n");
			try {
				// send() runs on the calling thread, so the toast and dismissal happen only after
				// it returns; only success closes the screen, and on failure the form stays filled
				// for another try.
				if (sender.send()) {
					Toast.makeText(this, getString(R.string.email_sent_successfully),
							Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
					finish();
				} else {
					Toast.makeText(this, getString(R.string.email_is_not_sent_successfully),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception ex) {
				Toast.makeText(this, getString(R.string.email_is_not_sent_successfully),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Masking keeps only the size bits of screenLayout.
		int screenSize = getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK;
		// SMALL and NORMAL share the phone layout; LARGE, XLARGE and undefined sizes fall to the
		// tablet layout.
		switch(screenSize) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			setContentView(R.layout.new_category_item);
			break;
		
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			setContentView(R.layout.new_category_item);
			break;
			
		default:
			setContentView(R.layout.new_category_item_tablet);
		}
		// The intent must carry "CategoryOrItem", because categoryOrItem is compared below and
		// again on submit.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			categoryOrItem = extras.getString("CategoryOrItem");
			foodCat = extras.getString("FoodCategory");
		}
		
		emailEditText = (EditText) findViewById(R.id.et_email);
		descEditText = (EditText) findViewById(R.id.et_description);
		descriptionTV = (TextView) findViewById(R.id.tv_description);
		
		if (categoryOrItem.equalsIgnoreCase("category"))
			descriptionTV.setText(getString(R.string.category_description));
		else
			descriptionTV.setText(getString(R.string.item_description));
	}

}
