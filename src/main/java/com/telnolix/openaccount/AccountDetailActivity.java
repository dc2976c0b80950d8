/*
 * Shows a paged list of account records filtered by an account type taken from the launching
 * intent. A list refresh and a tap on the footer both go through loadData, which starts a
 * PagedQueryRequest that is handed the handler. Only one request runs at a time. The list's last
 * refresh time is read from this activity's private preferences under refreshTimeKey.
 */
package com.telnolix.openaccount;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalrovex.adapter.AccountDetailAdapter;
import com.jalrovex.data.PageInfo;
import com.jalrovex.net.PagedQueryRequest;
import com.jalrovex.ui.XListView;
import com.jalrovex.ui.XListViewFooter;
import com.jalrovex.core.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 账户明细
 */
public class AccountDetailActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	XListView listView;
	XListViewFooter footerView;
	AccountDetailAdapter adapter;
	private String accountType;
	View noDataView;
	PageInfo pageInfo;

	SharedPreferences preferences;

	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	/**
	 * Preference key for the list's last refresh time; an empty string is shown until a value is
	 * stored.
	 */
	final String refreshTimeKey = "account_detail_update";

	private TextView titleView;
	private Handler handler = new AccountDetailHandler(this);
	private PagedQueryRequest loadTask;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accountdetail);
		accountType = getIntent().getStringExtra("ACCOUNT_TYPE");
		// A missing or empty extra falls back to "charge".
		if (TextUtils.isEmpty(accountType))
			accountType = "charge";
		titleView = (TextView) findViewById(R.id.header_title);
		titleView.setVisibility(View.VISIBLE);
		// Only "recharge" and "drawMoney" get their own titles; any other type, including the
		// default "charge", gets the generic title.
		if ("recharge".equals(accountType))
			titleView.setText("存钱明细");
		else if ("drawMoney".equals(accountType))
			titleView.setText("取钱明细");
		else
			titleView.setText("账户明细");
		noDataView = findViewById(R.id.account_detail_nodata);
		findViewById(R.id.header_back).setVisibility(View.VISIBLE);
		findViewById(R.id.header_back).setOnClickListener(this);
		listView = (XListView) findViewById(R.id.account_detail_list);
		footerView = new XListViewFooter(this);
		// The footer is added before setAdapter, which older ListView versions require; it starts
		// hidden.
		listView.addFooterView(footerView);
		footerView.hide();
		footerView.setOnClickListener(this);
		adapter = new AccountDetailAdapter(this);
		listView.setAdapter(adapter);
		preferences = getPreferences(Context.MODE_PRIVATE);
		listView.setRefreshTime(preferences.getString(refreshTimeKey, ""));
		listView.setXListViewListener(this);
		listView.handleRefresh();
	}

	@Override
	public void onClick(View v) {
		if (v == footerView) {
			footerView.loading();
			loadData(true);
		} else
			switch (v.getId()) {
			case R.id.header_back:
				this.finish();
				break;
			}
	}

	private void loadData(boolean loadMore) {
		// A new request starts only if there is none yet or the last one has finished, so taps
		// during a load are ignored.
		if (loadTask == null || !loadTask.isRunning()) {
			AppConfig appConfig = AppConfig.getInstance(this);
			String url = appConfig.getUserQueryUrl();
			String page = "1";
			// A refresh always asks for page "1". Loading more asks for the page after the one
			// held in pageInfo, so a pageNum of 2 gives "3"; pageInfo must already hold the last
			// loaded page.
			if (loadMore)
				page = pageInfo.getPageNum() + 1 + "";
			// Pages hold 15 records and are filtered by accountType.
			loadTask = new PagedQueryRequest(this, handler, url, "15", page, accountType);
			loadTask.start();
		}
	}

	@Override
	public void onRefresh() {
		loadData(false);
	}

}
