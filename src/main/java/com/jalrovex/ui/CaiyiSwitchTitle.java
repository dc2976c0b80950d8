/*
 * Builds a row of equal-width tabs from a title list and keeps them in step with a ViewPager both
 * ways. setParams stores the pager and listener, creates the tabs and registers this view on the
 * pager. After that, a tab click moves the pager, and the pager's selection callback repaints
 * every tab and forwards the index. Tabs exist only after setParams, so no click can reach onClick
 * before the pager is set.
 */
package com.jalrovex.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * One tab per title above a pager. A tap on tab i turns the pager to page i. It is the pager's page
 * listener: on each selected page it moves the highlight and calls pageChange.
 */
public class CaiyiSwitchTitle extends LinearLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Gets the index of each page the pager selects; the initial select(0) in setParams does not
     * call it.
     */
    public interface PageChangeListener {
        void pageChange(int position);
    }

    private ViewPager pager;
    private PageChangeListener listener;

    public CaiyiSwitchTitle(Context context) {
        super(context);
    }

    public CaiyiSwitchTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The pager's adapter may still be unset. */
    public void setParams(ViewPager pager, List<String> titles, PageChangeListener listener) {
        this.pager = pager;
        this.listener = listener;
        setOrientation(HORIZONTAL);
        // Calling setParams again replaces the old tabs instead of appending, so child index keeps
        // matching page index.
        removeAllViews();
        for (String title : titles) {
            TextView tab = new TextView(getContext());
            tab.setText(title);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(this);
            // Width 0 with weight 1 splits the row evenly: with three titles each tab takes a
            // third.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Highlights the first tab without notifying the listener; with an empty title list there
        // are no children and nothing is painted.
        select(0);
        // This setter holds a single listener, so any page listener set earlier on this pager is
        // replaced.
        pager.setOnPageChangeListener(this);
    }

    private void select(int position) {
        // Selected state, text colour and background all follow i == position; a position outside
        // the tab range leaves every tab unhighlighted.
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? 0xFFF44E4A : 0xFF515151);
            tab.setBackgroundColor(i == position ? 0xFFFFFFFF : 0xFFEEEEEE);
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked tab's child index is the page index; the repaint happens later, when the
        // pager reports the page in onPageSelected.
        pager.setCurrentItem(indexOfChild(v));
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
        if (listener != null) {
            listener.pageChange(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
