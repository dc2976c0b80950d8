/*
 * Handles result messages for the identity verification screen after dismissing any visible
 * progress dialog. Errors become toasts and a selected channel goes to onChannelSelected. On
 * success the real name is saved, a user-info refresh is broadcast and the recharge type is
 * loaded.
 */
package com.telnolix.openaccount;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.jalrovex.core.AppConfig;
import com.jalrovex.data.KeyValueData;

final class IdentityMessageCallback implements Handler.Callback {
    final IdentityActivity activity;

    IdentityMessageCallback(IdentityActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean handleMessage(Message message) {
        // Returns false once the activity is stopped, which lets the Handler's own handleMessage
        // run instead.
        if (activity.isStopped()) return false;

        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        switch (message.what) {
            case 1048576:
                activity.showToast("粗错了~\n" + message.obj);
                break;

            case 1048599:
                activity.onChannelSelected((KeyValueData) message.obj);
                break;

            case 1048581:
                // Stores the verified name, so the card screens show it as the cardholder.
                AppConfig.getInstance(activity);
                AppConfig.saveUserName(activity.realName);
                activity.sendBroadcast(new Intent("com.jinding.USERINFO_REFRESH_BCAST"));
                activity.showToast("认证成功!");
                activity.loadRechargeType();
                break;
        }
        // Returning true marks every other message as handled by this callback.
        return true;
    }
}
