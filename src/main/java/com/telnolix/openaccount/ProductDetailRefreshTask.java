/*
 * Self-rescheduling countdown tick: each run updates the countdown, then reposts itself after
 * countDownInterval milliseconds. An interval of Integer.MAX_VALUE ends the chain.
 */
package com.telnolix.openaccount;

final class ProductDetailRefreshTask implements Runnable {
  final ProductDetailActivity activity;
  
  ProductDetailRefreshTask(ProductDetailActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void run() {
    activity.updateCountDown();
    if (activity.countDownInterval != Integer.MAX_VALUE) {
      activity.handler.postDelayed(this, activity.countDownInterval);
    }
  }
}
