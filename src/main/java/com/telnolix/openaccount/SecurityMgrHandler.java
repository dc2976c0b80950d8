/*
 * Handler for SecurityMgrActivity. Code 1048576 hides progress and toasts the message text, using
 * a generic text if it is empty and nothing if it is null. Code 1048583 refreshes the security
 * state before hiding progress.
 */
package com.telnolix.openaccount;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

final class SecurityMgrHandler extends Handler {
  final SecurityMgrActivity activity;
  
  SecurityMgrHandler(SecurityMgrActivity activity) {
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
        activity.refreshSecurityState();
        activity.hideProgress();
        break;
      default:
        break;
    }
  }
}
