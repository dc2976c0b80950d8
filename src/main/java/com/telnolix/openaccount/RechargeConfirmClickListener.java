package com.telnolix.openaccount;

import android.content.DialogInterface;

final class RechargeConfirmClickListener implements DialogInterface.OnClickListener {
  final RechargeActivity activity;
  final String firstValue;
  final String secondValue;
  
  RechargeConfirmClickListener(RechargeActivity activity, String value1, String value2) { 
    this.activity = activity;
    this.firstValue = value1;
    this.secondValue = value2;
  }
  
  /**
   * Resends the withdrawal confirmed, with both values captured at construction, then dismisses
   * the dialog.
   */
  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.startWithdraw(true, firstValue, secondValue);
    dialog.dismiss();
  }
}
