/*
 * Lists the user's trade records page by page in an XListView. Pulling to refresh, or the
 * handleRefresh call at the end of onCreate, loads page 1. Clicking the footer this screen adds
 * loads the page after pageInfo's current one. Every load goes through loadData, which starts a
 * RecordListRequest reporting to handler and drops any new load while one is still running. Fields
 * have package access, so other classes in this package can reach the list, adapter and paging
 * state.
 */
package com.telnolix.openaccount;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.jalrovex.adapter.TradeRecordAdapter;
import com.jalrovex.core.AppConfig;
import com.jalrovex.data.PageInfo;
import com.jalrovex.net.RecordListRequest;
import com.jalrovex.ui.XListView;
import com.jalrovex.ui.XListViewFooter;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 交易记录：分页显示我的投资，点击进入投资详情
 */
public class TradeRecordActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	XListView listView;
	XListViewFooter footer;
	TradeRecordAdapter adapter;
	View emptyView;
	/**
	 * Not assigned in this class; onClick reads its page number to choose the next page to load.
	 */
	PageInfo pageInfo;
	SharedPreferences preferences;
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private Handler handler = new TradeRecordHandler(this);
	private RecordListRequest loadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traderecord);
		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText("交易记录");
		title.setVisibility(View.VISIBLE);
		findViewById(R.id.header_back).setVisibility(View.VISIBLE);
		findViewById(R.id.header_back).setOnClickListener(this);
		emptyView = findViewById(R.id.traderecord_empty);
		listView = (XListView) findViewById(R.id.traderecord_list);
		footer = new XListViewFooter(this);
		// The load-more footer belongs to this screen, because XListView adds none of its own; it
		// is added before setAdapter and starts hidden.
		listView.addFooterView(footer);
		footer.hide();
		footer.setOnClickListener(this);
		adapter = new TradeRecordAdapter(this);
		listView.setAdapter(adapter);
		preferences = getPreferences(Context.MODE_PRIVATE);
		// Shows the refresh time stored under "tradrecord_update" in this activity's own
		// preferences, or "" when nothing has been stored yet.
		listView.setRefreshTime(preferences.getString("tradrecord_update", ""));
		listView.setXListViewListener(this);
		// Starts the first refresh at once; the list calls onRefresh, which loads page 1.
		listView.handleRefresh();
	}

	@Override
	public void onClick(View v) {
		if (v == footer) {
			// The footer switches to its loading look even when loadData then drops the request
			// because another one is still running.
			footer.loading();
			loadData(pageInfo.getPageNum() + 1);
		} else if (v.getId() == R.id.header_back) {
			finish();
		}
	}

	@Override
	public void onRefresh() {
		loadData(1);
	}

	/** 同一时间只有一个请求，进行中时的点击被忽略 */
	private void loadData(int page) {
		// A refresh that starts during a page load is dropped as well, not queued behind it.
		if (loadTask == null || !loadTask.isRunning()) {
			// The page number travels as a decimal string, e.g. page 3 becomes "3".
			loadTask = new RecordListRequest(this, handler, AppConfig.getProductQueryUrl(), "15", "" + page);
			loadTask.start();
		}
	}
}
