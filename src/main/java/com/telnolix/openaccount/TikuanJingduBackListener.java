/*
 * Closes the activity on any click of the view it is attached to.
 */
package com.telnolix.openaccount;

import android.view.View;

final class TikuanJingduBackListener implements View.OnClickListener {

	private final TikuanJingduActivity activity;

	TikuanJingduBackListener(TikuanJingduActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
