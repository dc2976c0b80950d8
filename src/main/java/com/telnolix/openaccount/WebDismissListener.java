/*
 * Finishes the web activity whenever the dialog it is attached to is dismissed, however that
 * happens.
 */
package com.telnolix.openaccount;

import android.content.DialogInterface;

final class WebDismissListener implements DialogInterface.OnDismissListener {

	private final WebActivity activity;

	WebDismissListener(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.finish();
	}

}
