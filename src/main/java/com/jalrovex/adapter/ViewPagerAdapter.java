/*
 * Pages through a replaceable list of views, attaching each view when its page is created and
 * detaching it when the page is destroyed.
 */
package com.jalrovex.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class ViewPagerAdapter extends PagerAdapter {

	List<View> views;

	public ViewPagerAdapter() {
		// Initial capacity is 2; the list grows as needed.
		views = new ArrayList<View>(2);
	}

	/**
	 * A null list is ignored; otherwise the contents are copied and the pager notified.
	 */
	public final void setViews(List<View> newViews) {
		if (newViews != null) {
			views.clear();
			views.addAll(newViews);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view that instantiateItem returned as the page key.
		container.removeView((View) object);
	}
}
