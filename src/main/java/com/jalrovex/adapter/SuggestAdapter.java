/*
 * Binds SuggestData rows to a suggestion list and decides per row what a tap does. Plain products
 * show up to two name:value descriptions and open the detail screen on tap. Timed products shift
 * their start and end times by a server time delta kept in the AppStartInfo preferences and
 * compare them with the device clock, showing a countdown, the remaining money or the participant
 * count. More than two minutes before the start, a tap calls toggleAlarm to set or cancel a
 * reminder alarm.
 */
package com.jalrovex.adapter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrovex.core.AppUtils;
import com.jalrovex.data.SuggestData;
import com.jalrovex.ui.ColorTriangle;
import com.jalrovex.ui.PopTextDialog;
import com.telnolix.openaccount.MIntentService;
import com.telnolix.openaccount.R;

import java.util.Date;

public final class SuggestAdapter extends ListBaseAdapter<SuggestData> {
	/**
	 * AppStartInfo preferences, read for SP_SERVER_TIME_DELTA and used to store one
	 * alarm_order_<pdid> flag per reminded product.
	 */
	private SharedPreferences prefs;
	final int[] triangleColors = new int[] { 0xff1aa48c, 0xfff44e4a,
			0xfff8af1a };

	// 与服务器时间的差值
	long serverTimeDelta;

	public SuggestAdapter(LayoutInflater inflater) {
		super(inflater);

		prefs = getContext().getSharedPreferences("AppStartInfo",
				Context.MODE_PRIVATE);
		// Milliseconds added to item times before comparing them with the local clock, or 0 when
		// nothing is stored. Package-private because SuggestBuyClickListener reads it when
		// computing the alarm delay.
		serverTimeDelta = prefs.getLong("SP_SERVER_TIME_DELTA",
				0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.suggest_item, parent,
					false);
		}

		TextView name = ViewCache.findViewCached(convertView, R.id.name);
		ColorTriangle nameColor = ViewCache.findViewCached(convertView,
				R.id.name_color);
		TextView rate = ViewCache.findViewCached(convertView, R.id.rate);
		LinearLayout tags = ViewCache.findViewCached(convertView, R.id.tags);

		View desc1 = ViewCache.findViewCached(convertView, R.id.desc1);
		View desc2 = ViewCache.findViewCached(convertView, R.id.desc2);
		TextView desc1Name = ViewCache.findViewCached(convertView,
				R.id.desc1_name);
		TextView desc1Val = ViewCache.findViewCached(convertView,
				R.id.desc1_val);
		TextView desc2Name = ViewCache.findViewCached(convertView,
				R.id.desc2_name);
		TextView desc2Val = ViewCache.findViewCached(convertView, R.id.desc2_val);

		// type: 0 - detail, 1 - subscribe, 2 - not open yet
		int type = 0;

		SuggestData data = getItems().get(position);
		name.setText(data.getBkName());
		rate.setText(formatPercent(data.getRate()));
		fillTags(tags, data.getTag());

