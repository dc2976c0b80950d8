/*
 * Connection callback for the payment service binding, tied to one MobilePayer.
 */
package com.jalrovex.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.yintong.android.app.IPayService;

final class PayServiceConnection implements ServiceConnection {

    final MobilePayer owner;

    PayServiceConnection(MobilePayer owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder obj) {
        try {
            // Setting payService and notifying under the lock wakes a PayTask waiting for the
            // binding.
            synchronized (owner.lock) {
                owner.payService = IPayService.Stub.asInterface(obj);
                owner.lock.notify();
            }
        } catch (Exception e) {
            Log.d("MobileSecurePayer", e.getLocalizedMessage());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared on disconnect so the next pay call binds again.
        owner.payService = null;
    }
}
