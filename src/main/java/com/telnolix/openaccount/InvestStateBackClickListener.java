/*
 * Back button handler for the investment state screen; a click simply finishes the activity and
 * does nothing else.
 */
package com.telnolix.openaccount;

import android.view.View;

final class InvestStateBackClickListener implements android.view.View.OnClickListener {
    final InvestStateActivity activity;

    InvestStateBackClickListener(InvestStateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
