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

    IntroPageChangeListener(IntroFragment introfragment, LinearLayout linearlayout, Button button1) {
        fragment = introfragment;
        layout = linearlayout;
        button = button1;
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    @Override
    public final void onPageScrolled(int i, float f, int j) {
    }

    /**
     * The dot count is the number of layout children, and each child must be an ImageView. The
     * button is visible only on the last page. For example, with 4 dots, only page 3 shows it.
     */
    @Override
    public final void onPageSelected(int i) {
        int j = layout.getChildCount();
        if (j - 1 == i) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
        for (int k = 0; k < j; k++) {
            ImageView imageview = (ImageView) layout.getChildAt(k);
            if (k == i) {
                imageview.setImageResource(R.drawable.intro_guide_selected);
            } else {
                imageview.setImageResource(R.drawable.intro_guide_normal);
            }
        }
    }
}
