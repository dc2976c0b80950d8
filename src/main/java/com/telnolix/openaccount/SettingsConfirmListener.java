/*
 * Confirm button of an update prompt. It dismisses the dialog first, then starts a download from
 * the URL held in the UpdateInfo captured at construction.
 */
package com.telnolix.openaccount;

import android.content.DialogInterface;

import com.jalrovex.data.UpdateInfo;

final class SettingsConfirmListener implements
		android.content.DialogInterface.OnClickListener {

	private final SettingsActivity activity;
	private final UpdateInfo info;

	SettingsConfirmListener(SettingsActivity activity, UpdateInfo info) {
		this.activity = activity;
		this.info = info;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.downloadUpdate(info.getDownloadUrl());
	}

}
