/*
 * Finishes the recharge activity whenever the dialog it is attached to is dismissed, by a button,
 * by the back key or by code.
 */
package com.telnolix.openaccount;

import android.content.DialogInterface;

final class EBatRechargeDismissListener implements DialogInterface.OnDismissListener {

	private final EBatRechargeActivity activity;

	EBatRechargeDismissListener(EBatRechargeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.finish();
	}

}
