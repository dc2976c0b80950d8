/*
 * Shows the user's coupons in three swipeable tabs: usable, pending activation and unusable. Each
 * tab is an XListView with its own item list, adapter, PageInfo and load-more footer, and its
 * ViewPager position (0, 1 or 2) is the type index used throughout. Startup, a pull-to-refresh, a
 * footer click or the refresh broadcast calls requestData. requestData starts a CouponListTask for
 * the tab now shown, with a page number taken from that tab's PageInfo, and starts no second task
 * while one is running. Results return through resultHandler, and the package-visible setPage,
 * onDataLoaded and onMoreDataLoaded update the tab named by the type index. Each load stores a
 * per-tab time in the Userinfo preferences, which finishRefresh shows as the list's refresh time.
 */
package com.telnolix.openaccount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.jalrovex.adapter.FixedViewPagerAdapter;
import com.jalrovex.adapter.LiquanAdapter;
import com.jalrovex.core.AppConfig;
import com.jalrovex.core.FeatureFlags;
import com.jalrovex.core.AppUtils;
import com.jalrovex.data.LiQuanData;
import com.jalrovex.data.PageInfo;
import com.jalrovex.net.CouponListTask;
import com.jalrovex.ui.CaiyiSwitchTitle;
import com.jalrovex.ui.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * All three lists report pulls to this one listener, so onRefresh must read the pager position to
 * know which tab was pulled.
 */
