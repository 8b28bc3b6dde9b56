/*
 * Supplies the wheel widget with one letter per position, so the wheel shows A through Z.
 */
package com.telribex.nft;

import android.content.Context;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * The alphabet wheel's 26 letters, A to Z.
 */
class AlphabetAdapter extends AbstractWheelTextAdapter {

    AlphabetAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemsCount() {
        return 26;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // Offsets from 'A': index 0 gives A and index 25 gives Z.
        return String.valueOf((char) ('A' + index));
    }
}
