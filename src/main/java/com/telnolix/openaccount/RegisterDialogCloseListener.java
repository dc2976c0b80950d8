/*
 * Button handler for a RegisterActivity dialog whose click just closes the dialog, without
 * changing any registration state.
 */
package com.telnolix.openaccount;

import android.content.DialogInterface;

final class RegisterDialogCloseListener implements DialogInterface.OnClickListener {
  final RegisterActivity activity;
  
  RegisterDialogCloseListener(RegisterActivity activity) { 
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
