/*
 * Lists the products that one coupon can be used on, paging through them with a ProductDetailTask.
 * Its results go through resultHandler to LiquanProductMessageCallback. The coupon id and amount
 * come from the launching intent, or from saved state after recreation, and are passed to the
 * adapter and to each request. A pull reloads from page 0, and a footer click asks for the next
 * page.
 */
package com.telnolix.openaccount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalrovex.core.AppConfig;
import com.jalrovex.data.PageInfo;
import com.jalrovex.ui.XListView;
import com.jalrovex.ui.XListViewFooter;

import java.util.Locale;

public class LiquanProductActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{
	private String couponMoney,couponId;
	XListView productList;
	XListViewFooter footer;
	com.jalrovex.adapter.ProductListAdapter productAdapter;
	com.jalrovex.data.PageInfo pageInfo = new PageInfo();
	private com.jalrovex.net.ProductDetailTask loadTask;
	/**
	 * This key is looked up in the activity's own getPreferences file, not in a shared one, and
	 * holds the time shown in the list header.
	 */
	private final String updateKey = "FragmentProducts_update";
	SharedPreferences preferences;
	java.text.SimpleDateFormat dateFormat;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede initViews, which hands couponMoney and couponId to the adapter.
		readIntent(savedInstanceState == null ? getIntent() : new Intent().putExtras(savedInstanceState));
		setContentView(R.layout.activity_liquanproduct);
		initViews();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jinding.PROPERTY_REFRESH_BCAST");
		registerReceiver(this.refreshReceiver, filter);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A recreated screen reads the extras back from here, as readIntent removed them.
		outState.putString("Constants.MSG_PARAM_ONE", couponId);
		outState.putString("Constants.MSG_TYPE", couponMoney);
	}
	private void readIntent(Intent intent) {
		if (intent != null) {
			// The keys are the literal strings shown, so senders and onSaveInstanceState must use
			// exactly the same text.
			couponId = intent.getStringExtra("Constants.MSG_PARAM_ONE");
			couponMoney = intent.getStringExtra("Constants.MSG_TYPE");
			intent.removeExtra("Constants.MSG_PARAM_ONE");
			intent.removeExtra("Constants.MSG_TYPE");
		}
	}
	
	private void initViews() {
		TextView titleTv = (TextView) findViewById(R.id.header_title);
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText("礼券可用产品列表");
		
		TextView tvBack = (TextView) findViewById(R.id.header_back);
		tvBack.setVisibility(View.VISIBLE);
		tvBack.setOnClickListener(this);
		
		dateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		productList = (XListView)findViewById(R.id.list);
		productList.setXListViewListener(this);
		
		// The footer is added once and starts hidden; onClick matches it by identity to load more.
		footer = new XListViewFooter(this);
		productList.addFooterView(footer);
		productList.setNoDataImg(R.drawable.emptydata);
		footer.hide();
		footer.setOnClickListener(this);
		
		productAdapter =new com.jalrovex.adapter.ProductListAdapter(LayoutInflater.from(this));
		productList.setAdapter(productAdapter);
		productAdapter.setLiquanMoney(couponMoney);
		productAdapter.setLiquanId(couponId);
		preferences = getPreferences(Context.MODE_PRIVATE);
		productList.setRefreshTime(preferences.getString(updateKey, ""));
		// Without a network only the stored refresh time is shown, and no request is made here
		// directly.
		if(com.jalrovex.core.AppUtils.isNetworkAvailable(LiquanProductActivity.this))
			productList.handleRefresh();
	}

	@Override
	public void onRefresh() {
		requestData(false);
	}
	@Override
	public void onClick(View v) {
		if(v == footer){
			// The footer switches to its loading state even when a running task means requestData
			// starts nothing.
			footer.loading();
			requestData(true);
		}else{
			switch (v.getId()) {
			case R.id.header_back:
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Does nothing while a task runs. A request without more replaces pageInfo and asks for page
	 * 0, while more asks for pageInfo's page plus one (page 2 gives 3).
	 */
	private void requestData(boolean more){
		if (loadTask != null && loadTask.isRunning()) {
		} else {
			if (loadTask != null && loadTask.isAlive()) {
				loadTask.interrupt();
				loadTask = null;
			}
			if(!more){
				pageInfo = new PageInfo();
			}
			AppConfig dataHelper = AppConfig.getInstance(this);
			String url = dataHelper.getCouponProductUrl();
			int pagenum =0;
			if(more)
				pagenum = pageInfo.getPageNum()+1;
			loadTask = new com.jalrovex.net.ProductDetailTask(this,resultHandler,url,couponId,pagenum);
			loadTask.start();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if(refreshReceiver!=null){
				unregisterReceiver(refreshReceiver);
			}
		} catch (Exception e) {
			Log.e("LiquanProductActivity", e.toString());
		}
	}
	/**
	 * Closes this list on the property refresh broadcast (e.g. after the coupon purchase).
	 */
	private BroadcastReceiver refreshReceiver = new LiquanProductRefreshReceiver(this);

	/**
	 * Created with the activity on the main thread, and given this activity so the callback can
	 * deliver the task's results.
	 */
	private Handler resultHandler = new Handler(new LiquanProductMessageCallback(this));
}
