/*
 * Dismisses the dialog and, when built with finishOnClose set to true, also finishes the web
 * activity; with false, the activity stays open.
 */
package com.telnolix.openaccount;

import android.content.DialogInterface;

final class WebConfirmListener implements
		android.content.DialogInterface.OnClickListener {

	private final WebActivity activity;
	private final boolean finishOnClose;

	WebConfirmListener(WebActivity activity, boolean finishOnClose) {
		this.activity = activity;
		this.finishOnClose = finishOnClose;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (finishOnClose) {
			activity.finish();
		}
	}

}
