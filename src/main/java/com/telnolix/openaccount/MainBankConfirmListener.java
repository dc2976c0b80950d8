package com.telnolix.openaccount;

import android.content.DialogInterface;

import com.jalrovex.data.BankCardData;

/**
 * Dialog button handler that passes the card number of item to updateBankCard with true.
 */
final class MainBankConfirmListener implements DialogInterface.OnClickListener {
  final MainActivity activity;
  final BankCardData item;
  
  MainBankConfirmListener(MainActivity activity, BankCardData item) { 
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.updateBankCard(item.getCardNo(), true);
  }
}
