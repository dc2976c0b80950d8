/*
 * Handles result messages for the investment detail screen after dismissing any visible progress
 * dialog. Errors become toasts, a loaded product is stored and bound, and a status list fills the
 * status label. A null product is turned into a new error message sent through the activity's
 * handler.
 */
package com.telnolix.openaccount;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.jalrovex.data.LabelValue;
import com.jalrovex.data.ProductsData;

import java.util.ArrayList;

final class InvestDetailMessageCallback implements Handler.Callback {
    final InvestDetailActivity activity;

    InvestDetailMessageCallback(InvestDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean handleMessage(Message message) {
        // Returns true while stopped, which tells the Handler the message is consumed.
        if (activity.isStopped()) return true;

        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        switch (message.what) {
            case 1048576:
                if (message.obj != null) {
                    // Empty error text falls back to the generic friendly error string; a null obj
                    // shows nothing.
                    if (TextUtils.isEmpty(message.obj.toString())) {
                        activity.showToast(activity.getString(R.string.friendly_error_toast));
                        break;
                    }
                    activity.showToast(message.obj.toString());
                }
                break;

            case 1048585:
                ProductsData product = (ProductsData) message.obj;
                if (product != null) {
                    activity.product = product;
                    activity.bindProduct(activity.product);
                    break;
                }
                // Message.obtain takes a message from the shared pool instead of allocating a new
                // one.
                Message errorMessage = Message.obtain();
                errorMessage.what = 1048576;
                errorMessage.obj = "读取到空数据！";
                activity.handler.sendMessage(errorMessage);
                break;

            case 1048604:
                activity.statusList = (ArrayList) message.obj;
                TextView statusView = (TextView) activity.findViewById(R.id.status_val);
                // The status is 1-based: status 1 reads entry 0. If the product isn't loaded yet
                // or the status is below 1 or exceeds the list size, "--" is shown.
                if (activity.product != null && activity.statusList != null && activity.product.getStatus() >= 1 && activity.product.getStatus() <= activity.statusList.size()) {
                    statusView.setText(((LabelValue) activity.statusList.get(activity.product.getStatus() - 1)).getHint());
                } else {
                    statusView.setText("--");
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage also run for these messages.
        return false;
    }
}
