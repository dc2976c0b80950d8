/*
 * Opens investment detail for one trade record, taking the name from the second '|'-separated
 * field of the record's detail.
 */
package com.jalrovex.adapter;

import android.content.Intent;
import android.view.View;

import com.telnolix.openaccount.InvestDetailActivity;
import com.jalrovex.data.TradeRecord;

/**
 * 投资详情点击监听
 */
final class InvestDetailClickListener implements View.OnClickListener {
	final AccountDetailAdapter adapter;
	final TradeRecord item ;

	InvestDetailClickListener(AccountDetailAdapter adapter, TradeRecord item) {
		this.adapter = adapter;
		this.item = item ;
	}

	@Override
	public void onClick(View v) {
		// A null detail, or one without a '|', throws inside this block and the click then does
		// nothing.
		try {
			String detail = item.getDetail() ;
			// The pipe is escaped because split takes a regex; "a|b|c" gives fields[1] "b".
			String[] fields = detail.split("\\|") ;
			Intent intent = InvestDetailActivity.createIntentFromName(adapter.context ,fields[1]);
			adapter.context.startActivity(intent);
		} catch (Exception e) 
		{
		}
	}
}
