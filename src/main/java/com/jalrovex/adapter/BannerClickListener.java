/*
 * Opens a tapped banner's URL in WebActivity, adding the stored invite code to the welcome share
 * page. It takes the page title from preferences, or from a fixed fallback for one intro page.
 */
package com.jalrovex.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.telnolix.openaccount.WebActivity;
import com.jalrovex.core.AppConfig;

final class BannerClickListener implements View.OnClickListener {
	final BannerPagerAdapter adapter;
	final int position;

	BannerClickListener(BannerPagerAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// The banner is read from the adapter's list at click time, so it reflects whatever
		// setBanners last stored at this position.
		String url = adapter.items.get(position).getBannerUrl();
		// Preferences keyed by URL hold page titles; "" means no title is stored.
		String title = adapter.preferences.getString(url, "");
		Intent intent = new Intent();
		intent.setClass(v.getContext(), WebActivity.class);
		
		if(!TextUtils.isEmpty(url) && url.contains("http://www.finance-app.example/static/share/welcome.html"))
		{
			// Its return value is discarded; the call stays ahead of the static getInviteCode
			// read.
			AppConfig.getInstance(adapter.inflater.getContext()) ;
			String inviteCode = AppConfig.getInviteCode() ;
			if(!TextUtils.isEmpty(inviteCode))
			{
				// Any URL containing the welcome page is replaced whole by the page plus the yqm
				// parameter, so an existing query string is dropped.
				url = "http://www.finance-app.example/static/share/welcome.html?yqm=" + inviteCode ;
			}
		}
		intent.putExtra("WEBPAGE_URL", url);
		if(!TextUtils.isEmpty(title)){
			intent.putExtra("WEBPAGE_TITLE", title);
		}else{
			if("http://www.finance-app.example/static/down/intro.html".equals(url)){
				intent.putExtra("WEBPAGE_TITLE", "为什么选择示例应用");
			}
		}
		// Lets startActivity work when the view's context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		v.getContext().startActivity(intent);
	}
}
