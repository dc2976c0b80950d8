/*
 * Starts a payment through a bound payment service and hands the result to a Handler. pay refuses
 * a second payment while one is running and binds the service when none is held. It then starts a
 * PayTask thread, which waits on lock until PayServiceConnection sets payService.
 */
package com.jalrovex.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;

import com.yintong.android.app.IPayService;
import com.yintong.android.app.IRemoteServiceCallback;
import com.yintong.secure.service.PayService;

/** 支付客户端
 */
public final class MobilePayer {
    /**
     * Shared monitor for PayTask and PayServiceConnection.
     */
    Integer lock = 0;
    IPayService payService = null;
    boolean paying = false;
    Activity activity = null;

    ServiceConnection connection = new PayServiceConnection(this);

    IRemoteServiceCallback callback = new PayCallback(this);

    public boolean pay(String orderInfo, Handler handler, Activity context) {
        return startPay(orderInfo, handler, context);
    }

    private boolean startPay(String orderInfo, Handler handler, Activity context) {
        // Returns false without starting anything.
        if (paying) {
            return false;
        }
        paying = true;

        activity = context;

        if (payService == null) {
            this.activity.getApplicationContext().bindService(new Intent(context, PayService.class), connection, Context.BIND_AUTO_CREATE);
        }

        new Thread(new PayTask(this, orderInfo, handler)).start();

        return true;
    }
}
