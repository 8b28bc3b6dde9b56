package com.telribex.nft;

import android.view.animation.Animation;

/**
 * Listener of the door's last flip animation: nothing to do at its start, end or repeat.
 */
class FlipAnimationListener implements Animation.AnimationListener {
    final DoorActivity activity;

    FlipAnimationListener(DoorActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * All callbacks are empty: the last flip only plays, with no step before or after it.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
