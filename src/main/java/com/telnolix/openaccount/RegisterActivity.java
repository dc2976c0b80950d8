/*
 * Runs the first registration step. It checks the phone number and password typed in, then starts
 * a SendCodeRequest for that phone and invite code and shows a progress dialog. The checked phone,
 * password and invite code are kept in fields, so goToConfirm can pass them to
 * RegisterConfirmActivity as extras and close this screen. showInviteCodeError opens a yes/no
 * dialog whose listeners get this activity, and readInviteCode updates the code from its field.
 * The eye icon flips pwdHidden and applies the new masking.
 */
package com.telnolix.openaccount;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrovex.core.AppConfig;
import com.jalrovex.core.AppUtils;
import com.jalrovex.net.SendCodeRequest;
import com.jalrovex.ui.PopTextDialog;

import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private SendCodeRequest registerTask;
	
	private EditText phoneInput, pwdInput;
	EditText inviteCodeInput;
	private ImageView pwdHintIcon;
	
	/**
	 * Starts true, so initViews leaves the password masked.
	 */
	private boolean pwdHidden = true;
	private String password;
	/**
	 * Package-private, and set only after every check in validateAndRegister passes.
	 */
	String phone, inviteCode;
	private ProgressDialog progressDialog;
	
	/**
	 * Passed to every SendCodeRequest this screen starts.
	 */
	private Handler resultHandler = new RegisterHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initViews();
	}

	private void initViews()
	{
		TextView headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setVisibility(View.VISIBLE);
		headerTitle.setText(getString(R.string.reg_title));

		TextView regxy = (TextView) findViewById(R.id.reg_xieyi);
		regxy.setText(Html.fromHtml(getString(R.string.reg_xy)));
		regxy.setOnClickListener(this);

		TextView headerBack = (TextView) findViewById(R.id.header_back);
		headerBack.setVisibility(View.VISIBLE);
		headerBack.setOnClickListener(this);

		phoneInput = (EditText) findViewById(R.id.reg_phone);
		pwdInput = (EditText) findViewById(R.id.reg_pwd);
		pwdHintIcon = (ImageView) findViewById(R.id.reg_pwdhint);

		inviteCodeInput = (EditText) findViewById(R.id.reg_yqm);
		pwdHintIcon.setOnClickListener(this);
		// Called after pwdHintIcon is found, since togglePwdVisibility sets its image.
		togglePwdVisibility();

		findViewById(R.id.reg_go).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_pwdhint:
			pwdHidden = !pwdHidden;
			togglePwdVisibility();
			break;
		case R.id.reg_go:
			// The phone text goes in untrimmed, while the password is trimmed inside
			// validateAndRegister.
			validateAndRegister(phoneInput.getText().toString());
			break;
		case R.id.reg_xieyi:
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("WEBPAGE_TITLE", "用户协议");
			intent.putExtra("WEBPAGE_URL", "http://www.finance-site.example/static/yhxy.html");
			
			startActivity(intent);
			break;
		case R.id.header_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 展示进度条
	 */
	final void showProgress() {
		// The first call creates the dialog. Every call shows it when not already showing.
		if (progressDialog==null) {
			progressDialog = AppUtils.createProgressDialog(this);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
	
	/**
	 * Takes the invite code again from its field, so a retry sends what the field now holds.
	 */
	final void readInviteCode() {
		inviteCode = inviteCodeInput.getText().toString().trim();
	}

	/**
	 * Does nothing when the dialog was never created or is already hidden.
	 */
	final void hideProgress() {
		if (progressDialog!=null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Checks in order: mobile format, Chinese characters in the password, the password pattern,
	 * then the network. The first failure shows its toast and nothing is stored.
	 */
	private void validateAndRegister(String mobile) {
		if (!AppUtils.isValidMobile(mobile)) {
			showToast(getString(R.string.reg_phone_error));
			return;
		}
		String pwd = pwdInput.getText().toString().trim();

		if (AppUtils.containsChinese(pwd)) {
			showToast("密码中不能有中文");
			return;
		}
		if (isValidPassword(pwd)) {
			if (!AppUtils.isNetworkAvailable(this)) {
				showToast(getString(R.string.network_not_connected));
			} else {
				// The fields are filled just before the request, so goToConfirm later sends
				// exactly the values that passed the checks.
				phone = mobile;
				this.password = pwd;
				inviteCode = inviteCodeInput.getText().toString().trim();

				// startRegister reads this.inviteCode rather than the field, so the assignment
				// above must come first.
				startRegister(mobile);
				showProgress();
			}
		} else {
			showToast(getString(R.string.reg_pwd_error));
		}
	}
	
	// 6-15 word characters containing at least one digit and one letter
	private boolean isValidPassword(String pwd) {
		// abc123 passes. abcdef fails for lack of a digit and ab1 fails on length. abc_12 passes
		// because \w also allows underscore.
		return Pattern.matches("^\\w{6,15}$", pwd) && pwd.matches(".*[0-9].*") && pwd.matches(".*[a-zA-Z].*");
	}
	
    private void togglePwdVisibility() {
        if (pwdHidden) {
            pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwdHintIcon.setImageResource(R.drawable.reg_eye_close);
        } else {
            pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pwdHintIcon.setImageResource(R.drawable.reg_eye_open);
        }
        // Moves the cursor back to the end of the text after the masking change, e.g. index 6 for
        // a six-character password.
        pwdInput.setSelection(pwdInput.getText().toString().length());
    }

	/**
	 * Checks the network again on its own. It starts a new request only when none is running;
	 * while one is running it returns without doing anything. A thread that has stopped running
	 * but is still alive is interrupted before being replaced.
	 */
	final void startRegister(String mobile)
	{
		if (AppUtils.isNetworkAvailable(this))
		{
			if (this.registerTask == null || !this.registerTask.isRunning()) {
				if (this.registerTask!=null && this.registerTask.isAlive()) {
					this.registerTask.interrupt();
				}
				
				this.registerTask = null;
				AppConfig.getInstance(this);
				String registercodeUrl = AppConfig.getRegisterCheckUrl();
				this.registerTask = new SendCodeRequest(this , this.resultHandler , registercodeUrl , mobile , this.inviteCode , false);
				this.registerTask.start();
				return;
			}
		}
		else
		{
			showToast(getString(R.string.network_not_connected));
			return;
		}
	}

	/**
	 * The extra keys match those read by RegisterConfirmActivity.readIntent, and finish removes
	 * this screen once the next one starts.
	 */
	final void goToConfirm()
	{
		Intent regConfirmIntent = new Intent(this, RegisterConfirmActivity.class);
		regConfirmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		regConfirmIntent.putExtra("REG_PHONE_NUM", phone);
		regConfirmIntent.putExtra("REG_USER_PWD", password);
		regConfirmIntent.putExtra("REG_USER_YQM", this.inviteCode);
		startActivity(regConfirmIntent);
		finish();
	}
	
	final void showInviteCodeError() {
		PopTextDialog.Builder builder = new PopTextDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage(getString(R.string.error_yqm_fail));
		builder.setPositiveButton(getString(R.string.yes), new RegisterResetListener(this));
		builder.setNegativeButton(R.string.no, new RegisterDialogCloseListener(this));
		
		// The dialog must be created before pop_content can be looked up and left-aligned, and
		// before it is shown.
		final Dialog popDialog = builder.create();
		TextView contentView = (TextView) popDialog.findViewById(R.id.pop_content);
		contentView.setGravity(Gravity.LEFT);
		
		popDialog.setCanceledOnTouchOutside(true);
		popDialog.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
}
