/*
 * Handler for RegisterConfirmActivity that skips every message once the activity is stopped. It
 * drives the resend countdown on 1002 ticks, shows errors, finishes registration on 1048586, and
 * opens password modification on 1048580 or 1048582.
 */
package com.telnolix.openaccount;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.core.AppConfig;

final class RegisterConfirmHandler extends Handler {
  final RegisterConfirmActivity activity;
  
  RegisterConfirmHandler(RegisterConfirmActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    if (activity.isStopped()) {
      return;
    }
    switch (msg.what) {
      case 1048576:
        activity.hideProgress();
        if (msg.obj != null) {
          if (TextUtils.isEmpty(msg.obj.toString())) {
            activity.showToast(activity.getString(R.string.friendly_error_toast));
          } else {
            activity.showToast(msg.obj.toString());
          }
        }
        break;
      case 1002:
        // Each tick lowers the count by one, so from 60 the button reads "59秒". At 0 or below it
        // shows the send-again text, and updateResendButton runs in both cases.
        activity.countdownSeconds--;
        if (activity.countdownSeconds <= 0) {
          activity.resendButton.setText(activity
              .getString(R.string.send_again));
        } else {
          activity.resendButton.setText(activity.countdownSeconds
              + "秒");
        }
        activity.updateResendButton();
        break;
      case 1048586:
        activity.hideProgress();
        activity.showToast(activity.getString(R.string.reg_success));
        AppConfig.getInstance(activity);
        // User info is cleared before notifyRegistered and goToLockPwd run, and then this screen
        // finishes.
        AppConfig.clearUserInfo();
        activity.notifyRegistered();
        activity.goToLockPwd();
        activity.finish();
        break;
      case 1048580:
        activity.hideProgress();
        activity.goToModifyPwd();
        break;
      case 1048582:
        activity.hideProgress();
        activity.goToModifyPwd();
        break;
      default:
        break;
    }
  }
}
