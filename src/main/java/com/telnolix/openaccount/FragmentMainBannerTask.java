package com.telnolix.openaccount;

final class FragmentMainBannerTask implements Runnable {

	private final FragmentMain fragment;

	FragmentMainBannerTask(FragmentMain fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// The index wraps by modulo, e.g. if getCount() returns 3, index 4 goes to 0.
		fragment.bannerPager.setCurrentItem((fragment.bannerPager.getCurrentItem() + 1)
				% (fragment.bannerPager.getAdapter().getCount() + 2));
		fragment.bannerPager.postDelayed(fragment.bannerRotator, 4000);
	}

}
