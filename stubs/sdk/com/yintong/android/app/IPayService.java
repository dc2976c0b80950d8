// Stand-in for the Yintong (LianLian) pay SDK's AIDL interface com.yintong.android.app.IPayService.
// Only a local binder exists: asInterface hands out PayService's implementation for a null or
// foreign binder too.
package com.yintong.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.yintong.secure.service.PayService;

public interface IPayService extends IInterface {

    String pay(String orderInfo) throws RemoteException;

    void registerCallback(IRemoteServiceCallback callback) throws RemoteException;

    void unregisterCallback(IRemoteServiceCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IPayService {
        private static final String DESCRIPTOR = "com.yintong.android.app.IPayService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPayService asInterface(IBinder obj) {
            IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPayService) {
                return (IPayService) local;
            }
            return new PayService.PayBinder();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
