// Stand-in for the Yintong (LianLian) pay SDK's AIDL interface
// com.yintong.android.app.IRemoteServiceCallback (the app's side of the pay service). The pay
// stand-in calls none of its methods, so it declares none.
package com.yintong.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IRemoteServiceCallback extends IInterface {

    abstract class Stub extends Binder implements IRemoteServiceCallback {
        private static final String DESCRIPTOR = "com.yintong.android.app.IRemoteServiceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
