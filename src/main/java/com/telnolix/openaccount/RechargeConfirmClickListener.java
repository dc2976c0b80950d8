package com.telnolix.openaccount;

import android.content.DialogInterface;

final class RechargeConfirmClickListener implements DialogInterface.OnClickListener {
  final RechargeActivity activity;
  final String amount;
  final String password;
  
  RechargeConfirmClickListener(RechargeActivity activity, String amount, String password) { 
    this.activity = activity;
    this.amount = amount;
    this.password = password;
  }
  
  /**
   * Resends the withdrawal confirmed, with both values captured at construction, then dismisses
   * the dialog.
   */
  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.startWithdraw(true, amount, password);
    dialog.dismiss();
  }
}
