/*
 * Dialog button handler for RechargeActivity that only dismisses the dialog and leaves the
 * activity itself open.
 */
package com.telnolix.openaccount;

import android.content.DialogInterface;

final class RechargeInfoDialogListener implements DialogInterface.OnClickListener {
  final RechargeActivity activity;
  
  RechargeInfoDialogListener(RechargeActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