public class LiQuanActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{
	TextView unusableLoadMoreText,pendingLoadMoreText;
	private TextView usableLoadMoreText;
	View unusableProgress,pendingProgress;
	private View usableProgress;
	private View unusableFooter,pendingFooter;
	private View usableFooter;
	ViewPager viewPager;// 页卡内容
	private XListView usableList;// 三个Tab的结果列表
	XListView unusableList,pendingList;
	private LiquanAdapter usableAdapter,unusableAdapter,pendingAdapter; 
	/**
	 * These lists are handed to the adapters in initLists, and onDataLoaded refills them in place
	 * rather than replacing the list objects.
	 */
	ArrayList<LiQuanData> usableItems = new ArrayList<LiQuanData>();
	ArrayList<LiQuanData> unusableItems = new ArrayList<LiQuanData>();
	ArrayList<LiQuanData> pendingItems = new ArrayList<LiQuanData>();
	/**
	 * Per-tab paging state: a fresh PageInfo marks a reload from the start, and getPageNum against
	 * getTotalPages decides whether a footer offers more.
	 */
	private PageInfo usablePage,unusablePage,pendingPage;
	AppConfig dataHelper;
	/**
	 * Only the latest task is kept, and requestData checks it before starting another.
	 */
	private com.jalrovex.net.CouponListTask loadTask;
	/**
	 * Built during field initialization with this activity, which is created on the main thread,
	 * so results are handled on the UI thread.
	 */
	private Handler resultHandler = new LiQuanHandler(this);
	SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Userinfo file holds the three last-update times read by initLists and finishRefresh,
		// plus the LIQUAN_GUIDE flag used by showGuide.
		prefs =getSharedPreferences("Userinfo", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		setContentView(R.layout.activity_li_quan);
		// initViews must run before initData, because initData refreshes usableList and
		// requestData reads viewPager.
		initViews();
		initData();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jinding.PROPERTY_REFRESH_BCAST");
		registerReceiver(this.refreshReceiver, filter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only in debug mode does each resume jump back to the usable tab and reload it from a
		// fresh PageInfo; setCurrentItem runs first, so requestData sees position 0.
		if(FeatureFlags.debugMode){
			if(viewPager!=null){
				viewPager.setCurrentItem(0);
				usablePage = new PageInfo();
			}
			requestData(false);
			unusableItems.clear();
		}
	}
	
	private void initViews() {
		TextView titleTv = (TextView) findViewById(R.id.header_title);
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText(getString(R.string.liquan_title));
		titleTv.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.pager);
		CaiyiSwitchTitle cst = (CaiyiSwitchTitle) findViewById(R.id.topswitch);

		TextView backView = (TextView) findViewById(R.id.header_back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);
		
		// Title order must match the page order in initLists and the type indexes 0, 1 and 2.
		List<String> titles = Arrays.asList("可用","待激活", "不可用");
		
		cst.setParams(viewPager, titles, new LiQuanPageChangeListener(LiQuanActivity.this));
		
		TextView helpLink = (TextView) findViewById(R.id.header_right_link);
		helpLink.setText(getString(R.string.usercenter_help));
		helpLink.setVisibility(View.VISIBLE);
		helpLink.setOnClickListener(this);

		// 初始化ViewPage及下面的Lists
		initLists();
		// Each tab starts with a fresh PageInfo, so its first request uses that object's default
		// page number.
		usablePage = new PageInfo();
		unusablePage = new PageInfo();
		pendingPage = new PageInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_right_link:
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("WEBPAGE_TITLE", "礼券使用规则");
			intent.putExtra("WEBPAGE_URL", "http://www.lender.example/static/lirule.html");
			startActivity(intent);
			break;
		// The usable footer's load_more view is wired to this activity, so this case serves tab 0,
		// while the other two footers have their own listeners.
		case R.id.load_more:
			requestData(true);
			usableLoadMoreText.setVisibility(View.GONE);
			usableProgress.setVisibility(View.VISIBLE);
			break;
		// The empty views of the usable and pending lists both lead to the invite screen.
		case R.id.empty_view:
			startActivity(new Intent(LiQuanActivity.this,MyInviteActivity.class));
			break;
		case R.id.header_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces a tab's items with a newly loaded first page. A null list returns before
	 * finishRefresh is called, and a type other than 0 to 2 only ends the refresh state.
	 */
	void onDataLoaded(ArrayList<LiQuanData> liquanList, int type) {
		if (liquanList == null) {
			return;
		}
		// finishRefresh reads the stored time before the new one is committed below, so the header
		// shows the previous load's time.
		finishRefresh(type);
		// The pattern comes from a string resource, and the time it formats is what setRefreshTime
		// later displays.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(getString(R.string.time_fortmat));
		switch (type) {
		case 0:// 可用
			prefsEditor.putString("KEYONG_LAST_UPDATE_TIME_KEY", sDateFormat.format(new Date()));
			prefsEditor.commit();
			usableItems.clear();
			if(liquanList!=null){
				usableItems.addAll(liquanList);
			}
			usableAdapter.setItems(usableItems);
			// Reads usablePage, so this tab's PageInfo must already hold this load's totals for
			// the footer to be right.
			updateUsableFooter();
			usableList.stopRefresh();
			break;
		case 1:// 待激活
			prefsEditor.putString("NOTACTIVE_LAST_UPDATE_TIME_KEY", sDateFormat.format(new Date()));
			prefsEditor.commit();
			pendingItems.clear();
			if(liquanList!=null){
				pendingItems.addAll(liquanList);
			}
			pendingAdapter.setItems(pendingItems);
			updatePendingFooter();
			pendingList.stopRefresh();
			break;
		case 2:// 不可用
			prefsEditor.putString("USED_LAST_UPDATE_TIME_KEY", sDateFormat.format(new Date()));
			prefsEditor.commit();
			unusableItems.clear();
			if(liquanList!=null){
				unusableItems.addAll(liquanList);
			}
			unusableAdapter.setItems(unusableItems);
			updateUnusableFooter();
			unusableList.stopRefresh();
			break;
		default:
			break;
		}
	}

	/**
	 * Appends a further page to the tab's items and adapter instead of replacing them.
	 */
	final void onMoreDataLoaded(ArrayList<LiQuanData> liquanList, int type) {
		// There is no null check here, unlike onDataLoaded, so liquanList must not be null.
		finishRefresh(type);
		SimpleDateFormat sDateFormat = new SimpleDateFormat(getString(R.string.time_fortmat));
		switch (type) {
		case 0:// 可用
			usableItems.addAll(liquanList);
			usableAdapter.addItems(liquanList);
			updateUsableFooter();
			prefsEditor.putString("KEYONG_LAST_UPDATE_TIME_KEY", sDateFormat.format(new Date()));
			prefsEditor.commit();
			usableList.stopRefresh();
			break;
		case 1:// 待激活
			pendingItems.addAll(liquanList);
			pendingAdapter.addItems(liquanList);
			updatePendingFooter();
			prefsEditor.putString("NOTACTIVE_LAST_UPDATE_TIME_KEY", sDateFormat.format(new Date()));
			prefsEditor.commit();
			pendingList.stopRefresh();
			break;
		case 2:// 不可用
			unusableItems.addAll(liquanList);
			unusableAdapter.addItems(liquanList);
			updateUnusableFooter();
			prefsEditor.putString("USED_LAST_UPDATE_TIME_KEY", sDateFormat.format(new Date()));
			prefsEditor.commit();
			unusableList.stopRefresh();
			break;
		default:
			break;
		}
	}

	/**
	 * Makes sure a footer exists, then keeps it only while more pages remain. For example, with
	 * totalPages 3 and pageNum 1 the load-more text shows. At pageNum 3 the footer is removed, and
	 * the next call inflates a new one before checking again.
	 */
	private void updateUsableFooter() {
		// A count of zero means no footer was added yet or removeUsableFooter took it off, and
		// addUsableFooter then replaces usableFooter and its child references.
		if (usableList.getFooterViewsCount() == 0) {
			addUsableFooter();
		}
		if (usablePage.getTotalPages() > usablePage.getPageNum()) {
			usableFooter.setVisibility(View.VISIBLE);
			// Hides the progress bar that the load-more click showed and brings the text back.
			usableProgress.setVisibility(View.GONE);
			usableLoadMoreText.setVisibility(View.VISIBLE);
		} else {
			removeUsableFooter();
		}
	}

	private void removeUsableFooter() {
		usableList.removeFooterView(usableFooter);
	}

	private void addUsableFooter() {
		// Inflated with a null parent because addFooterView attaches it; the progress and text
		// views kept here are what the click and updateUsableFooter toggle.
		usableFooter = getLayoutInflater().inflate(R.layout.lottery_result_load_more_footer, null);
		usableProgress = usableFooter.findViewById(R.id.footer_progressbar);
		usableLoadMoreText = (TextView) usableFooter.findViewById(R.id.load_more_txt);
		usableFooter.findViewById(R.id.load_more).setOnClickListener(this);
		usableList.addFooterView(usableFooter);
	}
	
	private void removeUnusableFooter() {
		unusableList.removeFooterView(unusableFooter);
	}

	/**
	 * Same rule as updateUsableFooter, applied to tab 2 with unusablePage.
	 */
	private void updateUnusableFooter() {
		if (unusableList.getFooterViewsCount() == 0) {
			addUnusableFooter();
		}
		if (unusablePage.getTotalPages() > unusablePage.getPageNum()) {
			unusableFooter.setVisibility(View.VISIBLE);
			unusableProgress.setVisibility(View.GONE);
			unusableLoadMoreText.setVisibility(View.VISIBLE);
		} else {
			removeUnusableFooter();
		}
	}

	private void addUnusableFooter() {
		unusableFooter = getLayoutInflater().inflate(R.layout.lottery_result_load_more_footer, null);
		unusableProgress = unusableFooter.findViewById(R.id.footer_progressbar);
		unusableLoadMoreText = (TextView) unusableFooter.findViewById(R.id.load_more_txt);
		// Tab 2's footer uses a listener object instead of onClick, whose load_more case drives
		// the usable footer's views.
		unusableFooter.findViewById(R.id.load_more).setOnClickListener(new LiQuanUnusableMoreListener(this));
		unusableList.addFooterView(unusableFooter);
	}
	
	private void removePendingFooter() {
		pendingList.removeFooterView(pendingFooter);
	}

	/**
	 * Same rule as updateUsableFooter, applied to tab 1 with pendingPage.
	 */
	private void updatePendingFooter() {
		if (pendingList.getFooterViewsCount() == 0) {
			addPendingFooter();
		}
		if (pendingPage.getTotalPages() > pendingPage.getPageNum()) {
			pendingFooter.setVisibility(View.VISIBLE);
			pendingProgress.setVisibility(View.GONE);
			pendingLoadMoreText.setVisibility(View.VISIBLE);
		} else {
			removePendingFooter();
		}
	}

	private void addPendingFooter() {
		pendingFooter = getLayoutInflater().inflate(R.layout.lottery_result_load_more_footer, null);
		pendingProgress = pendingFooter.findViewById(R.id.footer_progressbar);
		pendingLoadMoreText = (TextView) pendingFooter.findViewById(R.id.load_more_txt);
		pendingFooter.findViewById(R.id.load_more).setOnClickListener(new LiQuanPendingMoreListener(this));
		pendingList.addFooterView(pendingFooter);
	}
	
	/**
	 * Stores the paging info for a load under its tab index. A null page keeps the previous
	 * PageInfo, and an unknown type is ignored.
	 */
	void setPage(PageInfo page,int type){
		if(page!=null){
			switch (type) {
			case 0:
				usablePage = page;
				break;
			case 1:
				pendingPage = page;
				break;
				
			case 2:
				unusablePage = page;
				break;
			default:
				break;
			}
		}
		
	}

	// 初始化一些数据
	private void initData() {
		dataHelper = AppConfig.getInstance(this);
		// Without a network only a toast is shown, and no request starts.
		if (AppUtils.isNetworkAvailable(this)) {
			//load
			usableList.setFirstShowHeader(true);
			// Shows the pull header as if the user had pulled. The tab-0 request below relies on
			// viewPager still being at position 0.
			usableList.handleRefresh();
			usablePage = new PageInfo();
			requestData(false);
		} else {
			// 没有网络
			showToast(getString(R.string.network_not_connected));
		}

	}

	/**
	 * Starts a CouponListTask for the tab shown in viewPager. With more set, it asks for the page
	 * after the tab's PageInfo page; otherwise it asks for that page itself. For example, pageNum
	 * 2 sends "3" with more and "2" without. The tab index travels with the task so the result can
	 * find its tab.
	 */
	void requestData(boolean more) {
		if (loadTask != null && loadTask.isRunning()) {
			// The running task may be for another tab, so the shown tab's refresh is ended here.
			finishRefresh(viewPager.getCurrentItem());
		} else {
			// A task that is no longer running but whose thread is still alive is interrupted and
			// dropped before the new one is made.
			if (loadTask != null && loadTask.isAlive()) {
				loadTask.interrupt();
				loadTask = null;
			}
			String url = dataHelper.getCouponListUrl();
			// These defaults apply only if the position falls outside 0 to 2.
			String queryName = "normalUse";
			int pagenum=0;
			switch (viewPager.getCurrentItem()) {
			case 0:
				queryName = "normalUse";
				pagenum = more?usablePage.getPageNum()+1:usablePage.getPageNum();
				break;
			case 1:
				queryName = "notActivity";
				pagenum = more?pendingPage.getPageNum()+1:pendingPage.getPageNum();
				break;
			case 2:
				queryName = "cantUse";
				pagenum = more?unusablePage.getPageNum()+1:unusablePage.getPageNum();
				break;
			default:
				break;
			}

			loadTask = new CouponListTask(this,resultHandler,url,queryName,""+pagenum,more,viewPager.getCurrentItem());
			loadTask.start();
		}
	}

	/**
	 * Ends one tab's refresh state and shows its stored last-update time, or an empty string if
	 * none is saved. The null checks cover a call made before initLists.
	 */
	void finishRefresh(int type) {
		switch (type) {
		case 0:
			if (usableList != null) {
				usableList.stopRefresh();
				usableList.hideHeader();
				usableList.setRefreshTime(prefs.getString("KEYONG_LAST_UPDATE_TIME_KEY", ""));
			}
			break;
		case 1:
			if (pendingList != null) {
				pendingList.stopRefresh();
				pendingList.hideHeader();
				pendingList.setRefreshTime(prefs.getString("NOTACTIVE_LAST_UPDATE_TIME_KEY", ""));
			}
			break;
		case 2:
			if (unusableList != null) {
				unusableList.stopRefresh();
				unusableList.hideHeader();
				unusableList.setRefreshTime(prefs.getString("USED_LAST_UPDATE_TIME_KEY", ""));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the three pages in position order 0, 1, 2 from the same xlist_item layout. Each
	 * adapter gets its tab's item list and index, and every list reports refreshes to this
	 * activity.
	 */
	private void initLists() {
		ArrayList<View> views = new ArrayList<View>();
		// 为ViewPage填充页卡
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// With attachToRoot false, viewPager only supplies layout params; FixedViewPagerAdapter
		// places the page.
		View usableView = layoutInflater.inflate(R.layout.xlist_item, viewPager, false);
		usableList = (XListView) usableView.findViewById(R.id.list);
		usableList.setRefreshTime(prefs.getString("KEYONG_LAST_UPDATE_TIME_KEY",""));
		usableList.setDividerHeight(0);
		usableAdapter = new LiquanAdapter(this,usableItems,0);
		usableList.setAdapter(usableAdapter);
		usableList.setXListViewListener(this);
		usableList.setSelector(R.drawable.list_selector);
		usableList.setOnItemClickListener(new LiQuanItemClickListener(LiQuanActivity.this));
		View llEmptyView1 = usableView.findViewById(R.id.empty_view);
		llEmptyView1.setOnClickListener(this);
		// The empty view appears while the adapter has no items; the unusable tab uses
		// setNoDataImg instead.
		usableList.setEmptyView(llEmptyView1);
		
		View pendingView = layoutInflater.inflate(R.layout.xlist_item, viewPager, false);
		pendingList = (XListView) pendingView.findViewById(R.id.list);
		pendingList.setDividerHeight(0);
		pendingList.setRefreshTime(prefs.getString("NOTACTIVE_LAST_UPDATE_TIME_KEY", ""));
		pendingAdapter = new LiquanAdapter(this,pendingItems,1);
		pendingList.setAdapter(pendingAdapter);
		pendingList.setXListViewListener(this);
		pendingList.setSelector(R.drawable.list_selector);
		// The pending list sets no item click listener, unlike the other two.
		View llEmptyView_2 = pendingView.findViewById(R.id.empty_view);
		llEmptyView_2.setOnClickListener(this);
		pendingList.setEmptyView(llEmptyView_2);
		
		View unusableView = layoutInflater.inflate(R.layout.xlist_item, viewPager, false);
		unusableList = (XListView) unusableView.findViewById(R.id.list);
		unusableList.setDividerHeight(0);
		unusableList.setRefreshTime(prefs.getString("USED_LAST_UPDATE_TIME_KEY", ""));
		unusableAdapter = new LiquanAdapter(this,unusableItems,2);
		unusableList.setAdapter(unusableAdapter);
		unusableList.setXListViewListener(this);
		unusableList.setNoDataImg(R.drawable.emptydata);
		unusableList.setSelector(R.drawable.list_selector);
		unusableList.setOnItemClickListener(new LiQuanFinishedItemClickListener(LiQuanActivity.this));

		views.add(usableView);
		views.add(pendingView);
		views.add(unusableView);
		FixedViewPagerAdapter viewPagerAdapter = new FixedViewPagerAdapter(views);
		viewPager.setAdapter(viewPagerAdapter);
	}

	@Override
	public void onRefresh() {
		switch (viewPager.getCurrentItem()) {
		case 0:
			usablePage = new PageInfo();
			requestData(false);
			break;
		case 1:
			pendingPage = new PageInfo();
			requestData(false);
			break;
			
		case 2:
			unusablePage = new PageInfo();
			requestData(false);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reloads the current tab on the property refresh broadcast; no sender puts extras.
	 */
	private BroadcastReceiver refreshReceiver = new LiQuanRefreshReceiver(this);
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws if the receiver is not registered, so the exception is logged
		// rather than ending teardown.
		try {
			if(refreshReceiver!=null){
				unregisterReceiver(refreshReceiver);
			}
		} catch (Exception e) {
			Log.e("LiQuanActivity", e.toString());
		}
	}
	
	/**
	 * Inflates the guide stub until its click stores LIQUAN_GUIDE as true. After inflation the stub
	 * leaves the hierarchy, and the null check covers a later lookup.
	 */
	final void showGuide() {
		if (!prefs.getBoolean("LIQUAN_GUIDE", false)) {
			ViewStub guideStub = (ViewStub) findViewById(R.id.liquan_guide);
			if (guideStub != null) {
				View view = guideStub.inflate();
				view.setOnClickListener(new LiQuanGuideClickListener(LiQuanActivity.this,view));
			}
		}
	}
}
