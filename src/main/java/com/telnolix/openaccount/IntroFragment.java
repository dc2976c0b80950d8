/*
 * Intro pager fragment: it inflates a view pager over the intro pages, builds one indicator dot
 * per page, and hands the dot row and the enter button to a page-change listener. The enter button
 * gets its own click listener bound to this fragment.
 */
package com.telnolix.openaccount;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalrovex.adapter.IntroPagerAdapter;
import com.jalrovex.ui.ViewPager;
import com.jalrovex.core.AppUtils;

public class IntroFragment extends Fragment{


	private ViewPager pager;
	private IntroPagerAdapter adapter;
	View.OnClickListener clickListener;
	/**
	 * Replaces any listener stored earlier; a null argument is stored as given.
	 */
	public final void setClickListener(View.OnClickListener l)
	{
		clickListener = l;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_intro, container, false);

		pager = (ViewPager)view.findViewById(R.id.gallery);
		LinearLayout dotLayout = (LinearLayout)view.findViewById(R.id.bottom_dot);
		Button enterBtn = (Button)view.findViewById(R.id.intro_begin);
		enterBtn.setOnClickListener(new IntroFragmentClickListener(this));

		adapter = new IntroPagerAdapter(inflater);
		pager.setAdapter(adapter);
		pager.setPageTransformer(true, new IntroPageTransformer());
		pager.setOnPageChangeListener(new IntroPageChangeListener(this, dotLayout, enterBtn));
		// Each dot is a 20dp square converted to pixels for the current display, so dots keep the
		// same physical size across screen densities.
		int dotWidth = AppUtils.dip2px(getActivity(), 20.0f);
		for( int i = 0; i < adapter.getCount(); i++)
		{
			ImageView image = new ImageView(getActivity());
			image.setScaleType(ImageView.ScaleType.CENTER);
			// Only the first dot starts selected, matching the page the pager opens on.
			if(i == 0)
				image.setImageResource(R.drawable.intro_guide_selected);
			else
				image.setImageResource(R.drawable.intro_guide_normal);
			dotLayout.addView(image, dotWidth, dotWidth);
		}
		
		return view;
	}


	/**
	 * Registered with the pager in onCreateView; its transformPage body leaves the page view
	 * unchanged, so pages slide with the pager's default look.
	 */
	private final class IntroPageTransformer implements ViewPager.PageTransformer
	{

		@Override
		public final void transformPage(View view, float position)
		{
		}
	}


	@Override
	public final void onDestroyView( )
	{
		super.onDestroyView();
	}
}