		if (!data.isOrder()) {
			String desc = data.getDesc();
			if (TextUtils.isEmpty(desc)) {
				desc1.setVisibility(View.GONE);
				desc2.setVisibility(View.GONE);

			} else {
				// Only the first two comma entries are shown, so "x:1,y:2,z:3" drops z:3. A piece
				// without a colon sets only the name and hides the value.
				String[] descs = desc.split(",");

				// desc1
				desc1Name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				// Name gravity and colour are reset for both description rows because a recycled
				// view may still carry the centred red style set by the timed branch.
				desc2Name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				desc1Name.setTextColor(getContext().getResources().getColor(
						R.color.text_primary));

				desc2Name.setTextColor(getContext().getResources().getColor(
						R.color.text_primary));

				// A single entry hides the second description row; two or more entries fill both
				// rows.
				if (descs.length == 1) {
					desc1.setVisibility(View.VISIBLE);
					desc2.setVisibility(View.GONE);

					String[] d = descs[0].split(":");
					desc1Name.setText(d[0]);
					if (d.length > 1) {
						desc1Val.setVisibility(View.VISIBLE);
						desc1Val.setText(d[1]);
					} else {
						desc1Val.setVisibility(View.GONE);
					}
				} else {
					desc1.setVisibility(View.VISIBLE);
					desc2.setVisibility(View.VISIBLE);

					String[] d = descs[0].split(":");
					desc1Name.setText(d[0]);
					if (d.length > 1) {
						desc1Val.setVisibility(View.VISIBLE);
						desc1Val.setText(d[1]);
					} else {
						desc1Val.setVisibility(View.GONE);
					}

					// desc2
					d = descs[1].split(":");
					// Only the text before a second colon is kept as the value, so "a:b:c" shows a
					// with value b.
					desc2Name.setText(d[0]);
					if (d.length > 1) {
						desc2Val.setVisibility(View.VISIBLE);
						desc2Val.setText(d[1]);
					} else {
						desc2Val.setVisibility(View.GONE);
					}
				}
			}
		} else {
			// timed sale product, times corrected by the server time delta
			long now = new Date().getTime();
			// Milliseconds until start and until end, after shifting the item times by
			// serverTimeDelta, read again as each refresh stores a new one.
			serverTimeDelta = prefs.getLong("SP_SERVER_TIME_DELTA", 0);
			long untilStart = data.getStartTime() + serverTimeDelta - now;
			long untilEnd = data.getEndTime() + serverTimeDelta - now;

			// A start ten minutes ahead gives untilStart 600000, above 120000, so type 1. Ninety
			// seconds ahead gives 90000, so type 2 with only the countdown shown.
			if (untilStart > 0) {
				desc1.setVisibility(View.VISIBLE);

				String d = AppUtils.formatCountdown(untilStart) + "开抢";
				desc1Val.setVisibility(View.GONE);
				desc1Name.setTextColor(getContext().getResources().getColor(
						R.color.text_red));
				desc1Name.setGravity(Gravity.CENTER);
				desc1Name.setText(d);

				if (untilStart > 2 * 60 * 1000) { // >2mins, can subscribe
					type = 1; // subscribe
					desc2.setVisibility(View.VISIBLE);

					desc2Name.setText("预约购买");
					desc2Name.setTextColor(getContext().getResources().getColor(
							R.color.text_red));
					desc2Name.setGravity(Gravity.CENTER);

					desc2Name.setVisibility(View.VISIBLE);
					desc2Val.setVisibility(View.GONE);
				} else { // < 2min, can't subscribe
					type = 2;
					desc2.setVisibility(View.GONE);

				}
			} else if (untilEnd > 0) {
				// While the sale runs, type stays 0, so a tap opens the detail screen; the row
				// shows the remaining money and the participant count.
				desc1.setVisibility(View.VISIBLE);
				desc2.setVisibility(View.VISIBLE);

				desc1Name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				desc1Name.setText("剩余金额");
				desc1Name.setTextColor(getContext().getResources().getColor(
						R.color.text_primary));
				desc1Val.setVisibility(View.VISIBLE);
				desc1Val.setText(data.getLeftMoney() + "元");
				desc2Val.setVisibility(View.GONE);
				desc2Name.setTextColor(getContext().getResources().getColor(
						R.color.text_red));

				desc2Name.setGravity(Gravity.CENTER);
				desc2Name.setText("已有" + data.getRemark() + "人参与抢购");

			} else { // already over
				// After the sale ends, only the participant count remains: desc1Val is cleared,
				// desc2 is hidden and type stays 0.
				desc1.setVisibility(View.VISIBLE);

				desc1Name.setTextColor(getContext().getResources().getColor(
						R.color.text_red));
				desc2Name.setGravity(Gravity.CENTER);
				desc1Name.setText("已有" + data.getRemark() + "人参与抢购");
				desc1Val.setText("");

				desc2.setVisibility(View.GONE);
			}

		}

