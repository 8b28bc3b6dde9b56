package com.telribex.nft;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * Scrolls the list to the first row of the letter the wheel turns to.
 */
class WheelChangedListener3 implements OnWheelChangedListener {
    final ItemSelectActivity3 activity;

    WheelChangedListener3(ItemSelectActivity3 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // newValue is the wheel's item index, taken as the letter index.
        activity.scrollToLetter(newValue);
    }
}
