/*
 * Handles the second step of registration and password changes: it takes the phone, password and
 * invite code from the extras or saved state, then works with an SMS code. The ConfirmMode from
 * the Constants.MSG_TYPE extra sets the title, the button text, whether the countdown starts at
 * once, which URL a resend uses, and whether confirm runs RegisterRequest or VerifyCodeRequest. A
 * Timer runs RegisterCountdownTask once a second; the task shares countdownSeconds and
 * resendButton with updateResendButton. Each kind of request keeps its last thread in a field, and
 * a new start is skipped while that thread is running.
 */
package com.telnolix.openaccount;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrovex.core.AppConfig;
import com.jalrovex.core.AppUtils;
import com.jalrovex.net.RegisterRequest;
import com.jalrovex.net.SendCodeRequest;
import com.jalrovex.net.VerifyCodeRequest;

import java.util.Timer;

public class RegisterConfirmActivity extends BaseActivity implements View.OnClickListener {
	public static enum ConfirmMode {
		// 0-normal;
		// 1-forgot pwd;
		// 2-modify

		normal("注册"), forgotpwd("忘记密码"), modifypwd("密码修改"), forgotpwdnotlogin("忘记密码");
		
		String label;
		
		ConfirmMode(String label) {
			this.label = label;
		}
		
		public final String getLabel() {
			return label;
		}
		
		/**
		 * Maps 0 to 3 in declaration order, so ordinal() round-trips; modifypwd.ordinal() is 2,
		 * and 2 maps back to modifypwd. Any other int gives normal.
		 */
		public static ConfirmMode fromValue(int value)
		{
			ConfirmMode confirmMode;
			
			switch (value)
			{
			default:
				confirmMode = normal;
				break;
			case 0:
				confirmMode = normal;
				break;
			case 1:
				confirmMode = forgotpwd;
				break;
			case 2:
				confirmMode = modifypwd;
				break;
			case 3:
				confirmMode = forgotpwdnotlogin;
				break;
			}
			return confirmMode;
		}
	}

	/**
	 * Package-private and shared with the countdown task. startCountdown sets it back to 60, and
	 * updateResendButton enables resend at 0 or below.
	 */
	int countdownSeconds = 60;

	
	
	private SendCodeRequest sendCodeTask ;
	private RegisterRequest verifyTask;
	private VerifyCodeRequest resetTask;
	
	private ConfirmMode mode ;
	
	private EditText smsCodeInput ;
	
	/**
	 * smsCode is read again on every click and later passed to goToModifyPwd.
	 */
	private String inviteCode, password, smsCode;
	String phone;
	private Timer countdownTimer;
	
	private ProgressDialog progressDialog;
	Button resendButton;
	private Button confirmButton;
	
