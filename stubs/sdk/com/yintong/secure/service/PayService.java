// Stand-in for the Yintong (LianLian) pay SDK's service com.yintong.secure.service.PayService.
// No card is charged. Unless a test calls setPaid(true), every order ends as cancelled by the
// user. A paid order first sends the pay notice to the order's notify_url, as the pay server would.
package com.yintong.secure.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.yintong.android.app.IPayService;
import com.yintong.android.app.IRemoteServiceCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PayService extends Service {
    private static volatile boolean paid = false;

    /** For tests only: true makes every following order succeed. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new PayBinder();
    }

    public static final class PayBinder extends IPayService.Stub {

        @Override
        public String pay(String orderInfo) throws RemoteException {
            try {
                JSONObject result = new JSONObject();
                if (!paid) {
                    result.put("ret_code", "1006");
                    result.put("ret_msg", "用户中途取消支付操作");
                    return result.toString();
                }
                JSONObject order = new JSONObject(orderInfo);
                String noOrder = order.optString("no_order");
                String money = order.optString("money_order");
                notifyServer(order.optString("notify_url"), "no_order=" + URLEncoder.encode(noOrder, "UTF-8")
                        + "&money_order=" + URLEncoder.encode(money, "UTF-8") + "&result_pay=SUCCESS");
                result.put("ret_code", "0000");
                result.put("ret_msg", "交易成功");
                result.put("result_pay", "SUCCESS");
                result.put("no_order", noOrder);
                result.put("money_order", money);
                return result.toString();
            } catch (JSONException e) {
                throw new RemoteException(e.toString());
            } catch (IOException e) {
                // A notice that cannot be delivered, such as an unreachable notify_url, ends here
                // as a RemoteException to the caller of pay, even though nothing was charged. With
                // the real SDK the pay server sends the notice, so a delivery failure cannot fail
                // the app's own pay call.
                throw new RemoteException(e.toString());
            }
        }

        private static void notifyServer(String notifyUrl, String form) throws IOException {
            HttpURLConnection conn = (HttpURLConnection) new URL(notifyUrl).openConnection();
            try {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
                conn.getResponseCode();
            } finally {
                conn.disconnect();
            }
        }

        @Override
        public void registerCallback(IRemoteServiceCallback callback) {
        }

        @Override
        public void unregisterCallback(IRemoteServiceCallback callback) {
        }
    }
}
