/*
 * Collects a bank choice and a card number, then hands both to EBatRechargeActivity and closes
 * itself. The bank names and codes are parallel arrays. ListPopDialog lists the names, and
 * listPopCallBack uses the chosen position to set both the shown name and selectedBankCode. Next
 * step checks that a bank was chosen and that a card number was entered before moving on.
 */
package com.telnolix.openaccount;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrovex.ui.ListPopDialog;
import com.jalrovex.ui.PopTextDialog;

import java.util.ArrayList;

public class EBatBindActivity extends BaseActivity implements
		View.OnClickListener, ListPopDialog.ListPopIntf {
	private TextView bankNameView;
	private EditText cardEdit;
	private ListPopDialog bankPopDialog;

	/**
	 * bankNames and bankCodes must keep the same length and order, because one position indexes
	 * both.
	 */
	private static String bankNames[] = { "中国工商银行", "中国农业银行", "中国建设银行",
			"民生银行", "中国银行", "招商银行", "兴业银行", "光大银行", "广发银行" ,};
	private static String bankCodes[] = { "ICBC_D_B2C", "ABC_D_B2C", "CCB_D_B2C",
			"CMBCD_D_B2C", "BOCSH_D_B2C", "CMB_D_B2C", "CIB_D_B2C",
			"CEB_D_B2C", "GDB_D_B2C" ,};

	/**
	 * An empty value means no bank has been chosen yet; next step refuses to continue while it is
	 * empty.
	 */
	private String selectedBankCode = "";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ebatbind);
		selectedBankCode = "";
		initViews();
		bankPopDialog = new ListPopDialog(this, this);

		// The names are copied into a list for the popup, in array order so that positions match
		// the codes.
		ArrayList<String> data = new ArrayList<String>();
		for (String value : bankNames) {
			data.add(value);
		}
		bankPopDialog.setData(data);
	}

	private void initViews() {
		View header_back = findViewById(R.id.header_back);
		header_back.setVisibility(View.VISIBLE);
		header_back.setOnClickListener(this);
		TextView header_title = (TextView) findViewById(R.id.header_title);
		header_title.setText("绑定银行卡");
		header_title.setVisibility(View.VISIBLE);
		TextView name = (TextView) findViewById(R.id.name);
		name.setText(getIntent().getStringExtra("BindingCardActivity_REALNAME"));
		name.setOnClickListener(this);
		cardEdit = (EditText) findViewById(R.id.card);
		bankNameView = (TextView) findViewById(R.id.bank_name);
		findViewById(R.id.choose_bank).setOnClickListener(this);
		findViewById(R.id.nextStep).setOnClickListener(this);
		cardEdit.addTextChangedListener(new EBatBindNumberWatcher(this));
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.nextStep:// 下一步
				//检查输入是否完整
				if(TextUtils.isEmpty(selectedBankCode)){
					showToast("请选择所属银行");
					return;
				}
				String bankNum = cardEdit.getEditableText().toString();
				if(TextUtils.isEmpty(bankNum)){
					showToast("请填写您的银行卡号");
					return;
				}
				// Spaces are removed before passing the number on, so "1234 5678" becomes
				// "12345678".
				bankNum = bankNum.replaceAll(" ", "");
				String bankName = bankNameView.getText().toString();
				intent.setClass(this, EBatRechargeActivity.class);
				// IS_FROMBIND_CARD marks the recharge screen as opened from this binding flow.
				intent.putExtra("IS_FROMBIND_CARD", true);
				intent.putExtra("BANK_NAME", bankName);
				intent.putExtra("BANK_CODE", selectedBankCode);
				intent.putExtra("BANK_NUM",bankNum);
				startActivity(intent);
				// Finishing means going back from the recharge screen does not return here.
				finish();
				break;
			case R.id.header_back:// 返回
				this.finish();
				break;
			case R.id.name:// 弹出框
				new PopTextDialog.Builder(this).setTitle("持卡人说明")
						.setMessage("为了你的账户资金安全，只能绑定持卡人本人的银行卡。")
						.setPositiveButton("我知道了",
								new EBatBindCancelListener(this)).create().show();
				break;
			case R.id.choose_bank:// 选择银行
				bankPopDialog.showPop();
				break;
		}
	}

	private void showBankName(String bankName) {
		// Once a bank is picked, the label switches to the primary text color.
		bankNameView.setTextColor(getResources().getColor(
				R.color.text_primary));
		bankNameView.setText(bankName);
	}

	@Override
	public void listPopCallBack(int position) {
		// Position 2 shows the third name and selects "CCB_D_B2C".
		showBankName(bankNames[position]);
		selectedBankCode = bankCodes[position];
	}
}
