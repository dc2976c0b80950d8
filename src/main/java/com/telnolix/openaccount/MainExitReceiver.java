/*
 * Broadcast receiver for MainActivity that switches to the first tab on either of two literal
 * action strings. For the password-change action it also reloads the activity's data.
 */
package com.telnolix.openaccount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MainExitReceiver extends BroadcastReceiver {
  final MainActivity activity;
  
  MainExitReceiver(MainActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent == null) {
      return;
    }
    if (intent.getAction().equals("Constants.MSG_EXIT")) {
      activity.tabHost.setCurrentTab(0);
    } else if (intent.getAction().equals("Constants.MSG_TYPE_PWD_MODIFY_SUCS")) {
      activity.tabHost.setCurrentTab(0);
      activity.refreshData();
    }
  }
}
