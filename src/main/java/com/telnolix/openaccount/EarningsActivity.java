/*
 * Shows two paged holding lists that share one layout. Index 0 is the to-earn list and index 1 is
 * the earned list, and the paired fields, the tasks slots and the preference keys all follow that
 * index. showList switches tabs and starts a pull refresh the first time a list is shown. A
 * refresh listener then calls request(which), which loads page 1, and a footer tap loads the page
 * after the current one. Replies go to a single Handler, and the tag carries the list index.
 */
package com.telnolix.openaccount;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.jalrovex.adapter.InvestStatisticsAdapter;
import com.jalrovex.core.AppConfig;
import com.jalrovex.data.PageInfo;
import com.jalrovex.net.HoldingListTask;
import com.jalrovex.ui.XListView;
import com.jalrovex.ui.XListViewFooter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 收益：待收收益（列表 0）与已收收益（列表 1）两个分页持有列表，顶部显示两个总额
 */
public class EarningsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Each pair follows the index convention: "first" is 0 (to earn) and "second" is 1 (earned).
	 */
	XListView firstListView, secondListView;
	XListViewFooter firstFooter, secondFooter;
	InvestStatisticsAdapter firstAdapter, secondAdapter;
	/**
	 * Never assigned in this class. showList treats null as "not loaded yet".
	 */
	PageInfo firstPageInfo, secondPageInfo;
	SharedPreferences preferences;
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private TextView toEarnTab, earnedTab;
	/**
	 * The Handler is built during construction on the UI thread, so EarningsHandler's callback
	 * runs there.
	 */
	private Handler handler = new Handler(new EarningsHandler(this));
	/**
	 * One slot per list index, which allows one request in flight for each list.
	 */
	private HoldingListTask[] tasks = new HoldingListTask[2];

	/** toEarn 为 true 时先显示待收收益 */
	public static Intent createIntent(Context context, String toEarnTotal, String earnedTotal, boolean toEarn) {
		Intent intent = new Intent(context, EarningsActivity.class);
		intent.putExtra("EARNINGS_TO_EARN", toEarnTotal);
		intent.putExtra("EARNINGS_EARNED", earnedTotal);
		intent.putExtra("EARNINGS_SHOW_TO_EARN", toEarn);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_earnings);
		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText("我的收益");
		title.setVisibility(View.VISIBLE);
		findViewById(R.id.header_back).setVisibility(View.VISIBLE);
		findViewById(R.id.header_back).setOnClickListener(this);
		Intent intent = getIntent();
		((TextView) findViewById(R.id.earnings_to_earn)).setText(intent.getStringExtra("EARNINGS_TO_EARN"));
		((TextView) findViewById(R.id.earnings_earned)).setText(intent.getStringExtra("EARNINGS_EARNED"));
		toEarnTab = (TextView) findViewById(R.id.earnings_tab_to_earn);
		toEarnTab.setOnClickListener(this);
		earnedTab = (TextView) findViewById(R.id.earnings_tab_earned);
		earnedTab.setOnClickListener(this);
		// getPreferences gives a file private to this activity, which keeps the two refresh-time
		// keys.
		preferences = getPreferences(Context.MODE_PRIVATE);

		firstListView = (XListView) findViewById(R.id.earnings_list_to_earn);
		firstFooter = new XListViewFooter(this);
		firstAdapter = new InvestStatisticsAdapter(getLayoutInflater());
		setupList(firstListView, firstFooter, firstAdapter, 0);
		firstListView.setXListViewListener(new EarningsToEarnRefreshListener(this));
		secondListView = (XListView) findViewById(R.id.earnings_list_earned);
		secondFooter = new XListViewFooter(this);
		secondAdapter = new InvestStatisticsAdapter(getLayoutInflater());
		setupList(secondListView, secondFooter, secondAdapter, 1);
		secondListView.setXListViewListener(new EarningsEarnedRefreshListener(this));

		// A missing extra defaults to true, so the to-earn tab shows first.
		showList(intent.getBooleanExtra("EARNINGS_SHOW_TO_EARN", true) ? 0 : 1);
	}

	private void setupList(XListView listView, XListViewFooter footer, InvestStatisticsAdapter adapter, int which) {
		// addFooterView is called before setAdapter, which older Android versions require.
		listView.addFooterView(footer);
		// The footer stays collapsed until a reply shows that more pages exist.
		footer.hide();
		// Footer taps reach onClick, which tells the two lists apart by comparing the footer views
		// themselves.
		footer.setOnClickListener(this);
		listView.setAdapter(adapter);
		// The default is empty when the list has never been refreshed.
		listView.setRefreshTime(preferences.getString("EarningsActivity_update" + which, ""));
	}

	/** 切换列表，首次显示时刷新 */
	private void showList(int which) {
		firstListView.setVisibility(which == 0 ? View.VISIBLE : View.GONE);
		secondListView.setVisibility(which == 0 ? View.GONE : View.VISIBLE);
		toEarnTab.setSelected(which == 0);
		earnedTab.setSelected(which != 0);
		// Example: on the first tap on the earned tab, secondPageInfo is null, so handleRefresh
		// runs, which leads to request(1).
		if ((which == 0 ? firstPageInfo : secondPageInfo) == null)
			(which == 0 ? firstListView : secondListView).handleRefresh();
	}

	@Override
	public void onClick(View v) {
		if (v == firstFooter) {
			firstFooter.loading();
			// Asks for the page after the current one; after page 2, a tap requests page 3.
			load(0, firstPageInfo.getPageNum() + 1);
		} else if (v == secondFooter) {
			secondFooter.loading();
			load(1, secondPageInfo.getPageNum() + 1);
		} else {
			switch (v.getId()) {
			case R.id.header_back:
				finish();
				break;
			case R.id.earnings_tab_to_earn:
				showList(0);
				break;
			case R.id.earnings_tab_earned:
				showList(1);
				break;
			}
		}
	}

	/** 刷新第一页：0 待收收益，1 已收收益 */
	final void request(int which) {
		load(which, 1);
	}

	/** state 0 待收，1 已收本息；每个列表同一时间只有一个请求 */
	private void load(int which, int page) {
		// A call made while that list's task is running is dropped. After a footer tap, the footer
		// stays in loading state until the running reply arrives.
		if (tasks[which] != null && tasks[which].isRunning())
			return;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pn", "" + page));
		// Pages hold 15 rows each.
		params.add(new BasicNameValuePair("ps", "15"));
		params.add(new BasicNameValuePair("state", "" + which));
		tasks[which] = new HoldingListTask(this, handler, AppConfig.getInvestQueryUrl(), params);
		// Both lists share one handler, so the tag tells which list the reply belongs to.
		tasks[which].setRequestTag(which);
		tasks[which].start();
	}
}
