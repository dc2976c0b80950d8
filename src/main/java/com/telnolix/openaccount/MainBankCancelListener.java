package com.telnolix.openaccount;

import android.content.DialogInterface;

import com.jalrovex.data.BankCardData;

/**
 * Dismisses the dialog first, then passes the card number of item to updateBankCard with false.
 */
final class MainBankCancelListener implements DialogInterface.OnClickListener {
  final MainActivity activity;
  final BankCardData item;
  
  MainBankCancelListener(MainActivity activity, BankCardData item) { 
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    activity.updateBankCard(item.getCardNo(), false);
  }
}
