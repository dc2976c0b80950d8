/*
 * Load-more footer click for the unusable coupon list: hides its load-more text, shows its
 * progress bar and calls requestData(true).
 */
package com.telnolix.openaccount;

import android.view.View;

final class LiQuanUnusableMoreListener implements android.view.View.OnClickListener {
    final LiQuanActivity activity;

    LiQuanUnusableMoreListener(LiQuanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.unusableLoadMoreText.setVisibility(View.GONE);
        activity.unusableProgress.setVisibility(View.VISIBLE);
        activity.requestData(true);
    }
}
