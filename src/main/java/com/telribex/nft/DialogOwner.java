package com.telribex.nft;

/**
 * Gives FinishOnClickListener the activity to finish.
 */
class DialogOwner {
    /**
     * Held so the listener can finish this activity.
     */
    final FoodDbActivity activity;

    DialogOwner(FoodDbActivity activity) {
        super();
        this.activity = activity;
    }
}
