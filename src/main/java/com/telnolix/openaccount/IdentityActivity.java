/*
 * Collects a real name and ID-card number, checks them locally, then sends a RealNameRequest whose
 * replies go to a handler built on IdentityMessageCallback. loadRechargeType fetches the pay
 * config on that same handler, and onChannelSelected opens the card-binding screen for a channel
 * entry and closes this screen.
 */
package com.telnolix.openaccount;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrovex.core.AppConfig;
import com.jalrovex.core.AppUtils;
import com.jalrovex.data.KeyValueData;
import com.jalrovex.net.RealNameRequest;
import com.jalrovex.net.RechargeTypeTask;

public class IdentityActivity extends BaseActivity implements View.OnClickListener {

	private EditText nameInput;
	private EditText idInput;

	
	private RealNameRequest verifyTask;
	private RechargeTypeTask rechargeTypeTask;
	ProgressDialog progressDialog;
	String realName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identify);
		initViews();
	}

	private void initViews() {
		View back = findViewById(R.id.header_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText("实名认证");
		title.setVisibility(View.VISIBLE);
		nameInput = (EditText) findViewById(R.id.name);
		idInput = (EditText) findViewById(R.id.identity);

		View btNext = findViewById(R.id.nextStep);
		btNext.setOnClickListener(this);
		idInput.addTextChangedListener(new IdCardNumberWatcher(this));
	}

	@Override
	protected void onDestroy() {
		// Dismissed before the activity is destroyed, since a dialog still showing then would leak
		// its window.
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.nextStep:
			checkInput();
			break;
		default:
			break;
		}
	}

	/** 检查实名是是否填写正确 */
	private void checkInput() {
		String name = nameInput.getText().toString();
		if (TextUtils.isEmpty(name)) {
			showToast("姓名不可为空");
			nameInput.setError("姓名不可为空");
			return;
		}
		// Spaces are removed before validation and sending, so a number typed with spacing is
		// checked and sent as one unbroken string.
		String idCardNo = idInput.getText().toString().replace(" ", "");
		if (!AppUtils.isValidIdCard(idCardNo)) {
			showToast("身份证号码格式不正确！");
			idInput.setError("身份证号码格式不正确！");
			return;
		}
		startVerify(name, idCardNo);

	}

	/** 实名认证请求 */
	private void startVerify(String realname, String idnumber) {
		// A new request starts only when none is running; a task that is still alive but no longer
		// running is interrupted first, and the entered name is kept in realName.
		if (verifyTask == null || !verifyTask.isRunning()) {
			if(verifyTask != null && verifyTask.isAlive()) {
				verifyTask.interrupt();
				verifyTask = null;
			}
			realName = realname; 
			if(progressDialog == null)
				progressDialog = AppUtils.showProgressDialog(this);
				// show runs on every call, including right after the dialog is first created.
				progressDialog.show();
			AppConfig.getInstance(this);
			String url = AppConfig.getBindIdCardUrl();
			verifyTask = new RealNameRequest(this, handler, url, realname, idnumber);
			verifyTask.start();
		}
	}

	private Handler handler = new Handler(new IdentityMessageCallback(this));

	
	final void loadRechargeType() {
		if (rechargeTypeTask!=null) {
			if(rechargeTypeTask.isRunning()){
				rechargeTypeTask.interrupt();
				rechargeTypeTask = null;
			}
		}
		AppConfig.getInstance(this);
		String url = AppConfig.getPayConfigUrl();
		rechargeTypeTask = new RechargeTypeTask(this, handler, url);
		rechargeTypeTask.start();
		if(progressDialog == null)
			progressDialog = AppUtils.showProgressDialog(this);
		else
			progressDialog.show();
	}

	/**
	 * A null entry does nothing. "llzf" opens BindingCardActivity with the stored user name;
	 * "ebatong" opens WebActivity on the entry's value as URL, flagged as needing the token and as
	 * a first recharge; any other key shows the upgrade toast and keeps this screen open.
	 */
	void onChannelSelected(KeyValueData data) {
		if(data == null)
			return;
		Intent intent = new Intent();
		if("llzf".equals(data.getKey())){
			intent.setClass(this, BindingCardActivity.class);
			AppConfig.getInstance(this);
			intent.putExtra("BindingCardActivity_REALNAME", AppConfig.getUserName());
		}else if("ebatong".equals(data.getKey())){
			intent.setClass(this, WebActivity.class);
			intent.putExtra("WEBPAGE_URL", data.getValue());
			intent.putExtra("WEBPAGE_NEEDTOKEN", true);
			intent.putExtra("WEBPAGE_ISFIRST_RECHARGE", true);
			intent.putExtra("WEBPAGE_TITLE", "绑定银行卡");
		}else{
			showToast("由于系统升级，请您下载最新版进行操作");
			return;
		}
		startActivity(intent);
		// Finishing after the launch removes the verification screen from the back stack, so going
		// back from binding does not return here.
		finish();
	}


}
