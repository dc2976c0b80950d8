/*
 * Main-thread handler for the recharge screen. Each message first closes any progress dialog, then
 * acts on its code: a failure shows a toast; a success shows a result dialog and sends one refresh
 * broadcast; bank-card data is shown or leads to the bind screen; a RechargeParam is stored; one
 * code resets the countdown button with a toast; and another always redirects to binding.
 */
package com.telnolix.openaccount;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jalrovex.core.AppUtils;
import com.jalrovex.data.BankInfo;
import com.jalrovex.data.RechargeParam;

final class EBatRechargeHandler extends Handler {

	private final EBatRechargeActivity activity;

	EBatRechargeHandler(EBatRechargeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Ignored once the activity is finishing, before the progress dialog is touched.
		if (activity.isFinishing())
			return;
		if (activity.progressDialog != null)
			activity.progressDialog.dismiss();
		switch (msg.what) {
		// 错误信息提示
		case 1048576: {
			AppUtils.showToast(activity, "操作失败：" + msg.obj);
		}
			break;
		// 充值成功
		case 1048581: {
			activity.showResultDialog("充值成功");
			// delayUserInfoRefresh decides which of the two refresh broadcasts goes out; only one
			// is ever sent per success.
			if (activity.delayUserInfoRefresh) {
				activity.sendBroadcast(new Intent(
						"com.jinding.USERINFO_REFRESH_BCAST_DEALY"));
			} else {
				activity.sendBroadcast(new Intent(
						"com.jinding.PROPERTY_REFRESH_BCAST"));
			}
		}
			break;
		// 返回银行卡信息，为空时转到绑卡页面
		case 1048588: {
			// A null card means no card is bound. The handler opens EBatBindActivity with the real
			// name and finishes this screen, so going back does not return here.
			if (msg.obj == null) {
				Intent intent = new Intent();
				intent.setClass(activity, EBatBindActivity.class);
				intent.putExtra("BindingCardActivity_REALNAME",
						activity.realName);
				activity.startActivity(intent);
				activity.finish();
			} else {
				activity.bankCardLayout.setVisibility(View.VISIBLE);
				// bankInfo must be set first, because showBankCard reads its number and bank name
				// from the stored object.
				activity.bankInfo = (BankInfo) msg.obj;
				activity.showBankCard(activity.bankInfo.getCardNo(), activity.bankInfo.getBankName());
			}
		}
			break;
		case 1048602: {
			activity.rechargeParam = (RechargeParam) msg.obj;
		}
			break;
		case 1048603: {
			// The countdown is cancelled before the reset, so a pending tick cannot overwrite the
			// restored button label.
			activity.countDownTimer.cancel();
			activity.resetCodeButton();
			AppUtils.showToast(activity, "操作失败：" + msg.obj);
		}
			break;
		case 1048591: {
			// Same redirect as the null-card case, but here it always happens.
			Intent intent = new Intent();
			intent.setClass(activity, EBatBindActivity.class);
			intent.putExtra("BindingCardActivity_REALNAME",
					activity.realName);
			activity.startActivity(intent);
			activity.finish();
		}
			break;
		}
	}

}
