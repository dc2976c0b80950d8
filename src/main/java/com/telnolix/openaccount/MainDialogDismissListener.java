/*
 * Dialog button handler for MainActivity whose only action is to close the dialog it belongs to.
 */
package com.telnolix.openaccount;

import android.content.DialogInterface;

final class MainDialogDismissListener implements DialogInterface.OnClickListener {
  final MainActivity activity;
  
  MainDialogDismissListener(MainActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
