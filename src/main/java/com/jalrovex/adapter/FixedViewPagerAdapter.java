/*
 * Shows a caller-supplied list of views as pages, reattaching the same view objects as they scroll
 * in and out.
 */
package com.jalrovex.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public final class FixedViewPagerAdapter extends PagerAdapter {

	List<View> views;
	
	public FixedViewPagerAdapter(List<View> views){
		// Stores the caller's list itself, so later changes to that list change the page count.
		this.views = views;
	}
	
	@Override
	public int getCount()
	{
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// A position beyond the list, for example after the caller shrinks it, removes nothing.
		if(position < views.size()) {
			container.removeView(views.get(position));
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view can have only one parent, so this relies on destroyItem having detached it
		// earlier.
		container.addView(views.get(position), 0);
		return views.get(position);
	}
}
