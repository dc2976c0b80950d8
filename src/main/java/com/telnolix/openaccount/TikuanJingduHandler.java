/*
 * Closes the loading dialog for every message, then shows a toast on failure, or renders only the
 * first record when a list of trade records arrives.
 */
package com.telnolix.openaccount;

import android.os.Handler;
import android.os.Message;

import com.jalrovex.data.TradeRecord;

import java.util.ArrayList;

final class TikuanJingduHandler extends Handler {

	private final TikuanJingduActivity activity;

	TikuanJingduHandler(TikuanJingduActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		activity.dismissLoadingDialog();
		switch (msg.what) {
		// 请求失败
		case 1048576: {
			activity.showToast("出问题啦:" + msg.obj);
		}
			break;
		// 返回记录列表
		case 1048585: {
			// Anything that is not a non-empty ArrayList is ignored; only element 0 reaches
			// renderData.
			if (msg.obj != null && msg.obj instanceof ArrayList) {
				@SuppressWarnings("unchecked")
				ArrayList<TradeRecord> list = (ArrayList<TradeRecord>) msg.obj;
				if (list.size() > 0)
					activity.renderData(list.get(0));
			}
		}
			break;
		}
	}

}
