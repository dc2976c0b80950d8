/*
 * Opens the coupon product screen for a clicked row of the usable coupon list, passing the coupon
 * id and its money amount as extras.
 */
package com.telnolix.openaccount;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jalrovex.data.LiQuanData;

final class LiQuanItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final LiQuanActivity activity;

    LiQuanItemClickListener(LiQuanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // Position 0 is the header, so data starts at position - 1: position 1 opens item 0.
        // Out-of-range positions are ignored.
        if (position <= 0) {
            return;
        }
        // A null list or a position past its end returns; for example, position 5 with 4 items.
        if (activity.usableItems == null || activity.usableItems.size() <= position - 1) {
            return;
        }
        LiQuanData coupon = (LiQuanData) activity.usableItems.get(position - 1);
        Intent intent = new Intent(activity, LiquanProductActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The extras use the literal keys "Constants.MSG_PARAM_ONE" and "Constants.MSG_TYPE", so
        // the receiving screen must read those exact strings.
        intent.putExtra("Constants.MSG_PARAM_ONE", coupon.getCouponId());
        intent.putExtra("Constants.MSG_TYPE", coupon.getMoney());
        activity.startActivity(intent);
    }
}
