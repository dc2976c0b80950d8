/*
 * Back button handler for the investment detail screen: a click finishes the activity and does
 * nothing else.
 */
package com.telnolix.openaccount;

import android.view.View;

final class InvestDetailBackClickListener implements android.view.View.OnClickListener {
    final InvestDetailActivity activity;

    InvestDetailBackClickListener(InvestDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