	Handler resultHandler = new RegisterConfirmHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regconfirm);
		// Wrapping the saved bundle in a new Intent lets readIntent handle both a first launch and
		// a recreated screen.
		readIntent(savedInstanceState == null ? getIntent() : new Intent().putExtras(savedInstanceState));
		initViews();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A recreated screen reads the extras back from here, as readIntent removed them.
		outState.putString("REG_PHONE_NUM", phone);
		outState.putString("REG_USER_PWD", password);
		outState.putString("REG_USER_YQM", inviteCode);
		// The mode is stored as its ordinal, which fromValue turns back into the same constant.
		outState.putInt("Constants.MSG_TYPE", mode.ordinal());
	}
	
	/**
	 * Saves the phone first, then sends a close broadcast limited to this app's package and two
	 * refresh broadcasts that have no package set.
	 */
	final void notifyRegistered()
	{
		AppConfig.getInstance(this);
		AppConfig.savePhone(phone);
		Intent closeIntent = new Intent("Constants.MSG_CLOSE");
		closeIntent.setPackage(RegisterConfirmActivity.this.getPackageName());
		sendBroadcast(closeIntent);
		
		sendBroadcast(new Intent("com.jinding.USERINFO_REFRESH_BCAST"));
		
		sendBroadcast(new Intent("com.jinding.PROPERTY_REFRESH_BCAST"));
	}
	
	final void updateResendButton()
	{
		// At 0 the button becomes clickable with the send-again background; at 1 or above it stays
		// unclickable.
		if ( this.countdownSeconds <= 0)
		{
			this.resendButton.setBackgroundResource(R.drawable.reg_send_again_selector);
			this.resendButton.setClickable(true);
			return;
		}
		
		this.resendButton.setBackgroundResource(R.drawable.reg_yzm_normal);
		this.resendButton.setClickable(false);
	}
	
	/**
	 * mode falls back to normal when the intent is null or has no type, because a missing int
	 * extra reads as 0.
	 */
	private void readIntent(Intent intent) {
		mode = ConfirmMode.normal;
		
		if (intent!=null) {
			phone = intent.getStringExtra("REG_PHONE_NUM");
			password = intent.getStringExtra("REG_USER_PWD");
			inviteCode = intent.getStringExtra("REG_USER_YQM");
			mode = ConfirmMode.fromValue(intent.getIntExtra("Constants.MSG_TYPE", 0));
			
			// The extras are removed once read, so getIntent no longer carries the password.
			intent.removeExtra("Constants.MSG_TYPE");
			intent.removeExtra("REG_USER_PWD");
			intent.removeExtra("REG_PHONE_NUM");
			intent.removeExtra("REG_USER_YQM");
		}
	}
	
	private void initViews() {
		TextView headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setVisibility(View.VISIBLE);
		headerTitle.setText(mode.getLabel());
		
		TextView headerBack = (TextView) findViewById(R.id.header_back);
		headerBack.setVisibility(View.VISIBLE);
		headerBack.setOnClickListener(this);
		
		this.resendButton = (Button) findViewById(R.id.reg_endag);
		this.resendButton.setOnClickListener(this);
		this.smsCodeInput = (EditText) findViewById(R.id.reg_yzm);
		this.progressDialog = AppUtils.createProgressDialog(this);
		// The dialog is created but dismissed at once, so the screen opens without a spinner.
		this.progressDialog.dismiss();
		confirmButton = (Button) findViewById(R.id.reg_go);
		this.confirmButton.setOnClickListener(this);
		
		// forgotpwd is the only mode that waits for the user to press send; every other mode
		// starts the countdown at once.
		switch (mode)
		{
			case normal:
			default:
				confirmButton.setText(getString(R.string.reg_done));
				startCountdown();
				break;
				
			case forgotpwdnotlogin:
				confirmButton.setText(getString(R.string.next));
				startCountdown();
				break;
				
			case forgotpwd:
				confirmButton.setText(getString(R.string.next));
				this.resendButton.setText("发送");
				break;
				
			case modifypwd:
				confirmButton.setText(getString(R.string.next));
				startCountdown();
				break;
		}
	}

	/**
	 * Cancels any earlier timer so that only one task counts down. Delay 0 and period 1000 ms make
	 * the first tick run straight away.
	 */
	private void startCountdown() {
		countdownSeconds = 60;
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		RegisterCountdownTask countdownTask = new RegisterCountdownTask(this);
		countdownTimer = new Timer();
		countdownTimer.schedule(countdownTask, 0, 1000);
	}

	@Override
	public void onClick(View view) {
		smsCode = smsCodeInput.getText().toString().trim();
		switch (view.getId()) {
		case R.id.reg_go:
			// The spinner is shown before the branch; checkSmsCode hides it again on each of its
			// early returns.
			showProgress();
			switch (mode) {
			case forgotpwd:
			case forgotpwdnotlogin:
			case modifypwd:
				AppConfig.getInstance(this);
				// hasLogin is true when AppConfig holds a non-empty saved phone.
				submitReset(smsCode, !TextUtils.isEmpty(AppConfig.getPhone()));
				break;
			default:
				checkSmsCode(smsCode);
				AppUtils.hideKeyboard(this, view);
				break;
			}
			
			break;
		case R.id.header_back:
			finish();
			break;
		case R.id.reg_endag:
			// sendSmsCode restarts the countdown itself, and only once a code is sent.
			sendSmsCode();
			break;
		default:
		}
	}

	/**
	 * Needs a network and a phone, and returns if a send is still running. normal and modifypwd
	 * use the register-check URL with isSendCode false; forgotpwdnotlogin uses the reset URL and
	 * forgotpwd the modify-user-info URL, both with true.
	 */
	private void sendSmsCode() {
		if (!AppUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.network_not_connected));
			return;
		}
		if (TextUtils.isEmpty(phone)) {
			showToast("请返回到上一个页面重新填写手机号码!");
			return;
		}
		if (this.sendCodeTask != null)
		{
			if (!this.sendCodeTask.isRunning()) 
			{
				if (this.sendCodeTask !=null && this.sendCodeTask.isAlive())
				{
					this.sendCodeTask.interrupt();
				}
			}
			else
			{
				return;
			}
		}
		
		this.sendCodeTask = null;
		
		String url;
		boolean isSendCode = false;
		switch (mode) {
		case modifypwd:
		case normal:
		default:
			isSendCode = false;
			AppConfig.getInstance(this);
			url = AppConfig.getRegisterCheckUrl();
			break;
		case forgotpwdnotlogin:
			AppConfig.getInstance(this);
			url = AppConfig.getResetPwdUrl();
			isSendCode = true;
			break;
		case forgotpwd:
			AppConfig.getInstance(this);
			url = AppConfig.getModifyUserInfoUrl();
			isSendCode = true;
		}
		sendCodeTask = new SendCodeRequest(this, resultHandler, url, phone, inviteCode, isSendCode);
		sendCodeTask.start();
		// The countdown restarts as soon as the thread starts, without waiting for its result.
		startCountdown();
	}

	/**
	 * Checks the code, network and phone in that order, and each early return hides the spinner
	 * that onClick showed.
	 */
	private void checkSmsCode(String smsCode) {
		if (TextUtils.isEmpty(smsCode)) {
			showToast(getString(R.string.reg_yzm_receieved));
			hideProgress();
			return;
		}
		
		if (!AppUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.network_not_connected));
			hideProgress();
			return;
		}
		
		if (TextUtils.isEmpty(phone)) {
			showToast("请返回到上一个页面重新填写手机号码!");
			hideProgress();
			return;
		}
		if (verifyTask !=null) {
			if (verifyTask !=null && verifyTask.isRunning()) {
				return;
			}
			
			if (verifyTask !=null && verifyTask.isAlive()) {
				verifyTask.interrupt();
			}
		}
		verifyTask = null;
		AppConfig.getInstance(this);
		String registercodeUrl = AppConfig.getRegisterUrl();
		// Sends the phone and password from the earlier screen along with the typed code and the
		// invite code.
		verifyTask = new RegisterRequest(this, resultHandler, registercodeUrl, phone, password, smsCode, inviteCode);
		verifyTask.start();
		startCountdown();
	}

	private void showProgress() {
		if (progressDialog !=null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	final void hideProgress() {
		if (progressDialog !=null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}

	/**
	 * Does nothing while a reset request is running. hasLogin picks the forget-password-code URL,
	 * and otherwise the reset URL.
	 */
	private void submitReset(String smsCode, boolean hasLogin) {
		if (resetTask != null)
		{
			if (!resetTask.isRunning())
			{
				if (resetTask !=null && resetTask.isAlive()) {
					resetTask.interrupt();
				}
			} else {
				return;
			}
		}
		
		resetTask = null;
		String requestUrl;
		if (hasLogin)
		{
			AppConfig.getInstance(this);
			requestUrl = AppConfig.getForgetPwdCodeUrl();
		} else {
			AppConfig.getInstance(this);
			requestUrl = AppConfig.getResetPwdUrl();
		}
		
		resetTask = new VerifyCodeRequest(this, resultHandler, requestUrl, smsCode, hasLogin, phone);
		resetTask.start();
	}

	/**
	 * Passes the mode ordinal and the phone, and sends the SMS code under the REG_USER_YQM key,
	 * then closes this screen.
	 */
	final void goToModifyPwd() {
		Intent intent = new Intent(this, ModifyPwdActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("Constants.MSG_TYPE", mode.ordinal());
		intent.putExtra("REG_PHONE_NUM", phone);
		intent.putExtra("REG_USER_YQM", smsCode);

		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops the countdown task from ticking after the screen is
		// destroyed.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
	}
	/**
	 * Opens the lock screen with LOCK_TYPE 1 and, unlike goToModifyPwd, leaves this screen open.
	 */
	final void goToLockPwd() {
		Intent intent = new Intent(this, LockPwdActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("LOCK_TYPE", 1);
        startActivity(intent);
	}
}
