package com.telnolix.openaccount;

import android.content.DialogInterface;

import com.jalrovex.data.UpgradeInfo;

/**
 * Dismisses the dialog first, then opens the download url of item and keeps the app open.
 */
final class MainUpgradeListener implements DialogInterface.OnClickListener {
  final MainActivity activity;
  final UpgradeInfo item;
  
  MainUpgradeListener(MainActivity activity, UpgradeInfo item) { 
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    activity.openUrl(item.getUrl(), false);
  }
}
