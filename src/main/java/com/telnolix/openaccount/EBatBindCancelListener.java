/*
 * Dialog button listener that dismisses the bind-card dialog for any button index; a dismiss
 * listener on that dialog, if set, decides what follows.
 */
package com.telnolix.openaccount;

import android.content.DialogInterface;

final class EBatBindCancelListener implements
		android.content.DialogInterface.OnClickListener {

	private final EBatBindActivity activity;

	EBatBindCancelListener(EBatBindActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
