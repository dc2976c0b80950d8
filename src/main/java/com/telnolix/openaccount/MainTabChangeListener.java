/*
 * Passes every tab switch to MainActivity.updateTabs as the current tab index; the tab id string
 * it receives is ignored.
 */
package com.telnolix.openaccount;

import android.widget.TabHost;

final class MainTabChangeListener implements TabHost.OnTabChangeListener {
  final MainActivity activity;
  
  MainTabChangeListener(MainActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onTabChanged(String tabId) {
    activity.updateTabs(activity.tabHost.getCurrentTab());
  }
}
