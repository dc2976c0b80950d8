/*
 * Opens investment detail for the clicked statistics row, passing the row's getEndDate value as
 * the name.
 */
package com.jalrovex.adapter;

import android.content.Intent;
import android.view.View;

import com.telnolix.openaccount.InvestDetailActivity;

final class InvestStatisticsClickListener implements View.OnClickListener {
    final InvestStatisticsAdapter adapter;
    final int position;

    InvestStatisticsClickListener(InvestStatisticsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The item is fetched at click time, so the position must still be valid in the adapter's
        // current list.
        Intent intent = InvestDetailActivity.createIntentFromName(adapter.getContext(), adapter
                .getItems().get(position).getEndDate());
        adapter.getContext().startActivity(intent);
    }
}
