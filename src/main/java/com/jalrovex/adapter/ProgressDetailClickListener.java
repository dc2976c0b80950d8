/*
 * Opens the withdrawal progress screen for one trade record, using the adapter's context to build
 * and start the intent.
 */
package com.jalrovex.adapter;

import android.content.Intent;
import android.view.View;

import com.telnolix.openaccount.TikuanJingduActivity;
import com.jalrovex.data.TradeRecord;

/**
 * 提现详情点击监听
 */
final class ProgressDetailClickListener implements View.OnClickListener {
	final AccountDetailAdapter adapter;
	final TradeRecord item ;

	ProgressDetailClickListener(AccountDetailAdapter adapter, TradeRecord item) {
		this.adapter = adapter;
		this.item = item ;
	}

	@Override
	public void onClick(View v) {
		// Uses the record captured when the row was bound, not a lookup by position.
		Intent intent = TikuanJingduActivity.createIntent(adapter.context ,item ,false);
		adapter.context.startActivity(intent);
	}
}
