/*
 * Submits a recharge together with its verification code and reports the outcome to the handler.
 * createEntity appends the RechargeParam fields and a fixed bankId to getParams().
 * onResponseParsed reads the first payInfo element as JSON. It turns that element's error_message
 * into display text with errorText, which consults a shared table of known error codes. One
 * message is posted per parsed response.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.data.RechargeParam;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class EBatRechargeRequest extends ApiRequest {

	/**
	 * Keyed by the last eight characters of error_message; see errorText.
	 */
	private static HashMap<String, String> errorMessages = new HashMap<String, String>();

	static {
		errorMessages.put("E2000000", "当前商户是黑名单");
		errorMessages.put("E2000001", "来源地址为空");
		errorMessages.put("E2000002", "来源地址不合法");
		errorMessages.put("E2000004", "单笔额度超限");
		errorMessages.put("E2000005", "单日额度超限");
		errorMessages.put("E2000006", "单周额度超限");
		errorMessages.put("E2000007", "单月额度超限");
		errorMessages.put("E2000008", "非同城同省IP");
		errorMessages.put("E2000009", "银行卡绑定数量过多");
		errorMessages.put("E2000010", "开户名不一致");
		errorMessages.put("E2000011", "绑定失败次数过多");
		errorMessages.put("E2000012", "支付密码错误次数过多");
		errorMessages.put("E2000013", "申请订单次数过多");
		errorMessages.put("E2000014", "短时间交易次数过多");
		errorMessages.put("E2000015", "异地IP交易");
		errorMessages.put("E2000016", "单笔交易金额超限");
		errorMessages.put("E2000017", "日累计交易金额超限");
		errorMessages.put("E2000018", "月累计交易金额超限");
	}

	/**
	 * Must be non-null when createEntity runs, because every getter is called on it there.
	 */
	private RechargeParam rechargeParams;

	public EBatRechargeRequest(Context context,Handler handler, String url,RechargeParam param) {
		super(context, handler, url);
		this.rechargeParams = param;
	}

	@Override
	protected HttpEntity createEntity() throws UnsupportedEncodingException {
		ArrayList<NameValuePair> params = getParams();

		params.add(new BasicNameValuePair("addMoney", rechargeParams.getAddMoney()));
		params.add(new BasicNameValuePair("applyId", rechargeParams.getApplyId()));
		params.add(new BasicNameValuePair("token", rechargeParams.getToken()));
		params.add(new BasicNameValuePair("mobileNo", rechargeParams.getMobileNo()));
		params.add(new BasicNameValuePair("bankCode", rechargeParams.getBankCode()));
		params.add(new BasicNameValuePair("yzmCode", rechargeParams.getYzmCode()));
		// bankId is always sent as 2001, whatever card rechargeParams describes.
		params.add(new BasicNameValuePair("bankId", "2001"));

		return new UrlEncodedFormEntity(params, "UTF-8");
	}

	@Override
	protected void onResponseParsed(XmlPullParser parser, String code, String message) throws XmlPullParserException, IOException {
		super.onResponseParsed(parser, code, message);

		int eventCode;
		Message msg = Message.obtain();

		// A failed or empty code is reported with the server's own message, and nothing below
		// runs.
		if (TextUtils.isEmpty(code) || !"1".equals(code)) {
			msg.what = 1048576;
			msg.obj = message;
			getHandler().sendMessage(msg);
			return;
		}

		eventCode = parser.getEventType();

		while (XmlPullParser.END_DOCUMENT != eventCode) {
			String tag = parser.getName();

			if (XmlPullParser.START_TAG == eventCode && "payInfo".equals(tag)) {
				try {
					String jsonText = parser.nextText();

					// An empty payInfo body is reported as a failed recharge with its own text
					// rather than the generic retry text.
					if (TextUtils.isEmpty(jsonText)) {
						msg.what = 1048576;
						msg.obj = "充值失败";
						getHandler().sendMessage(msg);
						return;
					}
					JSONObject json = new JSONObject(jsonText);

					// Both keys are required. If either is missing, getString throws and the catch
					// posts the retry text, even when result was present.
					String result = json.getString("result");
					String errorMessage = json.getString("error_message");
					// Only "F" counts as failure, and every other result gets 1048581. obj is
					// built by errorText in both cases.
					if ("F".equals(result)) {
						msg.what = 1048576;
					} else {
						msg.what = 1048581;
					}
					msg.obj = errorText(errorMessage);

					getHandler().sendMessage(msg);
					return;
				} catch (Exception e) {
					msg.what = 1048576;
					msg.obj = "出问题啦，等等再试下吧";
					getHandler().sendMessage(msg);
					return;
				}
			}

			eventCode = parser.next();
		}

		msg.what = 1048576;
		msg.obj = "出问题啦，等等再试下吧";
		getHandler().sendMessage(msg);
	}

	/**
	 * Builds 出错了: followed by a detail. Only messages longer than eight characters are looked up,
	 * by their last eight characters. For example, "PAY-E2000004" has length 12, gives the key
	 * E2000004 and appends the mapped text. "E2000004" alone is exactly eight characters long and
	 * is appended unchanged. Unknown keys also fall back to the full message, and null or empty
	 * input appends 未知错误.
	 */
	private static String errorText(String errorMessage) {
		StringBuilder sb = new StringBuilder("出错了:");

		if (TextUtils.isEmpty(errorMessage)) {
			sb.append("未知错误");
		} else if (errorMessage.length() > 8) {
			String key = errorMessage.substring(errorMessage.length() - 8);

			String errorInfo = errorMessages.get(key);
			if (TextUtils.isEmpty(errorInfo)) {
				sb.append(errorMessage);
			} else {
				sb.append(errorInfo);
			}
		} else {
			sb.append(errorMessage);
		}

		return sb.toString();
	}
}
