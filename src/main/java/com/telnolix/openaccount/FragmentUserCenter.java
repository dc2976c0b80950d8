/*
 * Shows the user-center page: a pull-to-refresh list wrapping one content view with avatar, name,
 * phone, security level and bind-card state, plus buttons that open account screens. onCreateView
 * fills name, phone and bind-card label from AppConfig, starts an automatic UserCenterRequest when
 * a token exists and the network is up, and registers for two user-info refresh broadcast actions
 * until onDestroyView. The bank-card button either fetches the pay config through a
 * RechargeTypeTask or goes straight to RechargeActivity; both tasks report to the same handler.
 */
package com.telnolix.openaccount;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrovex.core.AppConfig;
import com.jalrovex.core.AppUtils;
import com.jalrovex.net.RechargeTypeTask;
import com.jalrovex.net.UserCenterRequest;
import com.jalrovex.ui.RoundImageView;
import com.jalrovex.ui.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 个人中心
 */

public class FragmentUserCenter extends Fragment implements View.OnClickListener,
		XListView.IXListViewListener,MainActivity.VisibilityListener{

	RoundImageView photoView; // 用户头像
	private TextView nameView; // 用户姓名
	private TextView phoneView; // 用户手机号
	private TextView securityLevelView; // 安全等级
	private ProgressBar securityProgress; // 安全ProgressBar
	private TextView bindCardView; //绑卡
	
	private UserCenterRequest infoTask;
	private RechargeTypeTask bankTask;
	ProgressDialog progressDialog;

	//XListView
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	/**
	 * Preference key for the list's last refresh time, distinct from the key the asset screen
	 * uses.
	 */
	final String updateKey = "usercenter_update";
	SharedPreferences prefs;
	/**
	 * Checked and cleared in onResume, which then stops the refresh indicator if the load has
	 * finished.
	 */
	boolean pendingRefresh;
	
	private TextView headerTitleView; 
	
	/**
	 * Starts empty and is passed to UserMsgActivity as USER_PHOTO.
	 */
	String photoUrl = "";
	private BroadcastReceiver receiver = new UserCenterRefreshReceiver(this);
	
	static void loadPhoto(ImageView image, String url) {// 加载头像
		// Resets the image first, shows the default photo while loading, caches in memory and on
		// disk, and decodes as RGB_565, which stores no alpha and uses two bytes per pixel. The
		// url is passed through AppUtils.getImageUrl with the image's context before loading.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.showImageOnLoading(R.drawable.photo_default)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader loader = ImageLoader.getInstance();
		loader.displayImage(AppUtils.getImageUrl(image.getContext(), url), image, options);
	}
	
	// 创建视图并注册用户信息刷新广播
	@Override
	public final View onCreateView(LayoutInflater inflater,ViewGroup container, android.os.Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_usercenter, container,false);
		View contentView = inflater.inflate(R.layout.usercenter_content, null);
		// Read before bindViews and the auto-refresh below, which uses it for the saved refresh
		// time.
		prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
		bindViews(view, contentView);
		headerTitleView.setText("个人中心");
		// Fills the labels from stored config before any network reply, so the page shows stored
		// values at once.
		refreshUserInfo();
		//是否自动刷新
		AppConfig.getInstance(getActivity());
		String token = AppConfig.getAccessToken();
		// Unlike the asset screen, this also requires a network connection before starting the
		// automatic refresh.
		if(!TextUtils.isEmpty(token) && AppUtils.isNetworkAvailable(getActivity())){
			listView.setRefreshTime(prefs.getString(updateKey, ""));
			listView.handleRefresh();
		}
		//注册接收器
		final IntentFilter filter = new IntentFilter();
		filter.addAction("com.jinding.USERINFO_REFRESH_BCAST");
		filter.addAction("com.jinding.USERINFO_REFRESH_BCAST_DEALY");
		// Registered on every view creation and unregistered in onDestroyView().
		getActivity().registerReceiver(receiver, filter);
		return view;
	}
	
	// 恢复时处理挂起的刷新
	@Override
	public final void onResume() {
		super.onResume();
		if(pendingRefresh) {
			stopListRefresh();
			pendingRefresh = false;
		}
	}
	
	private void stopListRefresh(){
		// Only a started task that has stopped running ends the indicator; a load still in flight
		// keeps it spinning.
		if (infoTask != null && !infoTask.isRunning() && listView != null)
			listView.stopRefresh();
	}
	
	XListView listView;
	/**
	 * Wires the buttons to onClick and adds the content view as the list's footer with no adapter;
	 * the title is made visible here, and onCreateView sets its text afterwards.
	 */
	private void bindViews(View layout,View contentView) {
		photoView = (RoundImageView) contentView.findViewById(R.id.usercenter_photo);
		nameView = (TextView) contentView.findViewById(R.id.usercenter_name);
		phoneView = (TextView) contentView.findViewById(R.id.usercenter_phone);
		securityLevelView = (TextView) contentView.findViewById(R.id.usercenter_security_level);
		securityProgress = (ProgressBar) contentView.findViewById(R.id.usercenter_security_progress);
		bindCardView = (TextView) contentView.findViewById(R.id.usercenter_cardflag);
		contentView.findViewById(R.id.user_center_mybankcard).setOnClickListener(this);
		contentView.findViewById(R.id.user_center_securitymgr).setOnClickListener(this);
		contentView.findViewById(R.id.user_center_share).setOnClickListener(this);
		contentView.findViewById(R.id.user_center_help).setOnClickListener(this);
		contentView.findViewById(R.id.user_center_kefu).setOnClickListener(this);
		contentView.findViewById(R.id.user_center_more).setOnClickListener(this);
		contentView.findViewById(R.id.usercenter_info).setOnClickListener(this);
		listView = (XListView)layout.findViewById(R.id.usercenter_list);
		listView.addFooterView(contentView);
		listView.setAdapter(null);
		listView.setXListViewListener(this);
		headerTitleView = (TextView) layout.findViewById(R.id.header_title);
		headerTitleView.setVisibility(View.VISIBLE);
	}


	final void refreshUserInfo() {
		// 银行卡信息
		String bindCardFlag = null;
		AppConfig.getInstance(getActivity());
		bindCardFlag = AppConfig.getBindCardFlag();
		// An empty flag or "0" counts as unbound and any other value shows the bound label, the
		// same test the bank-card button uses.
		if (TextUtils.isEmpty(bindCardFlag) || "0".equals(bindCardFlag)) 
			bindCardView.setText("未绑定");
		else
			bindCardView.setText("已绑定");
		// 用户基本信息
		 AppConfig.getInstance(getActivity());
		 nameView.setText(AppConfig.getUserName());
		 AppConfig.getInstance(getActivity());
		 phoneView.setText(AppConfig.getPhone());
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		switch (v.getId()) {
		case R.id.usercenter_info:
			// A null phone view, or any phone text other than the login/register placeholder,
			// counts as signed in; only that placeholder leads to LoginActivity.
			if(phoneView ==null || !phoneView.getText().toString().equals("登陆/注册")){
				String realName=null;
				AppConfig.getInstance(getActivity());
				realName = AppConfig.getUserName();
					// Signed-in users without real-name verification go to IdentityActivity first;
					// verified users open UserMsgActivity with the photo URL.
					if ("未实名".equals(realName))  {
						showToast("请先实名后再进行下一步操作");
						intent.setClass(getActivity(), IdentityActivity.class);
					}else{
						intent.putExtra("USER_PHOTO", photoUrl);
						intent.setClass(getActivity(), UserMsgActivity.class);
					}
			}else{
				intent.setClass(getActivity(), LoginActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.user_center_mybankcard:
			String realName=null;
			AppConfig.getInstance(getActivity());
			realName = AppConfig.getUserName();
			// Same unverified-name check as the info row, so the bank-card path is never reached
			// before identity verification.
			if("未实名".equals(realName)) {
				showToast("请先实名后再进行下一步操作");
				intent.setClass(getActivity(), IdentityActivity.class);
				startActivity(intent);
			}else{
				String bindCardFlag = null;
				AppConfig.getInstance(getActivity());
				bindCardFlag = AppConfig.getBindCardFlag();
				// With no bound card, the pay config is fetched first, and UserCenterHandler opens
				// the binding screen that the reply names.
				if(TextUtils.isEmpty(bindCardFlag) || "0".equals(bindCardFlag)) 
				requestBankInfo();
				else{
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(getActivity(), RechargeActivity.class);
					// 11 is the option type this button passes; the asset screen's in and out
					// buttons pass 10 and 12.
					intent.putExtra("OPTIONTYPE", 11);
					startActivity(intent);
				}
			}
			break;
		case R.id.user_center_securitymgr:
			Intent mgr = new Intent(getActivity(), SecurityMgrActivity.class);
			startActivity(mgr);
			break;
		case R.id.user_center_share:
			intent.setClass(getActivity(), MyInviteActivity.class);
			startActivity(intent);
			break;
		case R.id.user_center_kefu:
			// The chat URL is read from config on each click and handed to AppUtils.openChat.
			AppConfig.getInstance(getActivity());
			String chaturl = AppConfig.getChatUrl();
			AppUtils.openChat(getActivity(), chaturl);
			break;
		case R.id.user_center_more:
			intent.setClass(getActivity(), SettingsActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	// 销毁时注销广播接收器
	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		if(receiver!=null)
			getActivity().unregisterReceiver(receiver);
	}

	@Override
	public final void setActive(boolean visible) {
		// Becoming visible only stops a finished load's indicator; unlike the asset screen,
		// nothing is re-animated.
		if (visible && infoTask != null && !infoTask.isRunning())
			if (listView != null)
				listView.stopRefresh();
	}
	void showToast(String msg){
		if(getActivity()!=null)
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
	private void loadUserInfo() {
		// A running request is interrupted and dropped before being replaced, so every pull starts
		// a fresh request.
		if (infoTask!=null) {
			if(infoTask.isRunning()){
				infoTask.interrupt();
				infoTask = null;
			}
		}
		AppConfig.getInstance(getActivity());
		String url = AppConfig.getUserQueryUrl();
		infoTask = new UserCenterRequest(getActivity(), handler, url);
		infoTask.start();
	}

	private void requestBankInfo() {
		if (bankTask!=null) {
			if(bankTask.isRunning()){
				bankTask.interrupt();
				bankTask = null;
			}
		}
		AppConfig.getInstance(getActivity());
		String url = AppConfig.getPayConfigUrl();
		bankTask = new RechargeTypeTask(getActivity(), handler, url);
		bankTask.start();
		if(progressDialog == null)
			progressDialog = AppUtils.showProgressDialog(getActivity());
		else
			progressDialog.show();
	}

	/**
	 * Initialised with the fragment, so both tasks can be given it from the first click or
	 * refresh.
	 */
	Handler handler = new UserCenterHandler(this);


	@Override
	public void onRefresh() {
		loadUserInfo();
	}

}
