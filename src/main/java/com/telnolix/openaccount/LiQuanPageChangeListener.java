/*
 * When the coupon title switches to page 1 or 2, loads that page's list if it is empty, or warns
 * that the network is not connected.
 */
package com.telnolix.openaccount;

import com.jalrovex.core.AppUtils;
import com.jalrovex.ui.CaiyiSwitchTitle;

final class LiQuanPageChangeListener implements CaiyiSwitchTitle.PageChangeListener {
    final LiQuanActivity activity;

    LiQuanPageChangeListener(LiQuanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void pageChange(int page) {
        // Page 0 and any other value fall through without action.
        switch (page) {
            case 1:
                // Only a null or empty list triggers a load, so returning to a filled tab keeps
                // its data without a new request.
                if (activity.pendingItems == null || activity.pendingItems.size() == 0) {
                    if (AppUtils.isNetworkAvailable(activity)) {
                        // The header flag is set before handleRefresh so this refresh starts with
                        // the header shown.
                        activity.pendingList.setFirstShowHeader(true);
                        activity.pendingList.handleRefresh();
                    } else {
                        activity.showToast(activity.getString(R.string.network_not_connected));
                    }
                }
                break;

            case 2:
                if (activity.unusableItems == null || activity.unusableItems.size() == 0) {
                    if (AppUtils.isNetworkAvailable(activity)) {
                        activity.unusableList.setFirstShowHeader(true);
                        activity.unusableList.handleRefresh();
                    } else {
                        activity.showToast(activity.getString(R.string.network_not_connected));
                    }
                }
                break;
        }
    }
}
