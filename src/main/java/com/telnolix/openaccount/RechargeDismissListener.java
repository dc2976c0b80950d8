/*
 * Closes RechargeActivity whenever the dialog this is attached to is dismissed, however the
 * dismissal happens.
 */
package com.telnolix.openaccount;

import android.content.DialogInterface;

final class RechargeDismissListener implements DialogInterface.OnDismissListener {
  final RechargeActivity activity;
  
  RechargeDismissListener(RechargeActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onDismiss(DialogInterface dialog) {
    activity.finish();
  }
}
