/*
 * Timer task for RegisterConfirmActivity that holds a partial wake lock just long enough to send
 * one 1002 message to activity.resultHandler on each run.
 */
package com.telnolix.openaccount;

import android.content.Context;
import android.os.Message;
import android.os.PowerManager;

import java.util.TimerTask;

/**
 * Timer-thread tick. It only posts 1002 (a code no request uses), and the main-thread handler does
 * the countdown.
 */
final class RegisterCountdownTask extends TimerTask {
  final RegisterConfirmActivity activity;
  
  RegisterCountdownTask(RegisterConfirmActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void run() {
    PowerManager.WakeLock wl = null;
    try {
      PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
      wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
        "RegisterConfirmActivity");
      wl.acquire();
      Message message = activity.resultHandler
          .obtainMessage(1002);
      activity.resultHandler.sendMessage(message);
    } finally {
      // The null check covers getSystemService or newWakeLock failing before wl is set. Because
      // release sits in finally, it still runs if sending throws.
      if (wl != null) {
        wl.release();
      }
    }
  }
}
