/*
 * Pull-to-refresh callback for the to-earn list of EarningsActivity. It reloads that list's first
 * page by calling request(0).
 */
package com.telnolix.openaccount;

import com.jalrovex.ui.XListView;

final class EarningsToEarnRefreshListener implements XListView.IXListViewListener {

	private final EarningsActivity activity;

	EarningsToEarnRefreshListener(EarningsActivity activity) {
		this.activity = activity;
	}

	/**
	 * Refresh passes 0 to request.
	 */
	@Override
	public void onRefresh() {
		activity.request(0);
	}

}
