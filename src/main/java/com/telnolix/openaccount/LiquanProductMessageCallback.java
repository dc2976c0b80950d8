/*
 * Fills the coupon product list from handler messages. Page info is stored first; a product page
 * is then appended to the list or replaces it. The refresh time is saved, and the footer shows
 * only while pages remain. Errors show a toast and stop the refresh.
 */
package com.telnolix.openaccount;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.data.PageInfo;

import java.util.ArrayList;
import java.util.Date;

final class LiquanProductMessageCallback implements Handler.Callback {

    final LiquanProductActivity activity;

    LiquanProductMessageCallback(LiquanProductActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean handleMessage(Message message) {
        // While stopped it returns false, so the Handler's own handleMessage gets the message.
        if (activity.isStopped()) return false;

        switch (message.what) {
            case 1048585:
                ArrayList items = (ArrayList) message.obj;
                // Appends when pageNum > 1 and replaces on page 1. This depends on an earlier
                // 1048577 message having set pageInfo.
                activity.productAdapter.updateItems(items, activity.pageInfo.getPageNum() > 1);
                // Saves the current time before reading it back, so the displayed refresh time is
                // this load's own time, unlike the property screen, which shows the previous one.
                activity.preferences.edit().putString("FragmentProducts_update", activity.dateFormat.format(new Date())).commit();
                activity.productList.setRefreshTime(activity.preferences.getString("FragmentProducts_update", ""));
                activity.productList.stopRefresh();
                // For example, pageNum 2 of 3 shows the footer in its normal state, while pageNum
                // 3 of 3 hides it.
                if (activity.pageInfo.getPageNum() < activity.pageInfo.getTotalPages()) {
                    activity.footer.show();
                    activity.footer.normal();
                } else {
                    activity.footer.hide();
                }
                break;

            case 1048577:
                activity.pageInfo = (PageInfo) message.obj;
                break;

            case 1048576:
                if (message.obj != null) {
                    if (TextUtils.isEmpty(message.obj.toString())) {
                        activity.showToast(activity.getString(R.string.friendly_error_toast));
                    } else {
                        activity.showToast(message.obj.toString());
                    }
                }
                activity.productList.stopRefresh();
                break;
        }
        return true;
    }
}
