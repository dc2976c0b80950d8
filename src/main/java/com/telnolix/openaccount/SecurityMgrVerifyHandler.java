/*
 * Handles the security verification result. A failure dismisses progress and shows the server text
 * or a friendly default. A success dismisses progress, broadcasts user-info and property
 * refreshes, runs modifyPwdSuccess and closes the activity.
 */
package com.telnolix.openaccount;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

final class SecurityMgrVerifyHandler extends Handler {

	private final SecurityMgrActivity activity;

	SecurityMgrVerifyHandler(SecurityMgrActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// 请求失败
		case 1048576: {
			activity.dismissProgress();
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
			activity.dismissProgress();
			// Both refresh broadcasts go out, and modifyPwdSuccess runs, before the activity
			// finishes.
			activity.sendBroadcast(new Intent(
					"com.jinding.USERINFO_REFRESH_BCAST"));
			activity.sendBroadcast(new Intent(
					"com.jinding.PROPERTY_REFRESH_BCAST"));
			activity.modifyPwdSuccess();
			activity.finish();
		}
			break;
		}
	}

}
