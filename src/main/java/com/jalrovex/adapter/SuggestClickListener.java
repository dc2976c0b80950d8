/*
 * Opens the product detail screen for the SuggestData at a position captured when SuggestAdapter
 * binds a row of type 0; the item is read from the adapter at tap time.
 */
package com.jalrovex.adapter;

import android.content.Intent;
import android.view.View;

import com.telnolix.openaccount.ProductDetailActivity;

final class SuggestClickListener implements View.OnClickListener {

    private final SuggestAdapter host;
    private final int position;

    SuggestClickListener(SuggestAdapter host, int position) {
        this.host = host;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = ProductDetailActivity.createDetailIntent(host.getContext(), host.getItems()
                .get(position));
        host.getContext().startActivity(intent);
    }
}
