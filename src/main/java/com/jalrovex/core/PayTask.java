/*
 * Runs one payment on a background thread. It waits for the service binding and calls pay with the
 * order text. It then clears the busy flag, unregisters the callback, unbinds and drops payService
 * before posting the result to the handler. Success and failure both send a message with the same
 * what value; obj holds the result text or the exception text.
 */
package com.jalrovex.core;

import android.os.Handler;
import android.os.Message;

final class PayTask implements Runnable {
    final MobilePayer owner;
    final String orderInfo;
    final int messageWhat;
    final Handler handler;

    PayTask(MobilePayer owner, String orderInfo, Handler handler) {
        this.owner = owner;
        this.orderInfo = orderInfo;
        // 支付结果消息的what值
        this.messageWhat = 1048587;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            synchronized (owner.lock) {
                if (owner.payService == null) {
                    // Blocks until PayServiceConnection sets payService and notifies on the same
                    // lock; skipped when a bound service is already held.
                    owner.lock.wait();
                }
            }

            owner.payService.registerCallback(owner.callback);
            String result = owner.payService.pay(orderInfo);

            owner.paying = false;

            owner.payService.unregisterCallback(owner.callback);
            owner.activity.getApplicationContext().unbindService(owner.connection);
            // unbinding does not report a disconnect, so the next payment binds anew
            owner.payService = null;

            Message msg = new Message();
            msg.what = messageWhat;
            msg.obj = result;
            this.handler.sendMessage(msg);
        } catch (Exception ex) {
            ex.printStackTrace();
            // The error path repeats the cleanup so a later pay call is not refused and starts
            // with a fresh binding.
            owner.paying = false;
            try {
                owner.payService.unregisterCallback(owner.callback);
                owner.activity.getApplicationContext().unbindService(owner.connection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            owner.payService = null;
            Message msg = new Message();
            msg.what = messageWhat;
            msg.obj = ex.toString();
            this.handler.sendMessage(msg);
        }
    }
}
