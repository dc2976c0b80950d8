/*
 * Keeps the intro pager's dot indicators and closing button in step with the selected page.
 */
package com.telnolix.openaccount;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalrovex.ui.ViewPager;

final class IntroPageChangeListener implements ViewPager.OnPageChangeListener {
    final IntroFragment fragment;
    final LinearLayout layout;
    final Button button;

    IntroPageChangeListener(IntroFragment fragment, LinearLayout layout, Button button) {
        this.fragment = fragment;
        this.layout = layout;
        this.button = button;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        int count = layout.getChildCount();
        // The button shows only on the last page, which is found from the number of dots: with 4
        // dots it appears at position 3.
        if (count - 1 == position) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
        for (int i = 0; i < count; i++) {
            // Expects one ImageView per page in the layout; each dot is reset so that only the
            // selected one is highlighted.
            ImageView dot = (ImageView) layout.getChildAt(i);
            if (i == position) {
                dot.setImageResource(R.drawable.intro_guide_selected);
            } else {
                dot.setImageResource(R.drawable.intro_guide_normal);
            }
        }
    }
}
