/*
 * Handles payment-result messages. A message with what 1048587 carries a JSON reply string, and
 * its ret_code and result_pay decide the outcome. The outcome is either a toast or, on success, a
 * second message with what 2000 posted two seconds later. That second message calls the callback,
 * then broadcasts refreshes of asset and user info.
 */
package com.jalrovex.data;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.jalrovex.core.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayResultHandler extends Handler {
    private PayResultCallback callback;
    private Context          context;

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so build this on a
     * thread that has one, such as the main thread.
     */
    public PayResultHandler(Context context, PayResultCallback cb) {
        super();
        this.context = context;
        callback = cb;
    }

    @Override
    public final void handleMessage(Message msg) {
        // This cast runs for every message. For the delayed 2000 message obj is null, which casts
        // without error.
        String strRet = (String) msg.obj;
        JSONObject json;
        String retCode;
        switch (msg.what) {
        case 2000:
            callback.onPaySuccess();

            // 重新查询资产信息
            context.sendBroadcast(new Intent("com.jinding.PROPERTY_REFRESH_BCAST"));

            // 重新查询用户信息
            context.sendBroadcast(new Intent("com.jinding.USERINFO_REFRESH_BCAST"));


            break;
        case 1048587:
            json = parseResponse(strRet);

            retCode = json.optString("ret_code");
            // "0000" with result_pay SUCCESS, in any letter case, schedules success. "2008" shows
            // a toast only when the result is PROCESSING and stays silent otherwise.
            if ("0000".equals(retCode)) {
                if ("SUCCESS".equalsIgnoreCase(json.optString("result_pay"))) {
                    sendEmptyMessageDelayed(2000, 2000);
                } else {
                    AppUtils.showToast(context, json.optString("ret_msg") + "交易状态码：" + retCode);
                }
            } else if ("2008".equals(retCode)) {
                if ("PROCESSING".equalsIgnoreCase(json.optString("result_pay"))) {
                    AppUtils.showToast(context, json.optString("ret_msg") + "交易状态码：" + retCode);
                }
            } else {
                AppUtils.showToast(context, json.optString("ret_msg") + "交易状态码：" + retCode);
            }
            break;
        default:
            break;
        }
        super.handleMessage(msg);
    }

    /**
     * Malformed JSON yields an empty object. optString then returns "", so the reply falls through
     * to the generic toast with an empty message.
     */
    private static JSONObject parseResponse(String jsonString) {
        JSONObject jobj;

        try {
            jobj = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            jobj = new JSONObject();
        }
        return jobj;
    }

    public interface PayResultCallback {
        void onPaySuccess();
    }

}
