package com.telribex.nft;

import android.os.Handler;

/**
 * MainActivity's message handler; no messages are sent to it.
 */
class ScaleMessageHandler extends Handler {
    /**
     * handleMessage is not overridden, so any message sent here is dropped.
     */
    final MainActivity activity;

    ScaleMessageHandler(MainActivity activity) {
        super();
        this.activity = activity;
    }
}
