/*
 * Deposits money to a bank card in two server round trips. onCreate gets the card in one of two
 * ways: from the extras set by the binding screen, or from a BankCardInfoRequest. requestCode
 * checks the amount, the phone and the card, then sends RechargeCodeRequest. submitRecharge only
 * sends EBatRechargeRequest once rechargeParam is non-null, and this class itself only ever sets
 * that field to null. All three requests report to one EBatRechargeHandler, which reaches back
 * through the package-private members here.
 */
package com.telnolix.openaccount;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrovex.core.AppConfig;
import com.jalrovex.core.AppUtils;
import com.jalrovex.data.BankInfo;
import com.jalrovex.data.RechargeParam;
import com.jalrovex.net.BankCardInfoRequest;
import com.jalrovex.net.RechargeCodeRequest;
import com.jalrovex.net.EBatRechargeRequest;
import com.jalrovex.ui.PopTextDialog;

/**
 * e宝通充值：绑卡后首次充值（卡信息由 EBatBindActivity 带入），或用已绑定的卡充值。
 * 先获取短信验证码（返回 token 与 applyId），再带验证码提交充值。
 */
public class EBatRechargeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Shown before each of the three requests and dismissed in onDestroy if it is still up.
	 */
	ProgressDialog progressDialog;
	/** 绑卡后首次充值：成功后发送延时的用户信息刷新广播 */
	boolean delayUserInfoRefresh;
	String realName;
	View bankCardLayout;
	BankInfo bankInfo;
	/** 验证码请求返回的参数（token、applyId），提交充值时使用 */
	RechargeParam rechargeParam;
	CountDownTimer countDownTimer;
	EditText amountEdit;
	TextView codeButton;
	private EditText phoneEdit;
	private EditText codeEdit;
	private ImageView bankLogo;
	private TextView bankNameText;
	private TextView bankNumText;
	/**
	 * A single handler receives the replies of the card query, the code request and the recharge
	 * request.
	 */
	private EBatRechargeHandler handler = new EBatRechargeHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ebat_recharge);
		View back = findViewById(R.id.header_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText("存钱");
		title.setVisibility(View.VISIBLE);
		bankCardLayout = findViewById(R.id.ebat_bankcard_layout);
		bankLogo = (ImageView) findViewById(R.id.ebat_bank_logo);
		bankNameText = (TextView) findViewById(R.id.ebat_bank_name);
		bankNumText = (TextView) findViewById(R.id.ebat_bank_num);
		amountEdit = (EditText) findViewById(R.id.ebat_amount);
		amountEdit.addTextChangedListener(new EBatRechargeAmountWatcher(this));
		phoneEdit = (EditText) findViewById(R.id.ebat_phone);
		codeEdit = (EditText) findViewById(R.id.ebat_code);
		codeButton = (TextView) findViewById(R.id.ebat_get_code);
		codeButton.setOnClickListener(this);
		findViewById(R.id.ebat_confirm).setOnClickListener(this);
		// requestCode starts the timer each time a code is requested, and onDestroy cancels it.
		countDownTimer = new EBatRechargeCountdownTimer(this);
		progressDialog = AppUtils.createProgressDialog(this);

		// The returned instance is ignored. The call comes first so that the static getters below
		// run after it.
		AppConfig.getInstance(this);
		realName = AppConfig.getUserName();
		Intent intent = getIntent();
		delayUserInfoRefresh = intent.getBooleanExtra("IS_FROMBIND_CARD", false);
		if (delayUserInfoRefresh) {
			// 从绑卡页面进入：卡信息由意图带入，预留手机号由用户填写
			bankInfo = new BankInfo();
			bankInfo.setBankName(intent.getStringExtra("BANK_NAME"));
			bankInfo.setBankCode(intent.getStringExtra("BANK_CODE"));
			bankInfo.setCardNo(intent.getStringExtra("BANK_NUM"));
			bankCardLayout.setVisibility(View.VISIBLE);
			// bankInfo is assigned first so that the bankDesc check in showBankCard sees this
			// object. No bankDesc is set from the extras, so the phone field stays empty for the
			// user to fill in.
			showBankCard(bankInfo.getCardNo(), bankInfo.getBankName());
		} else {
			// 查询已绑定的卡，结果由 handler 显示（无卡时转到绑卡页面）
			progressDialog.show();
			// Until bankInfo is set elsewhere it stays null, and requestCode refuses with a toast.
			new BankCardInfoRequest(this, handler, AppConfig.getBankNotifyUrl()).start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.ebat_get_code:
			requestCode();
			break;
		case R.id.ebat_confirm:
			submitRecharge();
			break;
		default:
			break;
		}
	}

	/** 显示银行卡：银行名、卡号后四位和银行图标，有预留手机号时填入 */
	final void showBankCard(String cardNo, String bankName) {
		bankNameText.setText(bankName);
		// Keeps at most the last four characters. "6222021234567890" gives "7890", "123" stays
		// "123", and null gives "".
		String tail = cardNo == null ? "" : cardNo.substring(Math.max(0, cardNo.length() - 4));
		bankNumText.setText("**** **** **** " + tail);
		bankLogo.setImageResource(AppUtils.getBankLogoRes(bankName));
		if (bankInfo != null && !TextUtils.isEmpty(bankInfo.getBankDesc())) {
			phoneEdit.setText(bankInfo.getBankDesc());
		}
	}

	private void requestCode() {
		String amount = amountEdit.getText().toString();
		String phone = phoneEdit.getText().toString();
		// Only the first failing check shows a toast, in this order: amount, phone, card.
		if (TextUtils.isEmpty(amount)) {
			showToast("请输入存款金额");
		} else if (TextUtils.isEmpty(phone)) {
			showToast("请输入银行预留手机号");
		} else if (bankInfo == null) {
			showToast("未获取到绑定的银行卡信息");
		} else {
			RechargeParam param = new RechargeParam();
			param.setAddMoney(amount);
			param.setCardNum(bankInfo.getCardNo());
			param.setBankCode(bankInfo.getBankCode());
			param.setMobileNo(phone);
			// Clearing the old token means a confirm tap before the new reply arrives is refused
			// with "请先获取验证码", so a stale token is never sent.
			rechargeParam = null;
			// The button is disabled and the countdown starts before the request goes out, so
			// repeated taps cannot send two requests.
			codeButton.setEnabled(false);
			countDownTimer.start();
			progressDialog.show();
			new RechargeCodeRequest(this, handler, AppConfig.getCheckCodeUrl(), param).start();
		}
	}

	private void submitRecharge() {
		String amount = amountEdit.getText().toString();
		String code = codeEdit.getText().toString();
		if (TextUtils.isEmpty(amount)) {
			showToast("请输入存款金额");
		} else if (rechargeParam == null) {
			showToast("请先获取验证码");
		} else if (TextUtils.isEmpty(code)) {
			showToast("请输入验证码");
		} else {
			// Amount and phone are read again at submit time, so edits made after the code request
			// are sent. The card number is still the one stored in rechargeParam.
			rechargeParam.setAddMoney(amount);
			rechargeParam.setMobileNo(phoneEdit.getText().toString());
			rechargeParam.setBankCode(bankInfo.getBankCode());
			rechargeParam.setYzmCode(code);
			progressDialog.show();
			new EBatRechargeRequest(this, handler, AppConfig.getAddMoneyUrl(), rechargeParam).start();
		}
	}

	/**
	 * Undoes the disabling done in requestCode. It is package-private so the helper classes can
	 * call it.
	 */
	final void resetCodeButton() {
		codeButton.setText("获取验证码");
		codeButton.setEnabled(true);
	}

	/** 结果提示框，任何方式关闭都会结束本页面 */
	final void showResultDialog(String message) {
		PopTextDialog dialog = new PopTextDialog.Builder(this).setTitle("温馨提示")
				.setMessage(message)
				.setPositiveButton(getString(R.string.confirm), new EBatRechargeCancelListener(this))
				.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnDismissListener(new EBatRechargeDismissListener(this));
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops the timer's callbacks from touching this screen's views after it is
		// destroyed. Dismissing a showing dialog avoids leaking its window.
		countDownTimer.cancel();
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		super.onDestroy();
	}
}
