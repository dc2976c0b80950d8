/*
 * Handler for RechargeActivity results. While the activity is finishing, messages are dropped
 * without touching the progress dialog. Otherwise the dialog is closed and the code picks an
 * action: toast a failure, hand decoded order info to MobilePayer, open the withdrawal progress
 * screen, route to card binding or show bank info, or ask for withdrawal confirmation.
 */
package com.telnolix.openaccount;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.jalrovex.core.AppUtils;
import com.jalrovex.core.MobilePayer;
import com.jalrovex.data.BankInfo;
import com.jalrovex.data.TradeRecord;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

final class RechargeHandler extends Handler {
  final RechargeActivity activity;
  
  RechargeHandler(RechargeActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    if (activity.isFinishing()) {
      return;
    }
    activity.progressDialog.dismiss();
    switch (msg.what) {
      case 1048576:
        AppUtils.showToast(activity, "操作失败：" + msg.obj);
        break;
      case 1048581:
        String orderInfo = (String) msg.obj;
        // Null or empty order info stops here with a toast, and no payment call is made.
        if (TextUtils.isEmpty(orderInfo)) {
          activity.showToast("操作失败：服务器返回的订单信息为空");
          break;
        }
        try {
          orderInfo = URLDecoder.decode(orderInfo, "utf-8");
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
        MobilePayer payer = new MobilePayer();
        payer.pay(orderInfo, activity.payResultHandler, activity);
        break;
      case 1048593:
        TradeRecord record = (TradeRecord) msg.obj;
        Intent intent = TikuanJingduActivity.createIntent(activity, record, true);
        activity.startActivity(intent);
        activity.sendBroadcast(new Intent("com.jinding.PROPERTY_REFRESH_BCAST"));
        activity.finish();
        break;
      case 1048591:
      case 1048588:
        // No bank info (or no agreement, 1048591) means no card. The binding screen opens with
        // activity.realName, and this screen closes.
        if (msg.obj == null || msg.what == 1048591) {
          // 空卡,进入绑卡界面
          intent = new Intent();
          intent.setClass(activity, BindingCardActivity.class);
          intent.putExtra("BindingCardActivity_REALNAME", activity.realName);
          activity.startActivity(intent);
          activity.finish();
        } else {
          activity.mainView.setVisibility(View.VISIBLE);
          activity.bankInfo = (BankInfo) msg.obj;
          activity.showBankInfo();
        }
        break;
      case 1048600:
        // The array is read as three entries in order; fewer than three would throw
        // ArrayIndexOutOfBoundsException before confirmWithdraw runs.
        String[] info = (String[]) msg.obj;
        activity.confirmWithdraw(info[0], info[1], info[2]);
        break;
      default:
        break;
    }
  }
}
