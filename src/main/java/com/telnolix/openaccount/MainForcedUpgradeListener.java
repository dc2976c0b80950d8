package com.telnolix.openaccount;

import android.content.DialogInterface;

import com.jalrovex.data.UpgradeInfo;

/**
 * Dialog button handler that opens the download url of item, then closes the app.
 */
final class MainForcedUpgradeListener implements DialogInterface.OnClickListener {
  final MainActivity activity;
  final UpgradeInfo item;
  
  MainForcedUpgradeListener(MainActivity activity, UpgradeInfo item) { 
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.openUrl(item.getUrl(), true);
  }
}
