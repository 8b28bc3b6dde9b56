package com.telribex.nft;

import java.util.TimerTask;

/**
 * Passes each timer tick from the timer's thread to the door screen's handler.
 */
class DoorFlipTimerTask extends TimerTask {
    final DoorActivity activity;

    DoorFlipTimerTask(DoorActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        // Views cannot be touched from the timer's thread, so each tick goes to the handler's
        // thread.
        activity.handler.sendEmptyMessage(0);
    }
}
