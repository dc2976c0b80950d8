/*
 * Dialog button listener that only dismisses the dialog it was clicked in, for any button;
 * follow-up behaviour belongs to the dialog's dismiss listener.
 */
package com.telnolix.openaccount;

import android.content.DialogInterface;

final class EBatRechargeCancelListener implements
		android.content.DialogInterface.OnClickListener {

	private final EBatRechargeActivity activity;

	EBatRechargeCancelListener(EBatRechargeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
