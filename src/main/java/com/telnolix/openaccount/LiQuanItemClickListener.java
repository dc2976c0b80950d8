package com.telnolix.openaccount;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jalrovex.data.LiQuanData;

final class LiQuanItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final LiQuanActivity activity;

    LiQuanItemClickListener(LiQuanActivity liquanactivity) {
        activity = liquanactivity;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        // Position 0 is the header, so data starts at i - 1. For example, i = 1 opens item 0.
        // Out-of-range positions are ignored.
        if (i <= 0) {
            return;
        }
        if (activity.usableItems == null || activity.usableItems.size() <= i - 1) {
            return;
        }
        LiQuanData liquandata = (LiQuanData) activity.usableItems.get(i - 1);
        Intent intent = new Intent(activity, LiquanProductActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The extras go under literal "Constants." keys, and the receiving screen must read the
        // same strings.
        intent.putExtra("Constants.MSG_PARAM_ONE", liquandata.getCouponId());
        intent.putExtra("Constants.MSG_TYPE", liquandata.getMoney());
        activity.startActivity(intent);
    }
}
