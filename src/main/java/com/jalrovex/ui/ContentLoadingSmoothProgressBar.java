/*
 * A ProgressBar that always has the horizontal indeterminate look, with a hide method that takes
 * it out of the layout.
 */
package com.jalrovex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * An indeterminate horizontal loading bar.
 */
public class ContentLoadingSmoothProgressBar extends ProgressBar {

    public ContentLoadingSmoothProgressBar(Context context) {
        this(context, null);
    }

    public ContentLoadingSmoothProgressBar(Context context, AttributeSet attrs) {
        // Passing the horizontal style as defStyleAttr gives the bar look even when the XML sets
        // no style.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(true);
    }

    public void hide() {
        // GONE frees its space in the layout; there is no matching show, setVisibility(VISIBLE)
        // brings it back.
        setVisibility(View.GONE);
    }
}
