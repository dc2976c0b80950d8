/*
 * Attached by SuggestAdapter to timed rows bound two minutes or less before the start; a tap only
 * shows a short toast.
 */
package com.jalrovex.adapter;

import android.view.View;
import android.widget.Toast;

final class SuggestToastClickListener implements View.OnClickListener {
    private final SuggestAdapter host;
    SuggestToastClickListener(SuggestAdapter host) {
        this.host = host;
    }
    @Override
    public final void onClick(View v) {
            Toast.makeText(host.getContext(), "开抢后才可以购买哦", Toast.LENGTH_SHORT).show();
    }
}
