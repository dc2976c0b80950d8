/*
 * Handler for ModifyPwdActivity. Code 1048576 hides progress and toasts the message text. Codes
 * 1048580 and 1048581 both report success, hide progress and call onModifySuccess.
 */
package com.telnolix.openaccount;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

final class ModifyPwdHandler extends Handler {
  final ModifyPwdActivity activity;
  
  ModifyPwdHandler(ModifyPwdActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    switch (msg.what) {
      case 1048576:
        activity.hideProgress();
        // A null obj shows no toast at all, while an empty text shows the generic friendly error
        // instead.
        if (msg.obj != null) {
          if (TextUtils.isEmpty(msg.obj.toString())) {
            activity.showToast(activity.getString(R.string.friendly_error_toast));
          } else {
            activity.showToast(msg.obj.toString());
          }
        }
        break;
      case 1048580:
      case 1048581:
        activity.showToast(activity.getString(R.string.settings_pwd_modifysucc));
        activity.hideProgress();
        activity.onModifySuccess();
        break;
      default:
        break;
    }
  }
}
