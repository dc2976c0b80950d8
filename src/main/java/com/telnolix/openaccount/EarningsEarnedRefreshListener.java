package com.telnolix.openaccount;

import com.jalrovex.ui.XListView;

final class EarningsEarnedRefreshListener implements XListView.IXListViewListener {

	private final EarningsActivity activity;

	EarningsEarnedRefreshListener(EarningsActivity activity) {
		this.activity = activity;
	}

	/**
	 * Refresh passes 1 to request, while the to-earn listener passes 0.
	 */
	@Override
	public void onRefresh() {
		activity.request(1);
	}

}
