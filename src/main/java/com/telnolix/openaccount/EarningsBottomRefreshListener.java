package com.telnolix.openaccount;

import com.jalrovex.ui.XListView;

final class EarningsBottomRefreshListener implements XListView.IXListViewListener {

	private final EarningsActivity activity;

	EarningsBottomRefreshListener(EarningsActivity activity) {
		this.activity = activity;
	}

	/**
	 * Refresh passes 1 to request, while the top listener passes 0.
	 */
	@Override
	public void onRefresh() {
		activity.request(1);
	}

}
