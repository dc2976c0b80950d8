/*
 * Handler callback that feeds two paged list views on the earnings screen. arg1 of 0 selects the
 * first list with its adapter, footer and refresh-time key, and any other value selects the
 * second. The PageInfo for a list must arrive before its records, because the records step reads
 * that stored PageInfo. A failure shows a toast and stops the refresh indicator on both lists.
 */
package com.telnolix.openaccount;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.adapter.InvestStatisticsAdapter;
import com.jalrovex.data.PageInfo;
import com.jalrovex.ui.XListView;
import com.jalrovex.ui.XListViewFooter;

import java.util.ArrayList;

final class EarningsHandler implements Handler.Callback {

	private final EarningsActivity activity;

	EarningsHandler(EarningsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// While the activity is stopped, the callback returns false and reports the message as not
		// handled.
		if (activity.isStopped())
			return false;
		switch (msg.what) {
		// 请求失败
		case 1048576:
			// A null object shows no toast; an empty one falls back to the friendly error string.
			if (msg.obj != null) {
				if (TextUtils.isEmpty(msg.obj.toString()))
					activity.showToast(activity
							.getString(R.string.friendly_error_toast));
				else
					activity.showToast(msg.obj.toString());
			}
			activity.firstListView.stopRefresh();
			activity.secondListView.stopRefresh();
			break;
		// 返回分页信息，arg1 区分两个列表
		case 1048577:
			PageInfo info = (PageInfo) msg.obj;
			if (msg.arg1 == 0) {
				activity.firstPageInfo = info;
			} else {
				activity.secondPageInfo = info;
			}
			break;
		// 返回记录列表，arg1 区分两个列表
		case 1048585:
			PageInfo pageInfo = null;
			if (msg.arg1 == 0)
				pageInfo = activity.firstPageInfo;
			else
				pageInfo = activity.secondPageInfo;
			InvestStatisticsAdapter adapter = msg.arg1 == 0 ? activity.firstAdapter
					: activity.secondAdapter;
			XListView listView = msg.arg1 == 0 ? activity.firstListView : activity.secondListView;
			XListViewFooter footer = msg.arg1 == 0 ? activity.firstFooter
					: activity.secondFooter;
			String refreshTimeKey = msg.arg1 == 0 ? "EarningsActivity_update0"
					: "EarningsActivity_update1";
			// With no PageInfo stored yet for this list, the records are dropped and false is
			// returned.
			if (pageInfo == null)
				return false;
			ArrayList list = (ArrayList) msg.obj;
			adapter.updateItems(list, pageInfo.getPageNum() > 1);
			// The current time is committed under the list's own key and then read back, so the
			// list shows the time of this load.
			activity.preferences
					.edit()
					.putString(refreshTimeKey,
							activity.dateFormat.format(new java.util.Date())).commit();
			listView.setRefreshTime(activity.preferences.getString(refreshTimeKey, ""));
			listView.stopRefresh();
			// The footer stays only while pages remain: page 2 of 5 shows it, and page 5 of 5
			// hides it.
			if (pageInfo.getPageNum() < pageInfo.getTotalPages()) {
				footer.show();
				footer.normal();
			} else {
				footer.hide();
			}
			break;
		}
		return true;
	}

}
