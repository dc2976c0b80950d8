/*
 * Shows the about screen: a header with a title and a back button, about text rendered from an
 * HTML string resource, and the app's version name.
 */
package com.telnolix.openaccount;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.jalrovex.core.AppUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initViews() {
		((TextView) findViewById(R.id.header_title)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.header_title)).setText(getString(R.string.settings_about));
		((TextView) findViewById(R.id.header_back)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.header_back)).setOnClickListener(this);

		TextView content = (TextView) findViewById(R.id.content);
		TextView version = (TextView) findViewById(R.id.version);

		// Html.fromHtml turns the tags in the string resource into styled text, so they are not
		// shown literally.
		content.setText(Html.fromHtml(getString(R.string.setttings_about_content)));
		// The version shown is the one AppUtils reports for this package, after a fixed label
		// prefix.
		version.setText("当前版本号:" + AppUtils.getVersionName(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back: {// 返回
			// Closing this screen returns to whatever screen is under it.
			this.finish();
			break;
		}
		}
	}

}
