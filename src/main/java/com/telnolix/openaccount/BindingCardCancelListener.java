/*
 * Dialog button listener that dismisses the dialog it was clicked in, for any button index;
 * anything else happens only through that dialog's dismiss listener, if one is set.
 */
package com.telnolix.openaccount;

import android.content.DialogInterface;

final class BindingCardCancelListener implements
		android.content.DialogInterface.OnClickListener {

	private final BindingCardActivity activity;

	BindingCardCancelListener(BindingCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dismissing here is enough to close the dialog whether it came from a positive or a
		// negative button.
		dialog.dismiss();
	}

}
