/*
 * Reacts to two user-info broadcasts while the fragment is attached. The immediate one refreshes
 * the list and user info at once. The delayed one schedules message 1048601 on the fragment's
 * handler.
 */
package com.telnolix.openaccount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class UserCenterRefreshReceiver extends BroadcastReceiver {
    final FragmentUserCenter center;

    UserCenterRefreshReceiver(FragmentUserCenter center) {
        this.center = center;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        if (!center.isAdded()) return;
        if ("com.jinding.USERINFO_REFRESH_BCAST".equals(intent.getAction())) {
            if (center.listView != null) {
                center.listView.handleRefresh();
                center.refreshUserInfo();
            }
        } else if ("com.jinding.USERINFO_REFRESH_BCAST_DEALY".equals(intent.getAction())) {
            // 180000 ms is three minutes before message 1048601 is delivered.
            center.handler.sendEmptyMessageDelayed(1048601, 180000L);
            return;
        }
    }
}
