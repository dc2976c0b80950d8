/*
 * Button handler for a RechargeActivity message dialog: pressing it closes that dialog and does
 * nothing else.
 */
package com.telnolix.openaccount;

import android.content.DialogInterface;

final class RechargeMessageDialogListener implements DialogInterface.OnClickListener {
  final RechargeActivity activity;
  
  RechargeMessageDialogListener(RechargeActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
