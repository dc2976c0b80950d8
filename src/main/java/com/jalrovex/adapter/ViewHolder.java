package com.jalrovex.adapter;

import android.view.View;

/**
 * The name the detail screens use for ViewCache's view-in-tag lookup.
 */
public final class ViewHolder {

    public static <T extends View> T get(View parent, int id) {
        return ViewCache.findViewCached(parent, id);
    }
}
