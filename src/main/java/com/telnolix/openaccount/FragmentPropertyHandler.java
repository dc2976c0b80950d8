/*
 * Handles result messages for the property fragment. Messages that arrive after the fragment is
 * detached, or before its list exists, are dropped. Every other message first stops the
 * pull-to-refresh and dismisses any progress dialog. Then an error shows a toast, and a key-value
 * result goes to onRechargeSelected with the current rechargeType. Property data fills the total,
 * available, bought and income views and records the refresh time.
 */
package com.telnolix.openaccount;

import android.os.Handler;
import android.os.Message;

import com.jalrovex.core.AppConfig;
import com.jalrovex.data.KeyValueData;
import com.jalrovex.data.PropertyData;

import java.util.Date;

final class FragmentPropertyHandler extends Handler {
    final FragmentProperty property;

    FragmentPropertyHandler(FragmentProperty fragmentProperty) {
        property = fragmentProperty;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        if (!property.isAdded()) return;
        if (property.listView == null) return;

        property.listView.stopRefresh();
        if (property.progressDialog != null) {
            property.progressDialog.dismiss();
        }

        switch (message.what) {
            case 1048576:
                property.showToast("出问题啦," + message.obj);
                break;

            case 1048599:
                property.onRechargeSelected(property.rechargeType, (KeyValueData) message.obj);
                break;

            case 1048590:
                PropertyData propertyData = (PropertyData) message.obj;
                if (propertyData != null) {
                    // Shows the previously stored refresh time before overwriting the key with
                    // now, so the list displays when the data was fetched the time before this
                    // one.
                    property.listView.setRefreshTime(property.prefs.getString(property.updateKey, ""));
                    property.prefs.edit().putString(property.updateKey, property.dateFormat.format(new Date())).commit();
                    property.totalText = propertyData.getAll();
                    try {
                        // If either parse throws, allAmount falls back to 0 so the animation runs
                        // to zero, and availableAmount keeps whatever it held before.
                        property.allAmount = Double.valueOf(property.totalText);
                        property.availableAmount = Double.valueOf(propertyData.getAvailable());
                    } catch (Exception ex) {
                        property.allAmount = 0.0;
                    }
                    property.animateTotal((float) property.allAmount);
                    property.availableMoneyView.setText(propertyData.getAvailable());
                    AppConfig.getInstance(property.getActivity());
                    AppConfig.saveBalance(propertyData.getAvailable());
                    // The bought amount is computed by subtractFormatted from the total and
                    // available strings.
                    property.boughtMoneyView.setText(FragmentProperty.subtractFormatted(propertyData.getAll(), propertyData.getAvailable()));
                    property.expectIncomeView.setText(propertyData.getExpectIncome());
                    property.allIncomeView.setText(propertyData.getAllIncome());
                    return;
                }
                break;
        }
    }
}
