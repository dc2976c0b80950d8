package com.jalrovex.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * Pay-result handler of the card binding (a 0.01 payment). It reads the pay result exactly as
 * PayResultHandler does and reports success to the listener.
 */
public final class BindingManager extends Handler {
    private final PayResultHandler payResult;

    public BindingManager(Context context, final OnPayListener listener) {
        super();
        payResult = new PayResultHandler(context, new PayResultHandler.PayResultCallback() {
            @Override
            public void onPaySuccess() {
                listener.onPaySuccess();
            }
        });
    }

    @Override
    public final void handleMessage(Message msg) {
        payResult.handleMessage(msg);
    }

    public interface OnPayListener {
        void onPaySuccess();
    }
}
