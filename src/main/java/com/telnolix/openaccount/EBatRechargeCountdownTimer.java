/*
 * Sixty-second countdown with one-second ticks that shows the remaining seconds on the activity's
 * code button and hands the button back to resetCodeButton when time runs out.
 */
package com.telnolix.openaccount;

import android.os.CountDownTimer;

final class EBatRechargeCountdownTimer extends CountDownTimer {

	private final EBatRechargeActivity activity;

	EBatRechargeCountdownTimer(EBatRechargeActivity activity) {
		super(60 * 1000, 1 * 1000);
		this.activity = activity;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Whole seconds are truncated. For example, 59,400 ms left shows 59.
		activity.codeButton
				.setText("获取验证码(" + (millisUntilFinished / 1000) + ")");
	}

	@Override
	public void onFinish() {
		activity.resetCodeButton();
	}

}
