/*
 * Handles a finished gesture pattern for LockPwdActivity according to activity.lockType. Type 0
 * checks the pattern against the stored one and counts misses in activity.remainingTries, saving
 * the count per phone. After the last miss it clears the pattern and auth and opens login. Types 1
 * and 2 take the pattern twice, keeping the first entry in activity.inputPwd, and save it encoded
 * only when both entries match.
 */
package com.telnolix.openaccount;

import android.content.Intent;
import android.text.TextUtils;

import com.crypto.lib.codec.PasswordCodec;
import com.jalrovex.core.AppConfig;
import com.jalrovex.core.AppUtils;
import com.jalrovex.ui.LockPassWordView;

final class LockPwdCompleteListener implements LockPassWordView.OnCompleteListener {
  final LockPwdActivity activity;
  
  LockPwdCompleteListener(LockPwdActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onComplete(String password) {
    // An empty pattern returns at once and leaves every counter and field as it was.
    if (TextUtils.isEmpty(password)) {
      return;
    }
    Intent intent = new Intent();
    switch (activity.lockType) {
      case 0:
        // The pattern is stored encoded under the key activity.phone and is decoded here before
        // comparing.
        String originPwd = AppUtils.getLockPwd(activity, activity.phone);
        if (PasswordCodec.decode(originPwd).equals(password)) {
          // 验证成功,进入主页面
          AppUtils.saveLockPwdRetries(activity, activity.phone, 5);
          intent.setClass(activity, MainActivity.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          activity.startActivity(intent);
          activity.finish();
        } else {
          // Each miss is written back through AppUtils right away. For example, with 1 try left a
          // miss gives 0, and the lockout branch below runs.
          activity.remainingTries--;
          AppUtils.saveLockPwdRetries(activity, activity.phone, activity.remainingTries);
          // 手势密码错误次数用完后清除, 进入重新登录
          if (activity.remainingTries <= 0) {
            AppUtils.clearLockPwd(activity, activity.phone);
            AppConfig.getInstance(activity);
            AppConfig.clearAuth();
            // 进入登陆页面
            intent.setClass(activity, LoginActivity.class);
            intent.putExtra("LOCK_TYPE", 2);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.finish();
          } else {
            // 手势密码错误
            AppUtils.showToast(activity, activity.getResources().getString(R.string.lock_pwd_error));
            activity.tipView.setTextColor(activity.getResources().getColor(R.color.text_red));
            activity.tipView.setText("密码错误, 您还可以输入" + activity.remainingTries + "次");
            activity.lockPwdView.markError();
            activity.lockPwdView.clearPassword();
          }
        }
        break;
      case 1:
      case 2:
        activity.tipView.setTextColor(activity.getResources().getColor(R.color.white));
        // On the first entry the pattern is kept in inputPwd and the view is cleared for the
        // confirming pass. The next call compares against it.
        if (TextUtils.isEmpty(activity.inputPwd)) {
          activity.inputPwd = password;
          activity.tipView.setText(R.string.lock_pwd_secondtip);
          activity.lockPwdView.clearPassword();
        } else {
          if(activity.inputPwd.equals(password)) {
            // 两次输入一致,保存手势密码
            AppUtils.saveLockPwd(activity, activity.phone, PasswordCodec.encode(password));
            AppUtils.showToast(activity, activity.getResources().getString(R.string.lock_pwd_success));
            // Only type 2 goes on to MainActivity after saving; type 1 just closes this screen.
            if(2 == activity.lockType) {
              intent.setClass(activity, MainActivity.class);
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              activity.startActivity(intent);
            }
            activity.finish();
          } else {
            // 密码不匹配
            AppUtils.showToast(activity, activity.getResources().getString(R.string.lock_pwd_notfit));
            activity.lockPwdView.markError();
            activity.lockPwdView.clearPassword();
            // After a mismatch the view is marked, cleared, and resetInput runs before the next
            // pattern.
            activity.resetInput();
          }
        }
        break;
      default:
        break;
    }
  }
}
