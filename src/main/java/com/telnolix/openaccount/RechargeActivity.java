/*
 * Runs one screen in three modes chosen by the OPTIONTYPE extra: putting money onto a bank card,
 * only showing the card, or taking money out. onCreate sets the header for the mode, starts the
 * card-list request and shows a progress dialog. Once bankInfo is set, showBankInfo fills the card
 * views and shows the input, button and password row that suit the mode. The confirm button leads
 * to submitRecharge or submitWithdraw, which read the amount field and start a request, first
 * interrupting a running one of the same kind. Requests, the amount watcher and the dialog
 * listeners are all given this activity and share resultHandler, bankInfo and progressDialog.
 */
package com.telnolix.openaccount;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrovex.core.AppConfig;
import com.jalrovex.core.AppUtils;
import com.jalrovex.data.BankInfo;
import com.jalrovex.data.PayResultHandler;
import com.jalrovex.net.BankCardListRequest;
import com.jalrovex.net.RechargeRequest;
import com.jalrovex.net.TkQueryRequest;
import com.jalrovex.ui.PopTextDialog;

public class RechargeActivity extends BaseActivity implements View.OnClickListener, PayResultHandler.PayResultCallback {
	/**
	 * Values of the OPTIONTYPE extra, with 10 also used when the extra is absent. Any other value
	 * keeps the title set before the switch and matches no branch in onCreate, showBankInfo or
	 * onClick.
	 */
	private final int OPTION_RECHARGE = 10;
	private final int OPTION_CARDLIST = 11;
	private final int OPTION_DRAW = 12;
	
	/**
	 * Created in onCreate with this activity passed twice, the second time as the
	 * PayResultCallback whose onPaySuccess this class implements.
	 */
	Handler payResultHandler = null;
	/**
	 * The single handler given to all three request threads this screen starts.
	 */
	private Handler resultHandler = new RechargeHandler(this);
	/**
	 * Each field keeps the last request of its kind, so a new start can interrupt one that is
	 * still running.
	 */
	private RechargeRequest submitTask;
	private BankCardListRequest queryTask;
	private TkQueryRequest withdrawTask;
	
	View mainView;
	private View pwdMain;
	
	private TextView headerBack;
	private TextView headerTitle;
	private TextView headerRightLink;
	
	EditText valueInput;
	private EditText pwdInput;
	private ImageView pwdHintIcon;
	private ImageView bankLogo;
	private TextView bankNameText;
	private TextView bankNumText;
	private TextView balanceText;
	private View ruleView;
	
	/**
	 * Set once in onCreate and read again by showBankInfo and onClick, so the mode cannot change
	 * while the screen is open.
	 */
	private int optionType;
	/**
	 * Chooses which card-list URL loadBankCards uses, and is also passed on to
	 * BankCardListRequest.
	 */
	private boolean lianlian;
	/**
	 * Starts false, so the password field is masked until the eye icon is tapped.
	 */
	private boolean pwdVisible=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		
		payResultHandler = new PayResultHandler(this, this);
		AppConfig.getInstance(this);
		realName = AppConfig.getUserName();
		
		headerBack = (TextView) findViewById(R.id.header_back);
		headerBack.setVisibility(View.VISIBLE);
		headerBack.setOnClickListener(this);
		headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setVisibility(View.VISIBLE);
		// This title stays only when optionType matches none of the three cases below.
		headerTitle.setText("存钱");
		headerRightLink = (TextView) findViewById(R.id.header_right_link);
		headerRightLink.setOnClickListener(this);
		
		bankLogo = (ImageView) findViewById(R.id.recharge_logo);
		bankNameText = (TextView) findViewById(R.id.recharge_bankname);
		bankNumText = (TextView) findViewById(R.id.recharge_banknum);
		valueInput = (EditText) findViewById(R.id.recharge_value);
		pwdInput = (EditText) findViewById(R.id.recharge_pwd);
		pwdMain = findViewById(R.id.recharge_pwd_main);
		mainView = findViewById(R.id.recharge_main);
		pwdHintIcon = (ImageView) findViewById(R.id.recharge_pwdhint);
		pwdHintIcon.setOnClickListener(this);
		ruleView = findViewById(R.id.recharge_rule);
		ruleView.setOnClickListener(this);
		balanceText = (TextView) findViewById(R.id.recharge_balance);
		findViewById(R.id.recharge_confirm).setOnClickListener(this);
		
