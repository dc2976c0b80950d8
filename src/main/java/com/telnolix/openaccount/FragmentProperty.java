/*
 * Shows the user's asset figures in a pull-to-refresh list that wraps one inflated content view
 * holding the animated total, available, invested and income amounts, plus buttons that open other
 * screens. A load, started from onCreateView when an access token exists or by pulling the list,
 * runs an AssetRequest that reports to the fragment's handler. The in and out buttons set
 * rechargeType and run a RechargeTypeTask on the same handler, and onRechargeSelected routes the
 * user by channel key, real-name state and bind-card flag. A receiver for the property-refresh
 * broadcast action lives from onCreate to onDestroy.
 */
package com.telnolix.openaccount;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrovex.core.AppConfig;
import com.jalrovex.core.AppUtils;
import com.jalrovex.data.KeyValueData;
import com.jalrovex.net.AssetRequest;
import com.jalrovex.net.RechargeTypeTask;
import com.jalrovex.ui.RiseNumberTextView;
import com.jalrovex.ui.XListView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 
 * 资产
 * 
 */

public class FragmentProperty extends Fragment implements View.OnClickListener,
		XListView.IXListViewListener,MainActivity.VisibilityListener {

	public static int animationDuration = 1000;

	//XListView
	XListView listView;
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	/**
	 * Preference key holding the list's last refresh time, which onCreateView hands to the list
	 * before starting an automatic refresh.
	 */
	final String updateKey = "property_update";
	SharedPreferences prefs;
	boolean pendingRefresh;
	
	private BroadcastReceiver receiver = new PropertyRefreshReceiver(this);
	private TextView headerTitleView;
	
	private AssetRequest propertyTask;
	private RechargeTypeTask rechargeTypeTask;
	ProgressDialog progressDialog;
	
	/**
	 * Set to 10 by the in button and 12 by the out button before the pay config is fetched;
	 * onCreate starts it at 10.
	 */
	int rechargeType; //充值类型
	
	//控件区域
	RiseNumberTextView totalView; //总资产
	TextView availableMoneyView; //可用金额
	TextView boughtMoneyView; //购买总额》被投金额
	TextView expectIncomeView; //预期收益
	TextView allIncomeView; //总收益
	
	double allAmount = 0.00;
	String totalText = "0.00";
	double availableAmount = 0.00;

	/**
	 * 两个金额相减并格式化为两位小数，解析失败时返回“--”
	 */
	static String subtractFormatted(String allAmounts,String availableAmount) {
		// A null argument also ends in "--", since Double.valueOf throws and the catch takes every
		// exception. Example: "1500.5" minus "200.25" is 1300.25, formatted "1300.25"; a negative
		// difference keeps its sign, as in "-0.50".
		String amount = "--";
		try {
			double difference = Double.valueOf(allAmounts) - Double.valueOf(availableAmount);
			DecimalFormat df = new DecimalFormat("0.00");
			amount = df.format(difference);
		} catch (Exception e) {

		}
		return amount;
	}

	// 创建时注册刷新广播并读取偏好设置
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//注册接收者
		final IntentFilter filter = new IntentFilter();
		filter.addAction("com.jinding.PROPERTY_REFRESH_BCAST");
		// Registered on the activity, so onDestroy() has to unregister it from an attached activity.
		getActivity().registerReceiver(receiver, filter);
		prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
		rechargeType = 10;
	}

	// 创建视图
	@Override
	public final View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_property, container,
				false);
		View headerView = inflater.inflate(R.layout.property_content, null);
		bindViews(view, headerView);
		headerTitleView.setVisibility(View.VISIBLE);
		headerTitleView.setText("资产");
		//自动刷新
		AppConfig.getInstance(getActivity());
		String token = AppConfig.getAccessToken();
		// Automatic refresh only runs for a logged-in user, judged by a non-empty access token;
		// otherwise the figures keep their defaults until the list is pulled.
		if(!TextUtils.isEmpty(token)){
				listView.setRefreshTime(prefs.getString(updateKey, ""));
				listView.handleRefresh();
		}
			
		return view;
	}
	

	/**
	 * Sets the target number and duration, shows totalText as the starting text, then queues the
	 * start task on the view rather than starting inline; the end listener set in bindViews
	 * receives completion.
	 */
	void animateTotal(float number) {
		totalView.withNumber(number);
		totalView.setDuration(animationDuration);
		totalView.setText(totalText);
		totalView.post(new FragmentPropertyStartTask(this));
	}
	/**
	 * Wires each figure and button of the content view, makes this fragment the click and list
	 * listener, and adds the content as a footer with no adapter, so pull-to-refresh wraps a
	 * single fixed view.
	 */
	private void bindViews(View layout,View headerView) {
		totalView = (RiseNumberTextView) headerView.findViewById(R.id.property_all);
		totalView.setOnEnd(new FragmentPropertyEndListener(this));
		availableMoneyView = (TextView) headerView.findViewById(R.id.property_available_money);
		boughtMoneyView = (TextView) headerView.findViewById(R.id.property_bought_money);
		expectIncomeView = (TextView) headerView.findViewById(R.id.property_expect_income);
		allIncomeView = (TextView) headerView.findViewById(R.id.property_all_income);
		headerView.findViewById(R.id.property_liquan).setOnClickListener(this);
		headerView.findViewById(R.id.property_account_detail).setOnClickListener(this);
		headerView.findViewById(R.id.property_out).setOnClickListener(this);
		headerView.findViewById(R.id.property_in).setOnClickListener(this);
		headerView.findViewById(R.id.property_detail).setOnClickListener(this);
		headerView.findViewById(R.id.total_to_earn).setOnClickListener(this);
		headerView.findViewById(R.id.total_earned).setOnClickListener(this);
		headerTitleView = (TextView) layout.findViewById(R.id.header_title);
		//设置listView
		listView = (XListView)layout.findViewById(R.id.property_list);
		listView.addFooterView(headerView);
		listView.setXListViewListener(this);
		listView.setAdapter(null);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		switch (v.getId()) {
		case R.id.property_liquan:
			Intent liquanIntent = new Intent(getActivity(), LiQuanActivity.class);
			startActivity(liquanIntent);
			break;
		case R.id.property_account_detail:
			Intent detailIntent = new Intent(getActivity(), AccountDetailActivity.class);
			detailIntent.putExtra("ACCOUNT_TYPE", "charge");
			startActivity(detailIntent);
			break;
		case R.id.property_in:
			// The in and out buttons differ only in rechargeType; both fetch the pay config and
			// show the progress dialog, and the reply goes to the fragment's handler.
			rechargeType = 10;
			loadRechargeType();
			break;
		case R.id.property_out:
			rechargeType = 12;
			loadRechargeType();
			break;
		case R.id.property_detail:
			intent.setClass(getActivity(), AllPropertyDetailActivity.class);
			intent.putExtra("PROPERTY_ALL", allAmount);
			intent.putExtra("PROPERTY_AVAILABLE", availableAmount);
			startActivity(intent);
			break;
		case R.id.total_to_earn:
		case R.id.total_earned:
			// One intent factory serves both income buttons; the boolean is true only for
			// total_to_earn, and both income figures are passed as the text currently shown.
			Intent earningsIntent = EarningsActivity.createIntent(getActivity(), expectIncomeView.getText().toString(), allIncomeView.getText().toString(), v.getId() == R.id.total_to_earn);
			startActivity(earningsIntent);
			break;

		default:
			break;
		}
	}

	// 销毁时注销广播接收者
	@Override
	public final void onDestroy() {
		super.onDestroy();
		if(receiver != null)
			getActivity().unregisterReceiver(receiver);
	}

	@Override
	public final void setActive(boolean visible) {
		// On becoming visible, a finished load's refresh indicator is stopped, and the total is
		// re-animated from allAmount, narrowed to float, unless an animation is already running.
		if(visible) stopListRefresh();
		if (visible && totalView != null && !totalView.isRunning()) {
			totalView.post(new Runnable() {
				@Override
				public void run() {
					animateTotal((float) allAmount);
				}
			});
		}
	}

	private void stopListRefresh() {
		// Only a task that was started and no longer runs ends the indicator, so a refresh still
		// in flight keeps it spinning.
		if (propertyTask != null && !propertyTask.isRunning() && listView != null)
			listView.stopRefresh();
	}

	void showToast(String msg){
		if(getActivity()!=null)
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Reloads the asset summary unless a load is already under way.
	 */
	final void reloadProperty() {
		// While the current task reports isAlive the call does nothing; onRefresh, by contrast,
		// always goes through loadAccountInfo and replaces a running task.
		if (propertyTask == null || !propertyTask.isAlive())
			loadAccountInfo();
	}

	private void loadAccountInfo() {
		// A running task is interrupted and dropped before a new one is built; a stopped task is
		// simply replaced. Every new task posts to the shared handler.
		if (propertyTask!=null) {
			if(propertyTask.isRunning()){
				propertyTask.interrupt();
				propertyTask = null;
			}
		}
		AppConfig.getInstance(getActivity());
		String url = AppConfig.getAccountUrl();
		propertyTask = new AssetRequest(getActivity(), handler, url);
		propertyTask.start();
	}

	private void loadRechargeType() {
		if (rechargeTypeTask!=null) {
			if(rechargeTypeTask.isRunning()){
				rechargeTypeTask.interrupt();
				rechargeTypeTask = null;
			}
		}
		AppConfig.getInstance(getActivity());
		String url = AppConfig.getPayConfigUrl();
		rechargeTypeTask = new RechargeTypeTask(getActivity(), handler, url);
		rechargeTypeTask.start();
		if(progressDialog == null)
			progressDialog = AppUtils.showProgressDialog(getActivity());
		else
			progressDialog.show();
	}

	@Override
	public void onRefresh() {
		loadAccountInfo();
	}
	
	private Handler handler = new FragmentPropertyHandler(this);

	/**
	 * Example: with a bound card, type 10 and key "llzf" open RechargeActivity with IS_LIANLIAN;
	 * type 12 with "ebatong" also opens RechargeActivity, without that flag; type 10 with
	 * "ebatong" opens EBatRechargeActivity. With no bound card, the key alone picks the binding
	 * screen.
	 */
	void onRechargeSelected(final int type, final KeyValueData data) {
		
		if(data == null)
			showToast("出问题啦，等一会儿再试试吧");
		else{
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AppConfig.getInstance(getActivity());
			String realName = AppConfig.getUserName();
			// A user whose stored name equals the unverified marker goes to identity verification
			// before any payment screen.
			if("未实名".equals(realName) ){
					showToast("请先实名后再进行下一步操作");
					intent.setClass(getActivity(), IdentityActivity.class);
					startActivity(intent);
			}
			else{
				AppConfig.getInstance(getActivity());
				String bindCardFlag = AppConfig.getBindCardFlag();
				if (TextUtils.isEmpty(bindCardFlag) || "0".equals(bindCardFlag)) {
					if("llzf".equals(data.getKey())){
						intent.setClass(getActivity(), BindingCardActivity.class);
						AppConfig.getInstance(getActivity());
						intent.putExtra("BindingCardActivity_REALNAME", AppConfig.getUserName());
						startActivity(intent);
					}else if("ebatong".equals(data.getKey())){
						intent.setClass(getActivity(), EBatBindActivity.class);
						AppConfig.getInstance(getActivity());
						intent.putExtra("BindingCardActivity_REALNAME", AppConfig.getUserName());
						startActivity(intent);
					}else
						showToast("由于系统升级，请您下载最新版进行操作");
				} else {
					// Outside the out type, only "ebatong" has its own screen and any other key
					// except "llzf" gets the upgrade toast; the out type or "llzf" always goes to
					// RechargeActivity carrying the type.
					if(12!=type && !"llzf".equals(data.getKey()))
						if("ebatong".equals(data.getKey())){
							intent.setClass(getActivity(), EBatRechargeActivity.class);
							startActivity(intent);
						}else
							showToast("由于系统升级，请您下载最新版进行操作");
					else{
						intent.setClass(getActivity(), RechargeActivity.class);
						intent.putExtra("OPTIONTYPE", type);
						if(10 == type)
							intent.putExtra("IS_LIANLIAN", true);
						startActivity(intent);
					}
				}
			}
		}
	
	}

	// 恢复时处理挂起的刷新
	@Override
	public final void onResume() {
		super.onResume();
		// The flag is cleared after one stop attempt, so a later resume does nothing unless it is
		// set again.
		if(pendingRefresh) {
			stopListRefresh();
			pendingRefresh = false;
		}
	}
}
