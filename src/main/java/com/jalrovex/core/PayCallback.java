package com.jalrovex.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.yintong.android.app.IRemoteServiceCallback;

/** 支付服务回调: 服务要求打开的界面由发起支付的Activity打开
 */
final class PayCallback extends IRemoteServiceCallback.Stub {

    final MobilePayer owner;

    PayCallback(MobilePayer owner) {
        this.owner = owner;
    }

    @Override
    public void startActivity(String packageName, String className, int callingPid, Bundle bundle)
            throws RemoteException {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("CallingPid", callingPid);
        intent.putExtras(bundle);
        intent.setClassName(packageName, className);
        owner.activity.startActivity(intent);
    }

    @Override
    public boolean isHideLoadingScreen() throws RemoteException {
        return false;
    }

    @Override
    public void payEnd(boolean success, String result) throws RemoteException {
    }
}
