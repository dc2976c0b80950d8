/*
 * Opens the investment detail screen for the record at a position captured at bind time, reading
 * the adapter's items and context fields when the row is tapped.
 */
package com.jalrovex.adapter;

import android.content.Intent;
import android.view.View;

import com.telnolix.openaccount.InvestDetailActivity;

final class TradeRecordClickListener implements View.OnClickListener {

    private final TradeRecordAdapter host;
    private final int position;

    TradeRecordClickListener(TradeRecordAdapter host, int position) {
        this.host = host;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = InvestDetailActivity.createIntent(host.context,
                host.items.get(position));
        host.context.startActivity(intent);
    }
}
