/*
 * Dialog button listener that dismisses the clicked dialog whatever the button index. Any further
 * step, such as closing the screen, depends on a dismiss listener set on the same dialog.
 */
package com.telnolix.openaccount;

import android.content.DialogInterface;

final class BindingCardCloseListener implements
		android.content.DialogInterface.OnClickListener {

	private final BindingCardActivity activity;

	BindingCardCloseListener(BindingCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
