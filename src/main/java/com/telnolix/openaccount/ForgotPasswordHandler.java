/*
 * Turns password-recovery request results into UI. A failure hides progress and shows the server
 * text, or a friendly default when that text is empty. A success calls onRequestSuccess and then
 * hides progress.
 */
package com.telnolix.openaccount;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

final class ForgotPasswordHandler extends Handler {

	private final ForgotPasswordActivity activity;

	ForgotPasswordHandler(ForgotPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// 请求失败
		case 1048576: {
			activity.hideProgress();
			// A null object shows no toast at all.
			if (msg.obj != null) {
				if (TextUtils.isEmpty(msg.obj.toString()))
					activity.showToast(activity
							.getString(R.string.friendly_error_toast));
				else
					activity.showToast(msg.obj.toString());
			}
		}
			break;
		// 请求成功
		case 1048583: {
			activity.onRequestSuccess();
			activity.hideProgress();
		}
			break;
		}
	}

}
