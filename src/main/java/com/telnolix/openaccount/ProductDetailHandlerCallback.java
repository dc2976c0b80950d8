/*
 * Handler callback for ProductDetailActivity. It drops messages once the activity is stopped;
 * otherwise it closes any visible progress dialog and acts on the code. It binds a single loaded
 * product, shows errors, updates the balance, or finishes a subscription by opening the investment
 * detail. It also routes by pay type or syncs the countdown with a server time offset. Some
 * failures are turned into new messages sent to activity.handler.
 */
package com.telnolix.openaccount;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.core.FeatureFlags;
import com.jalrovex.data.KeyValueData;
import com.jalrovex.data.ProductsData;

import java.util.ArrayList;

final class ProductDetailHandlerCallback implements Handler.Callback {
  final ProductDetailActivity activity;
  
  ProductDetailHandlerCallback(ProductDetailActivity activity) {
    this.activity = activity;
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public boolean handleMessage(Message msg) {
    if (activity.isStopped()) {
      // Returning true marks the message handled, so the Handler's own handleMessage is skipped.
      return true;
    }
    if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
      activity.progressDialog.dismiss();
    }
    switch (msg.what) {
      case 1048585:
        ArrayList<ProductsData> products = (ArrayList<ProductsData>) msg.obj;
        // Anything other than exactly one product, including null or an empty list, is resent as a
        // 1048576 with fixed text instead of being bound.
        if (products == null || products.size() != 1) {
          Message message = Message.obtain();
          message.what = 1048576;
          message.obj = "读取到空数据！";
          activity.handler.sendMessage(message);
        } else {
          activity.product = products.get(0);
          activity.bindProduct(activity.product);
        }
        break;
      case 1048597:
      case 1048598:
        activity.showToast("余额不足");
        activity.loadRechargeType();
        break;
      case 1048576:
        int errCode = msg.arg1;
        // An arg1 of -1008 or -1010 is resent as 1048597 or 1048598. Both show the low-balance
        // toast and load recharge types, and the generic toast below is skipped.
        if (errCode == -1008) {
          activity.handler.sendEmptyMessage(1048597);
          return true;
        } else if (errCode == -1010) {
          activity.handler.sendEmptyMessage(1048598);
          return true;
        }
        if (msg.obj != null) {
          if (TextUtils.isEmpty(msg.obj.toString())) {
            activity.showToast(activity.getString(R.string.friendly_error_toast));
          } else {
            activity.showToast(msg.obj.toString());
          }
        }
        break;
      case 1048595:
        activity.refreshBalance((String) msg.obj);
        break;
      case 1048592:
        activity.sendBroadcast(new Intent("com.jinding.PROPERTY_REFRESH_BCAST"));
        activity.showToast("方案认购成功");
        if (activity.fromLiquan) {
          FeatureFlags.debugMode = true;
        }
        String shortId = (String) msg.obj;
        Intent i = InvestDetailActivity.createIntentFromName(activity, shortId);
        activity.startActivity(i);
        activity.finish();
        break;
      case 1048599:
        activity.navigateByPayType((KeyValueData) msg.obj);
        break;
      case 1048596:
        // The delta arrives as text. Non-numeric text throws NumberFormatException before
        // updateCountDown runs.
        activity.serverTimeDelta = Long.parseLong(msg.obj.toString());
        activity.updateCountDown();
        break;
      default:
        break;
    }
    // Returning false lets the Handler's own handleMessage also see every message handled above.
    return false;
  }
}
