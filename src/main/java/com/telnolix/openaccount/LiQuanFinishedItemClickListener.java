package com.telnolix.openaccount;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jalrovex.data.LiQuanData;

final class LiQuanFinishedItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final LiQuanActivity activity;

    LiQuanFinishedItemClickListener(LiQuanActivity liquanactivity) {
        activity = liquanactivity;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        // position 0 is the list header; ignore clicks outside the data rows
        if (i <= 0 || activity.unusableItems == null || activity.unusableItems.size() <= i - 1) {
            return;
        }
        LiQuanData liquandata = (LiQuanData) activity.unusableItems.get(i - 1);
        // Only items whose state name equals "已用完" open the detail screen by buy id. Clicks on
        // other states do nothing.
        if (liquandata.getStateName().equals("已用完")) {
            Intent intent = InvestDetailActivity.createIntentFromName(activity, liquandata.getBuyId());
            activity.startActivity(intent);
        }
    }
}
