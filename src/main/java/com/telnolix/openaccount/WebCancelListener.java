/*
 * Dialog button listener that dismisses the web screen's dialog for any button index.
 */
package com.telnolix.openaccount;

import android.content.DialogInterface;

final class WebCancelListener implements
		android.content.DialogInterface.OnClickListener {

	private final WebActivity activity;

	WebCancelListener(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
