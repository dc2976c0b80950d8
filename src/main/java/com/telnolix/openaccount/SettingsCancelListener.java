/*
 * Dialog button listener that dismisses the settings dialog for any button index, with nothing
 * else done on the click.
 */
package com.telnolix.openaccount;

import android.content.DialogInterface;

final class SettingsCancelListener implements
		android.content.DialogInterface.OnClickListener {

	private final SettingsActivity activity;

	SettingsCancelListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
