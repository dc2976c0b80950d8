/*
 * Main-thread handler that turns request results for the card-binding screen into UI actions. A
 * failure message becomes a toast, and a returned order string is handed to a new MobilePayer
 * together with the activity's bindingManager and the activity itself.
 */
package com.telnolix.openaccount;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.core.MobilePayer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

final class BindingCardHandler extends Handler {

	private final BindingCardActivity activity;

	BindingCardHandler(BindingCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Drops every message once the activity reports it is stopped, so no toast or payment
		// starts on a screen that is no longer visible.
		if (activity.isStopped())
			return;
		switch (msg.what) {
		// 请求失败
		case 1048576: {
			activity.showToast("操作失败：" + msg.obj);
		}
			break;
		// 返回订单信息
		case 1048581: {
			String orderInfo = (String) msg.obj;
			if (TextUtils.isEmpty(orderInfo)) {
				activity.showToast("操作失败：服务器返回的订单信息为空");
			} else {
				try {
					// The order arrives URL-encoded; if UTF-8 decoding is unsupported, the
					// still-encoded string is passed to pay unchanged.
					orderInfo = URLDecoder.decode(orderInfo, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				final MobilePayer payer = new MobilePayer();
				payer.pay(orderInfo, activity.bindingManager, activity);
			}
		}
			break;
		}
	}

}
