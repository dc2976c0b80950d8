/*
 * Keeps the banner dot indicators in step with the selected page: the selected dot gets the sel
 * drawable and every other dot gets the nor drawable.
 */
package com.telnolix.openaccount;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

final class FragmentMainPageListener implements ViewPager.OnPageChangeListener {

	private final FragmentMain fragment;

	FragmentMainPageListener(FragmentMain fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		int count = fragment.bannerDots.getChildCount();
		// A position at or beyond the dot count leaves the dots as they are. For example, with 3
		// dots, selecting position 3 changes nothing.
		if (count > position) {
			for (int i = 0; i < count; i++) {
				((ImageView) fragment.bannerDots.getChildAt(i))
						.setImageResource((position == i ? R.drawable.banner_dot_sel
								: R.drawable.banner_dot_nor));
			}
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

}
