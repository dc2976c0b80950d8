/*
 * Binds a bank card. The screen shows the cardholder name from the intent, formats card entry
 * through a text watcher, and on next step starts a RechargeRequest of "0.01" with the entered
 * number, handing it the handler. A BindingManager is created with this activity as its
 * OnPayListener, and onPaySuccess shows the confirmation dialog.
 */
package com.telnolix.openaccount;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrovex.data.BindingManager;
import com.jalrovex.net.RechargeRequest;
import com.jalrovex.ui.PopTextDialog;
import com.jalrovex.core.AppConfig;

public class BindingCardActivity extends BaseActivity implements View.OnClickListener,
		BindingManager.OnPayListener {
	private RechargeRequest bindTask;
	private Handler handler = new BindingCardHandler(this);
	BindingManager bindingManager;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding_card);
		bindingManager = new BindingManager(this, this);
		initViews();
	}

	private void initViews() {
		View header_back = findViewById(R.id.header_back);
		header_back.setVisibility(View.VISIBLE);
		header_back.setOnClickListener(this);
		TextView header_title = (TextView) findViewById(R.id.header_title);

		header_title.setText("绑定银行卡");
		header_title.setVisibility(View.VISIBLE);
		TextView name = (TextView) findViewById(R.id.name);
		// The cardholder name comes from the launching intent; tapping it explains why only the
		// holder's own card can be bound.
		name.setText(getIntent().getStringExtra("BindingCardActivity_REALNAME"));
		name.setOnClickListener(this);
		cardEdit = (EditText) findViewById(R.id.card);
		findViewById(R.id.nextStep).setOnClickListener(this);
		cardEdit.addTextChangedListener(new BindingCardNumberWatcher(this));
	}

	private EditText cardEdit;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nextStep:// 下一步
			bindCard();
			break;
		case R.id.header_back:// 返回
			this.finish();
			break;
		case R.id.name:// 弹出框
			PopTextDialog.Builder builder = new PopTextDialog.Builder(this);
			builder.setTitle("持卡人说明")
					.setMessage("为了你的账户资金安全，只能绑定持卡人本人的银行卡。")
					.setPositiveButton("我知道了",
							new BindingCardCloseListener(this)).create().show();
			break;
		}
	}

	private void bindCard() {
		String cardNo = cardEdit.getText().toString();
		// The request goes to the add-money URL from AppConfig.
		String url = AppConfig.getInstance(this).getAddMoneyUrl();
		// A running request is interrupted and replaced, so only the latest tap's request
		// continues.
		if (bindTask != null && bindTask.isRunning()) {
			bindTask.interrupt();
			bindTask = null;
		}
		// The binding is sent as a 0.01 recharge with the card number as typed; the two trailing
		// arguments are empty.
		bindTask = new RechargeRequest(this, handler, url, cardNo, "0.01", "",
				"");
		bindTask.start();
	}

	@Override
	public final void onPaySuccess() {
		PopTextDialog.Builder builder = new PopTextDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("您已绑定成功");
		builder.setPositiveButton(getString(R.string.confirm),
				new BindingCardCancelListener(this));

		PopTextDialog dialog = builder.create();
		// Tapping outside also closes the dialog, and the dismiss listener runs for every way it
		// closes.
		dialog.setOnDismissListener(new BindingCardDismissListener(this));
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
