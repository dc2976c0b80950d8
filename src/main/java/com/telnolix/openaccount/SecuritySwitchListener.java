/*
 * Applies the slide switch's status to the account's security setting: 0 disables it and hides the
 * options layout, and 1 enables it and shows that layout.
 */
package com.telnolix.openaccount;

import android.text.TextUtils;
import android.view.View;

import com.jalrovex.core.AppUtils;
import com.jalrovex.ui.SlideSwitch;

final class SecuritySwitchListener implements SlideSwitch.OnSwitchChangedListener {

	private final SecurityMgrActivity activity;

	SecuritySwitchListener(SecurityMgrActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSwitchChanged(SlideSwitch obj, int status) {
		// With an empty or null account the change is ignored; any status other than 0 or 1 also
		// does nothing.
		if (TextUtils.isEmpty(activity.account))
			return;
		switch (status) {
		case 0:
			AppUtils.disableSecurity(activity, activity.account);
			activity.securityOptionsLayout.setVisibility(View.GONE);
			break;
		case 1:
			AppUtils.enableSecurity(activity, activity.account);
			activity.securityOptionsLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

}
