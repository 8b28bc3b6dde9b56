package com.telribex.nft;

import android.view.animation.Animation;

/**
 * Listener of the door's fade-in: nothing to do at its start, end or repeat.
 */
class FadeAnimationListener implements Animation.AnimationListener {
    final DoorActivity activity;

    FadeAnimationListener(DoorActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * All callbacks are empty: the fade-in only plays, with no step before or after it.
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
