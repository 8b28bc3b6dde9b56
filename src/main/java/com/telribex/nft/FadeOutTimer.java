package com.telribex.nft;

import android.os.CountDownTimer;
import android.view.View;

/**
 * Fades the tare label from full to no opacity over the time given, then hides it.
 */
class FadeOutTimer extends CountDownTimer {
    final MainActivity activity;
    private final long millisInFuture;

    FadeOutTimer(MainActivity activity, long millisInFuture, long interval) {
        super(millisInFuture, interval);
        this.activity = activity;
        this.millisInFuture = millisInFuture;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Alpha falls linearly with the time left; for example 600 of 2000 ms left gives 0.3.
        activity.tareText.setAlpha((float) millisUntilFinished / millisInFuture);
    }

    @Override
    public void onFinish() {
        // Set to 0 here because the last tick may come before the alpha reaches zero.
        activity.tareText.setAlpha(0f);
        activity.tareText.setVisibility(View.INVISIBLE);
    }
}
