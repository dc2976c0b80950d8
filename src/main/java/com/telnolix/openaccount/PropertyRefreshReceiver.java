/*
 * Reacts to the property-refresh broadcast by putting FragmentProperty's list into its refreshing
 * state and reloading the data. It ignores a null intent, other actions, and a list that does not
 * exist yet.
 */
package com.telnolix.openaccount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PropertyRefreshReceiver extends BroadcastReceiver {
	final FragmentProperty property;
	PropertyRefreshReceiver(FragmentProperty property) {
		super();
		this.property = property;
	}
	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent != null) {
			if ("com.jinding.PROPERTY_REFRESH_BCAST"
					.equals(intent.getAction())&&property.listView!=null) {
				property.listView.handleRefresh();
				property.reloadProperty();
			}
		}
	}
}
