/*
 * Opens the investment detail for a clicked row of the unusable coupon list, but only when the
 * coupon's state name equals the literal checked below.
 */
package com.telnolix.openaccount;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jalrovex.data.LiQuanData;

final class LiQuanFinishedItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final LiQuanActivity activity;

    LiQuanFinishedItemClickListener(LiQuanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // position 0 is the list header; ignore clicks outside the data rows
        if (position <= 0 || activity.unusableItems == null || activity.unusableItems.size() <= position - 1) {
            return;
        }
        LiQuanData coupon = (LiQuanData) activity.unusableItems.get(position - 1);
        // Calls equals on getStateName, so a null state name throws a NullPointerException; rows
        // with any other state ignore the click.
        if (coupon.getStateName().equals("已用完")) {
            Intent intent = InvestDetailActivity.createIntentFromName(activity, coupon.getBuyId());
            activity.startActivity(intent);
        }
    }
}
