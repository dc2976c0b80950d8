/*
 * Displays the user's invite code as one bordered box per character, a total amount and a paged
 * list of invite records. onCreate builds the header rows and then attaches an InviteAdapter over
 * inviteList, starting a refresh only when the network is up. A pull refresh and a footer tap both
 * go through loadInvites, which starts a ReferralRewardTask that reports back through the handler.
 * pageInfo is shared between calls: a refresh replaces it and a load-more reads its page number,
 * so a refresh must come first.
 */
package com.telnolix.openaccount;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrovex.adapter.InviteAdapter;
import com.jalrovex.core.AppConfig;
import com.jalrovex.core.AppUtils;
import com.jalrovex.data.InviteData;
import com.jalrovex.data.PageInfo;
import com.jalrovex.net.ReferralRewardTask;
import com.jalrovex.ui.XListView;
import com.jalrovex.ui.XListView.IXListViewListener;
import com.jalrovex.ui.XListViewFooter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MyInviteActivity extends BaseActivity implements OnClickListener,
		IXListViewListener {
	XListView listView;
	XListViewFooter footer;
	private TextView totalAmountView;
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
			Locale.getDefault());
	PageInfo pageInfo;
	SharedPreferences prefs;

	private String inviteCode;
	private LinearLayout inviteCodeLayout;

	private ArrayList<InviteData> inviteList = new ArrayList<InviteData>();

	InviteAdapter adapter;

	/**
	 * The callback wraps this activity, and the same handler is handed to every
	 * ReferralRewardTask.
	 */
	private Handler handler = new Handler(new MyInviteHandlerCallback(this));
	private ReferralRewardTask requestThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intite);
		initView();
		setupList();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.header_title);
		title.setVisibility(View.VISIBLE);
		title.setText(getString(R.string.share_my));
		title.setOnClickListener(this);
		TextView backBt = (TextView) findViewById(R.id.header_back);
		backBt.setVisibility(View.VISIBLE);
		backBt.setOnClickListener(this);

		listView = (XListView) findViewById(R.id.list);

		footer = new XListViewFooter(this);
		footer.setOnClickListener(this);
		listView.addFooterView(footer);
		footer.hide();

		// This needs listView from the line above. It also fills inviteCodeLayout and
		// totalAmountView, which showInviteCode writes to later.
		this.addListHeaders();
	}

	// Expects "inviteCode,amount"
	final void showInviteCode(String codeAndAmount) {
		// For example, "AB12,50" gives four code boxes and the text "50元". Input with no comma or
		// with extra commas gives a length other than 2 and is ignored, and so is "AB12,", because
		// split drops the trailing empty piece.
		if (TextUtils.isEmpty(codeAndAmount))
			return;
		String[] str = codeAndAmount.split(",");
		if (str == null || str.length != 2)
			return;
		inviteCode = str[0];
		showCodeBoxes(inviteCode);

		totalAmountView.setText(str[1] + "元");
	}

	private void addListHeaders() {
		View header = LayoutInflater.from(this).inflate(
				R.layout.share_header, null);
		inviteCodeLayout = (LinearLayout) header.findViewById(R.id.yaoqingma);
		View share = header.findViewById(R.id.share);
		share.setOnClickListener(this);
		listView.addHeaderView(header);

		View share_header = LayoutInflater.from(this).inflate(
				R.layout.invite_item_header, null);
		totalAmountView = (TextView) share_header
				.findViewById(R.id.invite_time);

		listView.addHeaderView(share_header);

		// A bare View with the divider colour acts as a separator row between header blocks.
		View view = new View(this);
		view.setBackgroundResource(R.color.divider_color);
		listView.addHeaderView(view);

		// This row holds the column titles for the invite list below.
		View ll = LayoutInflater.from(this).inflate(R.layout.inviteheader_item,
				null);
		TextView invite_time = (TextView) ll.findViewById(R.id.invite_time);
		TextView invite_mobile = (TextView) ll
				.findViewById(R.id.invite_mobile);
		TextView invite_result = (TextView) ll
				.findViewById(R.id.invite_result);
		invite_mobile.setText("邀请人姓名");
		invite_time.setText("礼券金额|获得时间");
		invite_result.setText("礼券状态");
		listView.addHeaderView(ll);

	}

	private void setupList() {
		adapter = new InviteAdapter(this, inviteList);

		listView.setAdapter(adapter);

		prefs = getPreferences(Context.MODE_PRIVATE);
		// The stored refresh time comes from this activity's private preferences, and it is an
		// empty string when nothing has been saved yet.
		String time = prefs.getString("INVITE_LAST_UPDTATE_TIME", "");
		listView.setRefreshTime(time);

		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.divider_color)));
		listView.setDividerHeight(1);
		listView.setXListViewListener(this);

		// Without a network there is only a toast and no first load, so the list stays empty until
		// the user refreshes.
		if (!AppUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.network_not_connected));
		} else {
			listView.handleRefresh();
		}
	}

	private void showCodeBoxes(String code) {
		// Ten dip is converted to pixels for the padding, and half of it is used for the side
		// margins between boxes.
		int boxsize = 10;
		boxsize = AppUtils.dip2px(this, boxsize);
		// Old boxes are cleared first so repeated calls replace the code instead of adding to it.
		inviteCodeLayout.removeAllViewsInLayout();
		// An empty code shows a hint row instead of boxes.
		if (TextUtils.isEmpty(code)) {
			TextView txt = new TextView(this);
			txt.setPadding(boxsize, boxsize, boxsize, boxsize);
			txt.setTextColor(getResources().getColor(R.color.usercenter_name_color));
			txt.setText("绑定身份证和银行卡后才能获得邀请码哦~");
			inviteCodeLayout.addView(txt);
			return;
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		params.setMargins(boxsize / 2, 0, boxsize / 2, 0);
		if (!TextUtils.isEmpty(code)) {
			// Each character gets its own TextView, and all of them share the same layout params.
			for (int i = 0; i < code.length(); i++) {
				TextView txt = new TextView(this);
				txt.setTextColor(getResources().getColor(R.color.black));
				txt.setBackgroundResource(R.drawable.share_item_border);
				txt.setLayoutParams(params);
				txt.setPadding(boxsize, boxsize, boxsize, boxsize);
				txt.setText("" + code.charAt(i));
				inviteCodeLayout.addView(txt);
			}
		}

	}

	@Override
	public void onClick(View v) {
		// The footer is matched by identity because it is built in code rather than found by an
		// id.
		if (v == footer) {
			footer.loading();
			loadInvites(true);
			return;
		}
		int id = v.getId();
		switch (id) {
		case R.id.header_back:
			finish();
			break;
		case R.id.share:
			// inviteCode is set only by showInviteCode, so it stays empty until that has run.
			if(TextUtils.isEmpty(inviteCode)){
				showToast("未获取到您的邀请码，请稍后重试!");
			}else {
				AppConfig.getInstance(this);
				AppUtils.shareInvite(this, inviteCode, AppConfig.getUserName());
			}  
			break;
		}
	}

	private void loadInvites(boolean loadmore) {
		// A task that is still running blocks a new request. A thread that is alive but not
		// running is interrupted and dropped.
		if (requestThread != null && requestThread.isRunning())
			return;
		if (requestThread != null && requestThread.isAlive()) {
			requestThread.interrupt();
			requestThread = null;
		}
		String pagenum;
		// A refresh restarts at page "1". A load-more asks for the next page, so page 2 becomes
		// "3".
		if (!loadmore) {
			pageInfo = new PageInfo();
			pagenum = "1";
		} else {
			int np = pageInfo.getPageNum() + 1;
			pagenum = "" + np;
		}
		AppConfig.getInstance(this);
		String url = AppConfig.getInviteCouponUrl();

		requestThread = new ReferralRewardTask(this, handler, url, pagenum);
		requestThread.start();
	}
	
	@Override
	public void onRefresh() {
		loadInvites(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
