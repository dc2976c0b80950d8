/*
 * Dialog action that, in order, empties the invite code field, re-reads it, shows progress and
 * restarts registration for activity.phone.
 */
package com.telnolix.openaccount;

import android.content.DialogInterface;

final class RegisterResetListener implements DialogInterface.OnClickListener {
  final RegisterActivity activity;
  
  RegisterResetListener(RegisterActivity activity) { 
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    activity.inviteCodeInput.setText("");
    activity.readInviteCode();
    activity.showProgress();
    activity.startRegister(activity.phone);
  }
}