		// The title triangle cycles colours by position modulo 3 and is hidden for an empty title;
		// both branches set visibility because rows are recycled.
		if (TextUtils.isEmpty(data.getTitle())) {
			nameColor.setVisibility(View.GONE);
		} else {
			nameColor.setVisibility(View.VISIBLE);
			nameColor.setTriangleColor(triangleColors[position
					% triangleColors.length]);
			nameColor.setText(data.getTitle(), Color.WHITE,
					AppUtils.dip2px(getContext(), 11));
		}
		// A listener is set on every bind so a recycled row never keeps the previous product's
		// handler.
		if (type == 0) {
			convertView.setOnClickListener(new SuggestClickListener(this,
					position));
		} else if (type == 1) {
			convertView
					.setOnClickListener(new SuggestBuyClickListener(this, data));
		} else if (type == 2) {
			convertView.setOnClickListener(new SuggestToastClickListener(this));
		} else
			convertView.setOnClickListener(null);

		return convertView;
	}

	/**
	 * Toggles the reminder for one product. When the product's preference flag is true, the alarm
	 * is cancelled and the flag cleared. Otherwise the flag is set and a wake-up alarm is
	 * scheduled delayMillis from now on the elapsed-realtime clock. Each path ends with a
	 * confirmation dialog, and delayMillis is used only when setting.
	 */
	final void toggleAlarm(String pdid, long delayMillis,String msgContent) {
		String key = "alarm_order_" + pdid;
		Intent intent = MIntentService.createIntent(getContext(), msgContent, key);

		// One request code per product, so each product keeps its own alarm.
		PendingIntent pi = PendingIntent.getService(getContext(),
				key.hashCode(), intent, 0);
		AlarmManager am = (AlarmManager) getContext().getSystemService(
				Context.ALARM_SERVICE);
		if (prefs.getBoolean(key, false)) { // cancel
			am.cancel(pi);
			prefs.edit().putBoolean(key, false).commit();
			new PopTextDialog.Builder(getContext())
					.setTitle(R.string.dialog_title).setMessage("已取消预约")
					.setPositiveButton("确认", new AlarmCancelDialogListener())
					.create().show();
		} else { // set
			prefs.edit().putBoolean(key, true).commit();
			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + delayMillis, pi);
			new PopTextDialog.Builder(getContext())
					.setTitle(R.string.dialog_title)
					.setMessage("已预约成功，到点前将提醒您")
					.setPositiveButton("确认", new AlarmSetDialogListener())
					.create().show();
		}

	}

	/**
	 * Appends % and shrinks only that sign to 10 sp; "5.2" gives "5.2%" with chars 3 to 4 spanned.
	 */
	private static CharSequence formatPercent(String rate) {
		SpannableString span = new SpannableString(rate + "%");
		span.setSpan(new AbsoluteSizeSpan(10, true), rate.length(),
				span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return span;
	}

	/**
	 * Clears old tags first because the row may be recycled, then inflates one tag view per comma
	 * piece. Inflating with tags as parent but without attaching gives LinearLayout.LayoutParams,
	 * which is why the cast works. Every tag after the first gets a 19 dp left margin.
	 */
	private void fillTags(LinearLayout tags, String tagsText) {
		tags.removeAllViews();
		if (!TextUtils.isEmpty(tagsText)) {
			String[] tagTexts = tagsText.split(",");
			int margin = AppUtils.dip2px(getContext(), 19);
			for (int i = 0; i < tagTexts.length; i++) {
				TextView tag = (TextView) getInflater().inflate(
						R.layout.suggest_tag, tags, false);
				tag.setText(tagTexts[i]);

				if (i > 0) {
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tag
							.getLayoutParams();
					lp.setMargins(margin, 0, 0, 0);
					tags.addView(tag, lp);
				} else {
					tags.addView(tag);
				}
			}
		}
	}
}
