/*
 * Shows a full-screen, portrait door screen. onCreate applies the saved locale, loads the door
 * flip and fade-in animations with their listeners, and schedules a DoorFlipTimerTask built with
 * this activity every 200 ms on a Timer. onFlipStep counts steps and starts MainActivity when the
 * count reaches 12. The handler, door image and fade animation are package-visible for helper
 * classes, and onDestroy cancels the timer.
 */
package com.telribex.nft;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.util.Locale;
import java.util.Timer;

public class DoorActivity extends Activity {
	/**
	 * The eleven numbered animations and lastFlipAnimation are separate instances of the same flip
	 * resource; only lastFlipAnimation gets a listener.
	 */
	private Animation flipAnimation1, flipAnimation2, flipAnimation3, flipAnimation4, flipAnimation5, flipAnimation6, flipAnimation7, flipAnimation8, flipAnimation9, flipAnimation10, flipAnimation11, lastFlipAnimation;
	Animation fadeInAnimation;
	ImageView doorImage;

	private Timer flipTimer;
	private int flipStep;

	private SharedPreferences preferences;
	private Locale locale;
	
	private Context context = DoorActivity.this;

	final Handler handler = new DoorHandler(this);
	
	/**
	 * The check comes before the increment, so MainActivity starts on the thirteenth call, when
	 * flipStep is 12. Later calls only keep counting and start nothing more.
	 */
	public void onFlipStep() {		
		switch(flipStep) {			
		case 12:
			startActivity(new Intent(context, MainActivity.class));
			break;
		default:
			break;
		}
		flipStep++;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any setContentView call.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
	    final int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	    if(screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL || screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL)
	    	setContentView(R.layout.door2);
	    else
	    	setContentView(R.layout.door2_tablet);
		
		setContentView(R.layout.door2);
		 
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		 
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The saved locale code, with "en" as the default, is applied before any view text is
		// loaded, so the resources resolve in that language. A code with a region ("zh_TW") is
		// read as a language tag, which gives the Locale its region too.
		locale = Locale.forLanguageTag(preferences.getString("com.telribex.nft_locale", "en").replace('_', '-'));
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		
		flipAnimation1 = AnimationUtils.loadAnimation(this, R.anim.flip_door);
		flipAnimation2 = AnimationUtils.loadAnimation(this, R.anim.flip_door);
		flipAnimation3 = AnimationUtils.loadAnimation(this, R.anim.flip_door);
		flipAnimation4 = AnimationUtils.loadAnimation(this, R.anim.flip_door);
		flipAnimation5 = AnimationUtils.loadAnimation(this, R.anim.flip_door);
		flipAnimation6 = AnimationUtils.loadAnimation(this, R.anim.flip_door);
		flipAnimation7 = AnimationUtils.loadAnimation(this, R.anim.flip_door);
		flipAnimation8 = AnimationUtils.loadAnimation(this, R.anim.flip_door);
		flipAnimation9 = AnimationUtils.loadAnimation(this, R.anim.flip_door);
		flipAnimation10 = AnimationUtils.loadAnimation(this, R.anim.flip_door);
		flipAnimation11 = AnimationUtils.loadAnimation(this, R.anim.flip_door);

		lastFlipAnimation = AnimationUtils.loadAnimation(this, R.anim.flip_door);
		fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);

		doorImage = (ImageView) findViewById(R.id.doorimage);

		lastFlipAnimation.setAnimationListener(new FlipAnimationListener(this));
		fadeInAnimation.setAnimationListener(new FadeAnimationListener(this));
		// java.util.Timer runs its task on its own background thread, not the UI thread. schedule
		// with delay 0 and period 200 runs the task at once, then with a fixed delay of about 200
		// ms between runs.
		flipTimer = new Timer();
		// Reset before scheduling because the first run has no delay.
		flipStep = 0;
		flipTimer.schedule(new DoorFlipTimerTask(this), 0, 200);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without cancelling, the timer thread would keep running its task after the activity is
		// gone.
		flipTimer.cancel();
	}
}
