/*
 * Finishes the activity whenever the view it is attached to is clicked.
 */
package com.telnolix.openaccount;

import android.view.View;

final class TikuanJingduCloseListener implements View.OnClickListener {

	private final TikuanJingduActivity activity;

	TikuanJingduCloseListener(TikuanJingduActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
