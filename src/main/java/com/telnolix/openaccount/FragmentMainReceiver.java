/*
 * On each broadcast it receives, this closes the fragment's progress dialog if it is showing and
 * reloads the fragment's data while it is still attached.
 */
package com.telnolix.openaccount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FragmentMainReceiver extends BroadcastReceiver {

	private final FragmentMain fragment;

	FragmentMainReceiver(FragmentMain fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// isShowing keeps an already hidden dialog from being dismissed again.
		if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
			fragment.progressDialog.dismiss();
		}
		// Data reloads only when getActivity() returns non-null.
		if (fragment.getActivity() != null) {
			// 重新加载数据
			fragment.loadData();
		}
	}

}
