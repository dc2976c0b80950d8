/*
 * Caches child view lookups per row in a SparseArray stored as the parent's tag, so findViewById
 * runs once per id per row.
 */
package com.jalrovex.adapter;

import android.util.SparseArray;
import android.view.View;

public final class ViewCache {

    public static <T extends View> T findViewCached(View parent, int id) {
        // The parent's tag must hold nothing else, or this cast fails.
        @SuppressWarnings("unchecked")
        SparseArray<View> views = (SparseArray<View>) parent.getTag();
        if (views == null) {
            views = new SparseArray<View>();
            parent.setTag(views);
        }

        View view = views.get(id);
        if (view == null) {
            view = parent.findViewById(id);
            views.put(id, view);
        }

        @SuppressWarnings("unchecked")
        T t = (T) view;
        return t;
    }
}
