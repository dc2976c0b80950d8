/*
 * Load-more footer click for the pending coupon list: hides the load-more text, shows the progress
 * bar and calls requestData(true).
 */
package com.telnolix.openaccount;

import android.view.View;

final class LiQuanPendingMoreListener implements android.view.View.OnClickListener {
    final LiQuanActivity activity;

    LiQuanPendingMoreListener(LiQuanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.pendingLoadMoreText.setVisibility(View.GONE);
        activity.pendingProgress.setVisibility(View.VISIBLE);
        activity.requestData(true);
    }
}
