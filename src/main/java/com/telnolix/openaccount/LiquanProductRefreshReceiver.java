package com.telnolix.openaccount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LiquanProductRefreshReceiver extends BroadcastReceiver {
    final LiquanProductActivity activity;

    LiquanProductRefreshReceiver(LiquanProductActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Closes this screen on the property refresh broadcast. A null intent is ignored.
        if (intent != null && "com.jinding.PROPERTY_REFRESH_BCAST".equals(intent.getAction())) {
            activity.finish();
        }
    }
}
