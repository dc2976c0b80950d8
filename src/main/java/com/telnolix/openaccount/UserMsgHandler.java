/*
 * Dismisses the progress dialog for every message, then either toasts the failure text, or after a
 * successful change toasts and broadcasts a user-info refresh.
 */
package com.telnolix.openaccount;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class UserMsgHandler extends Handler {

	private final UserMsgActivity activity;

	UserMsgHandler(UserMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// progressDialog must already exist before any message arrives, because it is dismissed
		// unconditionally here.
		activity.progressDialog.dismiss();
		switch (msg.what) {
		// 请求失败
		case 1048576:
			activity.showToast((String) msg.obj);
			break;
		// 修改成功
		case 1048581:
			activity.showToast("修改成功");
			activity.sendBroadcast(new Intent(
					"com.jinding.USERINFO_REFRESH_BCAST"));
			break;

		default:
			break;
		}
	}

}
