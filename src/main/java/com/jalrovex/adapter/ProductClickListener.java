/*
 * Opens the detail screen for the product at a fixed adapter position when its row is tapped. The
 * position is captured when ProductListAdapter binds the row. The coupon id and money are read
 * from the adapter at tap time, so a coupon set after binding still applies.
 */
package com.jalrovex.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.telnolix.openaccount.ProductDetailActivity;

final class ProductClickListener implements View.OnClickListener {

    private final ProductListAdapter host;
    private final int position;

    ProductClickListener(ProductListAdapter host, int position) {
        this.host = host;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        Intent intent;
        // A non-empty coupon id selects the intent that also carries the coupon id and money.
        if (!TextUtils.isEmpty(host.getLiquanId())) {
            // 带来源跳转
            intent = ProductDetailActivity.createLiquanIntent(host.getContext(), host.getItems()
                    .get(position), host.getLiquanId(), host.getLiquanMoney());
        } else {
            intent = ProductDetailActivity.createProductIntent(host.getContext(), host.getItems()
                    .get(position));
        }
        host.getContext().startActivity(intent);
    }
}
