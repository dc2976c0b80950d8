/*
 * Handles a tap on one filter row by editing the host FilterAdapter's selection in place and
 * asking it to redraw. Row 0 is the 不限 entry and clears every selection, while any other row
 * toggles its pair's name. In single-select mode, tapping the already-checked row leaves nothing
 * selected, so 不限 shows checked again.
 */
package com.jalrovex.adapter;

import android.view.View;

import org.apache.http.NameValuePair;

final class FilterClickListener implements View.OnClickListener {

    private final FilterAdapter host;
    private final int position;

    FilterClickListener(FilterAdapter host, int position) {
        this.host = host;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        if (position == 0) {
            host.selectedValues.clear();
        } else {
            NameValuePair nvp = host.getItems().get(position - 1);
            String name = nvp.getName();
            // A selected name is removed. Otherwise it is added, after clearing the others when
            // host.singleSelect is true.
            if (host.selectedValues.contains(name)) {
                host.selectedValues.remove(name);
            } else {
                if (host.singleSelect) {
                    host.selectedValues.clear();
                }
                host.selectedValues.add(name);
            }
        }

        host.notifyDataSetChanged();
        
    }
}
