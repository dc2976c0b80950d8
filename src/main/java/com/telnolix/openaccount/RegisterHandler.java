/*
 * Handler for RegisterActivity. Code 1048576 hides progress and reports errors, and 1048583 moves
 * on to the confirm step and then hides progress.
 */
package com.telnolix.openaccount;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

final class RegisterHandler extends Handler {
  final RegisterActivity activity;
  
  RegisterHandler(RegisterActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    switch (msg.what) {
      case 1048576:
        activity.hideProgress();
        // An arg1 of -1500 shows the invite-code error instead of any toast and returns at once.
        if (msg.arg1 == -1500) {
    	  activity.showInviteCodeError();
    	  return;
        }
        if (msg.obj != null) {
          if (TextUtils.isEmpty(msg.obj.toString())) {
            activity.showToast(activity.getString(R.string.friendly_error_toast));
          } else {
            activity.showToast(msg.obj.toString());
          }
        }
        break;
      case 1048583:
        activity.goToConfirm();
        activity.hideProgress();
        break;
      default:
        break;
    }
  }
}
