package com.jalrovex.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pager of the intro screen; PageTransformer and OnPageChangeListener are the support ones.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
