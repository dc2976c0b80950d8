/*
 * Handler for LoginActivity results. Code 1048576 hides progress and toasts the message text,
 * using a generic text when it is empty and nothing when it is null. Code 1048583 completes the
 * login and closes the screen.
 */
package com.telnolix.openaccount;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.core.AppConfig;
import com.jalrovex.core.AppUtils;

final class LoginHandler extends Handler {
  final LoginActivity activity;
  
  LoginHandler(LoginActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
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
      case 1048583:
        activity.hideProgress();
        AppConfig.getInstance(activity);
        AppConfig.clearUserInfo();
        AppConfig.getInstance(activity);
        // The phone is stored after clearUserInfo has run, so it is written regardless of what
        // that clear removes.
        AppConfig.savePhone(activity.phone);
        activity.showToast(activity.getString(R.string.login_success));
        // Two broadcasts go out before this screen finishes, telling listeners to reload user info
        // and property data.
        activity.sendBroadcast(new Intent("com.jinding.USERINFO_REFRESH_BCAST"));
        activity.sendBroadcast(new Intent("com.jinding.PROPERTY_REFRESH_BCAST"));
        // 未设置手势密码或需要设置时进入手势密码设置页
        if (TextUtils.isEmpty(AppUtils.getLockPwd(activity, activity.phone))
            || 2 == activity.lockType) {
          // Reached when this phone has no gesture pattern, or when lockType is 2. finish below
          // runs either way.
          activity.openLockPwd();
        }
        activity.finish();
        break;
      default:
        break;
    }
  }
}
