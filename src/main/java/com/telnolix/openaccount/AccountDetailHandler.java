/*
 * Applies results from a background page loader to AccountDetailActivity's list screen, on the
 * thread that owns this handler. The data branch reads the pageInfo stored by an earlier page-info
 * message. It uses that value to decide whether to replace or append items and whether to show the
 * load-more footer. A request error shows a toast and ends the pull-to-refresh spinner.
 */
package com.telnolix.openaccount;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jalrovex.data.PageInfo;

import java.util.ArrayList;
import java.util.Date;

final class AccountDetailHandler extends Handler {
	final AccountDetailActivity activity;
	AccountDetailHandler(AccountDetailActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1048577:// 分页信息
			activity.pageInfo = (PageInfo) msg.obj;
			break;
		case 1048585:// 刷新结束
			activity.listView.stopRefresh();
			// Shows the time saved by the previous refresh and then overwrites it with now, so the
			// label is always one refresh behind.
			activity.listView.setRefreshTime(activity.preferences.getString(
					activity.refreshTimeKey, ""));
			activity.preferences.edit()
					.putString(activity.refreshTimeKey, activity.dateFormat.format(new Date()))
					.commit();
			ArrayList items = (ArrayList) msg.obj;
			// A null pageInfo or page 1 is a fresh load that replaces the items, and any later
			// page is appended. Example: page 1 of 3 replaces the items and shows the footer in
			// its normal state, while page 3 of 3 appends and hides it.
			if (activity.pageInfo == null || activity.pageInfo.getPageNum() == 1) {
				// An empty or null first page hides the list and shows the no-data view instead.
				if (items == null || items.size() <= 0) {
					activity.noDataView.setVisibility(View.VISIBLE);
					activity.listView.setVisibility(View.GONE);
				} else {
					activity.noDataView.setVisibility(View.GONE);
					activity.listView.setVisibility(View.VISIBLE);
					activity.adapter.setItems(items);
					activity.adapter.notifyDataSetChanged();
					if (activity.pageInfo != null && activity.pageInfo.getPageNum() < activity.pageInfo.getTotalPages()) {
						activity.footerView.show();
						activity.footerView.normal();
					} else {
						activity.footerView.hide();
					}
				}
			} else {
				activity.adapter.addItems(items);
				activity.adapter.notifyDataSetChanged();
				if (activity.pageInfo.getPageNum() < activity.pageInfo.getTotalPages()) {
					activity.footerView.show();
					activity.footerView.normal();
				} else {
					activity.footerView.hide();
				}
			}
			break;
		case 1048576:// 请求出错
			activity.showToast("出问题啦:" + msg.obj);
			activity.listView.stopRefresh();
			break;
		default:
			break;
		}
	}
}