		// Read only after every view is found, because the switch that follows changes their text
		// and visibility.
		optionType = getIntent().getIntExtra("OPTIONTYPE", OPTION_RECHARGE);
		lianlian = getIntent().getBooleanExtra("IS_LIANLIAN", false);
		switch (optionType) {
		case OPTION_RECHARGE:
			headerTitle.setText("存钱");
			headerRightLink.setVisibility(View.VISIBLE);
			headerRightLink.setText("存钱明细");
			break;
		case OPTION_CARDLIST:
			headerTitle.setText("我的银行卡");
			headerRightLink.setVisibility(View.GONE);
			break;
		case OPTION_DRAW:
			headerTitle.setText("取钱");
			headerRightLink.setVisibility(View.VISIBLE);
			ruleView.setVisibility(View.VISIBLE);
			balanceText.setVisibility(View.VISIBLE);
			headerRightLink.setText("取钱明细");
			break;
		default:
			break;
		}
		valueInput.addTextChangedListener(new RechargeAmountWatcher(this));
		
		// pwdVisible is still false here, so this masks the password field and shows the
		// closed-eye icon.
		applyPasswordVisibility();
		// The request starts before the dialog exists; the same dialog is shown again by each
		// later submit.
		loadBankCards();
		progressDialog = AppUtils.createProgressDialog(this);
		progressDialog.show();
	}
	
	/**
	 * Reads bankInfo without a null check, so it must run only after the card list has set it.
	 * Deposit and withdraw show the input area and button, withdraw alone adds the password row,
	 * and card-list mode hides all three.
	 */
	final void showBankInfo()
	{
		final Button confirmButton = (Button) findViewById(R.id.recharge_confirm);
		switch (optionType) {
		case OPTION_RECHARGE:
			findViewById(R.id.recharge_input_main).setVisibility(View.VISIBLE);
			confirmButton.setVisibility(View.VISIBLE);
			confirmButton.setText("充钱");
			pwdMain.setVisibility(View.GONE);
			break;
		case OPTION_CARDLIST:
			findViewById(R.id.recharge_input_main).setVisibility(View.GONE);
			confirmButton.setVisibility(View.GONE);
			pwdMain.setVisibility(View.GONE);
			break;
		case OPTION_DRAW:
			findViewById(R.id.recharge_input_main).setVisibility(View.VISIBLE);
			confirmButton.setVisibility(View.VISIBLE);
			confirmButton.setText("取钱");
			pwdMain.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
		bankNameText.setText(bankInfo.getBankName());
		// Only the value from getCardNo follows three masked groups; a card value of 1234 appears
		// as **** **** **** 1234.
		bankNumText.setText("**** **** **** "+bankInfo.getCardNo());
		bankLogo.setImageResource(AppUtils.getBankLogoRes(bankInfo.getBankName()));
		// Filled in every mode, but onCreate makes the balance visible only for withdraw.
		balanceText.setText("可取金额"+bankInfo.getBankLimit()+"元");
		valueInput.requestFocus();
	}
	
	@Override
	public void onClick(View v) {
		// Built on every click but used only by the rule branch; the detail link builds its own
		// intent.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.recharge_confirm:
			// In card-list mode the confirm button is hidden, so this switch has no case for it.
			switch (optionType) {
			case OPTION_RECHARGE:
				submitRecharge();
				break;
			case OPTION_DRAW:
				submitWithdraw();
				break;
			default:
				break;
			}
			break;
		case R.id.recharge_pwdhint:
			pwdVisible = !pwdVisible;
			applyPasswordVisibility();
			break;
		case R.id.recharge_rule:
			intent.setClass(this, WebActivity.class);
			intent.putExtra("WEBPAGE_TITLE", "提款规则");
			intent.putExtra("WEBPAGE_URL", "http://www.finance-site.example/static/tikuan.html");
			
			startActivity(intent);
			break;
		case R.id.header_back:
			finish();
			break;
		case R.id.header_right_link:
			Intent detailIntent = new Intent(this, AccountDetailActivity.class);
			detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			// ACCOUNT_TYPE is added only for deposit and withdraw; in card-list mode the link was
			// hidden in onCreate.
			switch (optionType) {
			case OPTION_RECHARGE:
				detailIntent.putExtra("ACCOUNT_TYPE", "recharge");
				break;
			case OPTION_DRAW:
				detailIntent.putExtra("ACCOUNT_TYPE", "drawMoney");
				break;
			default:
				break;
			}
			startActivity(detailIntent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Swaps the masking method to match pwdVisible and the eye icon with it. The cursor is then
	 * put back at the end of the text, e.g. index 3 for abc, because changing the method can move
	 * it.
	 */
	private void applyPasswordVisibility() {
        if (pwdVisible) {
            pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pwdHintIcon.setImageResource(R.drawable.reg_eye_open);
        } else {
            pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwdHintIcon.setImageResource(R.drawable.reg_eye_close);
        }
        pwdInput.setSelection(pwdInput.getText().toString().length());
    }
	
	/**
	 * The only check is that the field is not empty; the text goes to the request as typed,
	 * together with the code and logo from bankInfo.
	 */
	private void submitRecharge() {
		String rechargeAmount = valueInput.getEditableText().toString();
		if (TextUtils.isEmpty(rechargeAmount)) {
			showToast("请输入存款金额");
			return;
		}
		AppConfig.getInstance(this);
        String addMoneyUrl = AppConfig.getAddMoneyUrl();
		// A request still running is interrupted and dropped, so that only the newest deposit
		// request is kept.
		if (submitTask!=null&&submitTask.isRunning()) {
			submitTask.interrupt();
			submitTask = null;
		}
		submitTask=new RechargeRequest(this, resultHandler, addMoneyUrl, "", rechargeAmount, bankInfo.getBankCode(), bankInfo.getBankLogo());
		submitTask.start();
		progressDialog.show();
	}
	
	/**
	 * Checks the amount first, then the password, and shows a toast for the first one that is
	 * empty. Only when both are filled does it call startWithdraw with checked false.
	 */
	private void submitWithdraw() {
		String amount = valueInput.getEditableText().toString();
		String password = pwdInput.getEditableText().toString();
		if (TextUtils.isEmpty(amount)) {
			showToast("请输入取钱金额");
		} else if (TextUtils.isEmpty(password)) {
			showToast("请输入您的登录密码");
		} else {
			startWithdraw(false, amount, password);
		}
	}
	
	/**
	 * Package-private, so code outside this class can start a withdrawal again. checked is sent as
	 * "1" when true and "0" when false; submitWithdraw always passes false.
	 */
	void startWithdraw(boolean checked,String amount,String password) {
		AppConfig.getInstance(this);
		String withdrawMoneyUrl = AppConfig.getDrawMoneyUrl();
		if (withdrawTask!=null&&withdrawTask.isRunning()) {
			withdrawTask.interrupt();
			withdrawTask = null;
		}
		withdrawTask = new TkQueryRequest(this, resultHandler, withdrawMoneyUrl, password, amount, (checked?"1":"0"));
		withdrawTask.start();
		progressDialog.show();
	}
	
	/**
	 * When lianlian is true the agree-bank-list URL is used, and otherwise the bind-card URL. A
	 * running earlier query is interrupted first.
	 */
	private void loadBankCards() {
		if (queryTask!=null && queryTask.isRunning()) {
			queryTask.interrupt();
			queryTask = null;
		}
		String bankCardsUrl;
		if (lianlian) {
			AppConfig.getInstance(this);
			bankCardsUrl = AppConfig.getAgreeBankListUrl();
		} else {
			AppConfig.getInstance(this);
			bankCardsUrl = AppConfig.getBindCardUrl();
		}
		queryTask = new BankCardListRequest(this, resultHandler, bankCardsUrl, lianlian);
		queryTask.start();
	}

	@Override
	public final void onPaySuccess() {
		showMessageDialog("存钱成功!");
	}
	
	private void showMessageDialog(String message) {
		PopTextDialog.Builder builder = new PopTextDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.confirm), new RechargeMessageDialogListener(this));
		PopTextDialog dialog = builder.create();
		// Tapping outside closes the dialog, and that path also reaches RechargeDismissListener.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnDismissListener(new RechargeDismissListener(this));
		dialog.show();
	}
	
	/**
	 * Package-private. The amount and password are handed to the positive listener, so the
	 * continue button can send the same values again.
	 */
	void confirmWithdraw(final String amount, final String password, String message) {
		new PopTextDialog.Builder(this)
        .setTitle("温馨提示")
        .setMessage(message)
        .setPositiveButton("继续取钱", new RechargeConfirmClickListener(this, amount, password))
        .setNegativeButton("取消", new RechargeInfoDialogListener(this)).create().show();
	}
	
	/**
	 * Set in onCreate from AppConfig.getUserName.
	 */
	String realName;
	
	/**
	 * Null until the card list result arrives. showBankInfo and submitRecharge both
	 * dereference it.
	 */
	BankInfo bankInfo;
	
	/**
	 * Created once in onCreate, then shown again by submitRecharge and startWithdraw.
	 */
	ProgressDialog progressDialog;
}
