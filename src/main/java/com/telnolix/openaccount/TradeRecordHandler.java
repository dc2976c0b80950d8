/*
 * Drives the trade-record list from request results. A failure shows a toast and stops the
 * refresh. Page info is stored, and record lists either replace or extend the adapter depending on
 * that page info. The footer is shown while more pages remain.
 */
package com.telnolix.openaccount;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jalrovex.data.PageInfo;

import java.util.ArrayList;

final class TradeRecordHandler extends Handler {

	private final TradeRecordActivity activity;

	TradeRecordHandler(TradeRecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// 请求失败
		case 1048576: {
			activity.showToast("出问题啦:" + msg.obj);
			activity.listView.stopRefresh();
		}
			break;
		// 返回分页信息
		case 1048577: {
			activity.pageInfo = (PageInfo) msg.obj;
		}
			break;
		// 返回记录列表
		case 1048585: {
			activity.listView.stopRefresh();
			// The refresh time shown is the one saved by the previous load; this load's time is
			// stored right after, to be shown next time.
			activity.listView.setRefreshTime(activity.preferences.getString("tradrecord_update", ""));
			activity.preferences
					.edit()
					.putString("tradrecord_update",
							activity.dateFormat.format(new java.util.Date())).commit();
			ArrayList list = (ArrayList) msg.obj;
			// Only a known page other than 1 appends. With page 1 or no page info, the list is
			// replaced, and the empty view appears when it has no items.
			if (activity.pageInfo != null && activity.pageInfo.getPageNum() != 1) {
				activity.adapter.addItems(list);
			} else {
				activity.adapter.setItems(list);
				if (list.size() <= 0) {
					activity.emptyView.setVisibility(View.VISIBLE);
				} else {
					activity.emptyView.setVisibility(View.GONE);
				}
			}
			activity.adapter.notifyDataSetChanged();
			// Without page info the footer is hidden. For example, page 3 of 3 also hides it.
			if (activity.pageInfo != null && activity.pageInfo.getPageNum() < activity.pageInfo.getTotalPages()) {
				activity.footer.show();
				activity.footer.normal();
			} else {
				activity.footer.hide();
			}
		}
			break;
		}
	}

}
