/*
 * Opens the withdrawal progress screen from a URL, which is the part of a record's detail before
 * its first '|'.
 */
package com.jalrovex.adapter;

import android.content.Intent;
import android.view.View;

import com.telnolix.openaccount.TikuanJingduActivity;

final class ProgressUrlClickListener implements View.OnClickListener {
	final AccountDetailAdapter adapter;
	final String url ;

	ProgressUrlClickListener(AccountDetailAdapter adapter, String url) {
		this.adapter = adapter;
		this.url = url ;
	}

	@Override
	public void onClick(View v) {
		// Uses the URL fixed when the row was bound.
		Intent intent = TikuanJingduActivity.createIntentFromUrl(adapter.context ,url);
		adapter.context.startActivity(intent);
	}
}
