/*
 * Shows one withdrawal record as a three-step progress screen. The caller passes either the record
 * itself, optionally flagged as just submitted, or only a record id. With an id, onCreate shows a
 * loading dialog and starts a paged query that reports to the handler; with a record, renderData
 * fills the views at once. renderData writes every field through setText, so any empty value shows
 * "--", and it derives the state text and step colours from the record's status and finish date.
 * dismissLoadingDialog and renderData are package-private, so other classes in this package can
 * call them.
 */
package com.telnolix.openaccount;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalrovex.core.AppConfig;
import com.jalrovex.core.AppUtils;
import com.jalrovex.data.TradeRecord;
import com.jalrovex.net.PagedQueryRequest;

/**
 * 取钱进度：显示一笔取钱记录（取钱后直接带入，或从账户明细进入）；
 * 只带记录编号时先查询该记录。
 */
public class TikuanJingduActivity extends BaseActivity {
	/**
	 * Created only on the id path and stays null when a record is passed in, which
	 * dismissLoadingDialog allows for.
	 */
	private ProgressDialog loadingDialog;
	/**
	 * Built with this activity and handed to the query request started in onCreate, which reports
	 * its reply to it.
	 */
	private TikuanJingduHandler handler = new TikuanJingduHandler(this);

	/** submitted 为 true 表示刚提交取钱申请 */
	public static Intent createIntent(Context context, TradeRecord record, boolean submitted) {
		// onCreate reads the record back with getSerializableExtra; the flag only controls whether
		// the submitted notice shows.
		Intent intent = new Intent(context, TikuanJingduActivity.class);
		intent.putExtra("TIKUAN_RECORD", record);
		intent.putExtra("TIKUAN_SUBMITTED", submitted);
		return intent;
	}

	/** url 为明细中 "|" 之前的部分，作为取钱记录编号查询 */
	public static Intent createIntentFromUrl(Context context, String url) {
		// This intent carries no record and no submitted flag, so the submitted notice stays
		// hidden.
		Intent intent = new Intent(context, TikuanJingduActivity.class);
		intent.putExtra("TIKUAN_ID", url);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tikuan_jingdu);
		View back = findViewById(R.id.header_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new TikuanJingduBackListener(this));
		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText("取钱进度");
		title.setVisibility(View.VISIBLE);
		findViewById(R.id.tikuan_close).setOnClickListener(new TikuanJingduCloseListener(this));

		Intent intent = getIntent();
		// A missing flag reads as false, so intents from createIntentFromUrl hide the notice.
		findViewById(R.id.tikuan_submitted).setVisibility(
				intent.getBooleanExtra("TIKUAN_SUBMITTED", false) ? View.VISIBLE : View.GONE);
		String id = intent.getStringExtra("TIKUAN_ID");
		// A null or empty id means the record came with the intent; a null record returns early
		// and leaves every field at the layout's "--".
		if (TextUtils.isEmpty(id)) {
			renderData((TradeRecord) intent.getSerializableExtra("TIKUAN_RECORD"));
		} else {
			loadingDialog = AppUtils.createProgressDialog(this);
			loadingDialog.show();
			// Queries the user-query URL for the "drawMoney" record whose cash id is id, and the
			// reply goes to handler.
			PagedQueryRequest request = new PagedQueryRequest(this, handler,
					AppConfig.getUserQueryUrl(), "1", "1", "drawMoney");
			request.setCashId(id);
			request.start();
		}
	}

	final void dismissLoadingDialog() {
		// Also does nothing when the dialog is already gone, so repeated calls are harmless.
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	/** 无记录时保持布局中的 "--" */
	final void renderData(TradeRecord record) {
		if (record == null)
			return;
		setText(R.id.tikuan_type, record.getTitle());
		// Adds the currency unit only to a non-empty amount, e.g. "500" shows "500元"; passing null
		// makes setText show "--" instead of a bare unit.
		setText(R.id.tikuan_money, TextUtils.isEmpty(record.getAmount()) ? null : record.getAmount() + "元");
		setText(R.id.tikuan_apply_time, record.getDate());
		setText(R.id.tikuan_result, record.getSpecialTitle());
		setText(R.id.tikuan_predict_time, record.getPredictTime());
		setText(R.id.tikuan_finish_time, record.getFinishDate());
		setText(R.id.tikuan_memo, record.getDetail());
		// 状态 "0"/"1" 为处理中（同账户明细），有完成日期即已到账
		boolean processing = "0".equals(record.getStatus()) || "1".equals(record.getStatus());
		// Example: status "2" with a finish date gives "已到账", a marked third step and a coloured
		// second line; status "1" stays processing even with a finish date; any other status
		// without a finish date leaves the state at "--" and step three unmarked.
		boolean done = !processing && !TextUtils.isEmpty(record.getFinishDate());
		setText(R.id.tikuan_state, processing ? "正在飞速处理中…" : done ? "已到账" : null);
		int green = getResources().getColor(R.color.text_green);
		// Every rendered record marks the first two steps and colours the first line, whatever its
		// status.
		markStep(R.id.tikuan_step1, true);
		markStep(R.id.tikuan_step2, true);
		markStep(R.id.tikuan_step3, done);
		findViewById(R.id.tikuan_line1).setBackgroundColor(green);
		findViewById(R.id.tikuan_line2).setBackgroundColor(done ? green : 0xFFE0E0E0);
	}

	/**
	 * Sets the circle drawable and the matching text colour together, so a step never mixes one
	 * state's background with the other state's text.
	 */
	private void markStep(int id, boolean reached) {
		TextView step = (TextView) findViewById(id);
		step.setBackgroundResource(reached ? R.drawable.invest_circle_green : R.drawable.invest_circle_grey);
		step.setTextColor(reached ? 0xFFFFFFFF : 0xFF757575);
	}

	/**
	 * Null and empty values both become "--", the same placeholder the layout starts with.
	 */
	private void setText(int id, String value) {
		((TextView) findViewById(id)).setText(TextUtils.isEmpty(value) ? "--" : value);
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so a dialog that is still showing does not outlive the
		// activity's window.
		dismissLoadingDialog();
		super.onDestroy();
	}
}
