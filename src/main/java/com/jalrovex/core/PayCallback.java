/*
 * Binder stub of the remote pay service's callback interface, built for a MobilePayer.
 */
package com.jalrovex.core;

import com.yintong.android.app.IRemoteServiceCallback;

/** 支付服务回调: 支付时向支付服务注册, 结束后注销
 */
final class PayCallback extends IRemoteServiceCallback.Stub {

    PayCallback(MobilePayer owner) {
    }
}
