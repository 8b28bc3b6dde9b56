/*
 * Finishes the DialogOwner's activity when any button of the dialog is clicked, whichever button
 * it is.
 */
package com.telribex.nft;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {

	final DialogOwner owner;
	
	FinishOnClickListener(DialogOwner owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.activity.finish();
	}

}
