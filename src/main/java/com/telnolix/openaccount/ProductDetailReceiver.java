/*
 * Receiver for ProductDetailActivity. Any broadcast it gets, whatever the action, triggers
 * refreshBalance with null and then loadAccountInfo.
 */
package com.telnolix.openaccount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ProductDetailReceiver extends BroadcastReceiver {
  final ProductDetailActivity activity;
  
  ProductDetailReceiver(ProductDetailActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    activity.refreshBalance(null);
    activity.loadAccountInfo();
  }
}
