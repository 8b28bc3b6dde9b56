package com.telribex.nft;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

/**
 * When the wheel stops, scrolls the list to the first row of the letter it shows.
 */
class WheelScrollListener2 implements OnWheelScrollListener {
    final ItemSelectActivity2 activity;
    final WheelView wheel;

    WheelScrollListener2(ItemSelectActivity2 activity, WheelView wheel) {
        super();
        this.activity = activity;
        this.wheel = wheel;
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {

    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        // The wheel given to the constructor is read, not the argument.
        activity.scrollToLetter(this.wheel.getCurrentItem());
    }
}
