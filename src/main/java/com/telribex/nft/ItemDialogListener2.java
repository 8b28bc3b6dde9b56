package com.telribex.nft;

import android.content.DialogInterface;

/**
 * Without a network the list cannot load, so OK closes the screen.
 */
class ItemDialogListener2 implements DialogInterface.OnClickListener {
    final ItemSelectActivity2 activity;

    ItemDialogListener2(ItemSelectActivity2 activity) {
        super();
        this.activity = activity;
    }

    /**
     * Any button closes the screen, because the button that was pressed (which) is never checked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
