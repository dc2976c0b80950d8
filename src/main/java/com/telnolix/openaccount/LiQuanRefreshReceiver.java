/*
 * On the property-refresh broadcast, reloads coupon data with requestData(false) and empties the
 * unusable list, so switching to that tab fetches it again.
 */
package com.telnolix.openaccount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LiQuanRefreshReceiver extends BroadcastReceiver {
    final LiQuanActivity activity;

    LiQuanRefreshReceiver(LiQuanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null && "com.jinding.PROPERTY_REFRESH_BCAST".equals(intent.getAction())) {
            activity.requestData(false);
            activity.unusableItems.clear();
        }
    }
}
