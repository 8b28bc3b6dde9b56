package com.telribex.nft;

import android.os.Handler;
import android.os.Message;

/**
 * On each tick advances the door screen one step; on the first tick starts the door's fade-in.
 */
class DoorHandler extends Handler {
    final DoorActivity activity;
    private boolean fadeStarted = false;

    DoorHandler(DoorActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.onFlipStep();
        // The flag starts the fade only once, on the first tick, while the door steps on every
        // tick.
        if (!fadeStarted) {
            fadeStarted = true;
            activity.doorImage.startAnimation(activity.fadeInAnimation);
        }
    }
}
