/*
 * Shows an asset summary and a paged list of investments. The total and available amounts come
 * from intent extras, and the invested amount is their difference. The list loads through
 * loadData, which starts a ProductListRequest handed the handler. A progress dialog is shown
 * before the first load, and a tap on the footer requests the next page.
 */
package com.telnolix.openaccount;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.jalrovex.adapter.InvestStatisticsAdapter;
import com.jalrovex.data.PageInfo;
import com.jalrovex.net.ProductListRequest;
import com.jalrovex.ui.InnerListView;
import com.jalrovex.ui.XListViewFooter;
import com.jalrovex.core.AppConfig;
import com.jalrovex.core.AppUtils;

import java.text.DecimalFormat;

/**
 * 总资产详情
 */
public class AllPropertyDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleView;
	private TextView allPropertyView;
	private TextView availableView;
	private TextView buyAllView;
	private InnerListView buyListView;
	InvestStatisticsAdapter adapter;
	XListViewFooter footerView;
	PageInfo pageInfo;
	ProgressDialog progressDialog;

	/**
	 * "#0.00" always gives two decimals and at least one integer digit, so 0.5 becomes "0.50".
	 */
	DecimalFormat moneyFormat = new DecimalFormat("#0.00");
	private Handler handler = new AllPropertyDetailHandler(this);
	private ProductListRequest loadTask;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allpropertydetail);
		initViews();
		// Missing extras count as 0.
		double allPropertyValue = getIntent().getDoubleExtra("PROPERTY_ALL", 0);
		double availablePropertyValue = getIntent().getDoubleExtra("PROPERTY_AVAILABLE", 0);
		allPropertyView.setText(moneyFormat.format(allPropertyValue) + "元");
		availableView.setText(moneyFormat.format(availablePropertyValue) + "元");
		// The invested amount is total minus available: 1000.5 and 400 give "600.50元".
		buyAllView.setText(moneyFormat.format(allPropertyValue - availablePropertyValue) + "元");

		adapter = new InvestStatisticsAdapter(getLayoutInflater());
		footerView = new XListViewFooter(this);
		// The footer is added before setAdapter and starts hidden.
		buyListView.addFooterView(footerView);
		footerView.hide();
		footerView.setOnClickListener(this);
		buyListView.setAdapter(adapter);

		progressDialog = AppUtils.createProgressDialog(this);
		progressDialog.show();

		loadData(false);
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.header_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("资产详情");
		findViewById(R.id.header_back).setOnClickListener(this);
		findViewById(R.id.header_back).setVisibility(View.VISIBLE);
		allPropertyView = (TextView) findViewById(R.id.property_detail_all);
		availableView = (TextView) findViewById(R.id.property_detail_available);
		buyAllView = (TextView) findViewById(R.id.property_detail_buy_all);
		buyListView = (InnerListView) findViewById(R.id.property_detail_buy_list);
	}

	@Override
	public void onClick(View v) {
		if (v == footerView) {
			footerView.loading();
			loadData(true);
		} else
			switch (v.getId()) {
			case R.id.header_back: // 返回
				AllPropertyDetailActivity.this.finish();
				break;
			}
	}

	private void loadData(boolean loadMore) {
		// Skips the load while an earlier request is still running.
		if (loadTask == null || !loadTask.isRunning()) {
			AppConfig appConfig = AppConfig.getInstance(this);
			String url = appConfig.getInvestQueryUrl();
			String page = "1";
			// Loading more needs pageInfo to hold the last loaded page; a pageNum of 1 requests
			// "2".
			if (loadMore)
				page = pageInfo.getPageNum() + 1 + "";
			// Pages hold 15 entries.
			loadTask = new ProductListRequest(this, handler, url, "15", page);
			loadTask.start();
		}
	}

}
