/*
 * Finishes the binding-card activity whenever its dialog is dismissed, whether by a button, the
 * back key or a call to dismiss.
 */
package com.telnolix.openaccount;

import android.content.DialogInterface;

final class BindingCardDismissListener implements DialogInterface.OnDismissListener {

	private final BindingCardActivity activity;

	BindingCardDismissListener(BindingCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.finish();
	}

}
