/*
 * Routes coupon screen messages to the activity. First-page data, more data and page info go to
 * their loaders, with arg1 naming the list. Errors finish the refresh and show a toast. Message
 * 10000 clears authorization, broadcasts an exit and closes the screen.
 */
package com.telnolix.openaccount;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.core.AppConfig;
import com.jalrovex.data.PageInfo;

import java.util.ArrayList;

final class LiQuanHandler extends Handler {
    final LiQuanActivity activity;

    LiQuanHandler(LiQuanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        // Messages that arrive after the activity stops are dropped, so no view is touched then.
        if (activity.isStopped()) return;

        switch (message.what) {
            case 1048579:
                ArrayList items = (ArrayList) message.obj;
                // arg1 tells onDataLoaded which list the data belongs to. The guide is shown
                // only for non-empty data when arg1 isn't 2.
                activity.onDataLoaded(items, message.arg1);
                if (items.size() > 0 && message.arg1 != 2) {
                    activity.showGuide();
                }
                break;

            case 1048578:
                activity.onMoreDataLoaded((ArrayList) message.obj, message.arg1);
                break;

            case 1048577:
                activity.setPage((PageInfo) message.obj, message.arg1);
                break;

            case 1048576:
                if (activity.viewPager != null) {
                    // finishRefresh runs only when the pager exists; it ends the refresh of the
                    // list named by arg1 even when obj is null.
                    activity.finishRefresh(message.arg1);
                }
                if (message.obj != null) {
                    if (TextUtils.isEmpty(message.obj.toString())) {
                        activity.showToast(activity.getString(R.string.friendly_error_toast));
                    } else {
                        activity.showToast(message.obj.toString());
                    }
                }
                break;

            case 10000:
                // Auth is cleared before the toast and the exit broadcast, and finish closes this
                // screen last.
                AppConfig.clearAuth();
                activity.showToast(activity.getString(R.string.login_outoftime));
                activity.sendBroadcast(new Intent("Constants.MSG_EXIT"));
                activity.finish();
                break;
        }
    }
}
