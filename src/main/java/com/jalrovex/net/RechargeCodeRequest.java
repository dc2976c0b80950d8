/*
 * Asks the server to send a recharge verification code and returns the token and order number that
 * the recharge itself needs. createEntity posts the amount, card number, bank code and phone
 * number from RechargeParam. onResponseParsed reads the first yzmInfo element as JSON. On success
 * it posts a new RechargeParam holding token and applyId under 1048602; on result F it posts the
 * error under 1048603.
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

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class RechargeCodeRequest extends ApiRequest  {
	
	/**
	 * Must be non-null before createEntity runs, because its four getters are called there.
	 */
	private RechargeParam rechargeParams;
	public RechargeCodeRequest(Context context,Handler handler, String url,RechargeParam param) {
		super(context,handler, url);
		
		this.rechargeParams = param;
	}

	@Override
	protected HttpEntity createEntity() throws UnsupportedEncodingException {
		ArrayList<NameValuePair> params = getParams();
		
		params.add(new BasicNameValuePair("addMoney", rechargeParams.getAddMoney()));
		params.add(new BasicNameValuePair("cardNum", rechargeParams.getCardNum()));
		params.add(new BasicNameValuePair("bankCode", rechargeParams.getBankCode()));
		params.add(new BasicNameValuePair("mobileNo", rechargeParams.getMobileNo()));
		
		return new UrlEncodedFormEntity(params, "UTF-8");
	}

	@Override
	protected void onResponseParsed(XmlPullParser parser, String code, String message) throws XmlPullParserException, IOException {
		super.onResponseParsed(parser, code, message);

		int eventCode;
		Message msg = Message.obtain();
		if (TextUtils.isEmpty(code) || !"1".equals(code)) {
			msg.what = 1048576;
			msg.obj = message;
			getHandler().sendMessage(msg);
			return;
		}

		eventCode = parser.getEventType();

		while (XmlPullParser.END_DOCUMENT != eventCode) {
			String tag = parser.getName();
			
			// A fresh RechargeParam is created per event. Only the one built in the yzmInfo branch
			// is ever posted, and it carries just token and applyId.
			RechargeParam param = new RechargeParam();
			if (XmlPullParser.START_TAG == eventCode && "yzmInfo".equals(tag)) {
				try {
					String jsonText = parser.nextText();

					// An empty body is reported as a failed code send, with its own text.
					if (TextUtils.isEmpty(jsonText)) {
						msg.what = 1048576;	
						msg.obj = "发送验证码失败";
						getHandler().sendMessage(msg);
						return;
					}
					JSONObject json = new JSONObject(jsonText);
					
					// token and out_trade_no are read before result. If either key is missing,
					// getString throws and the catch posts the retry text, even for an F result.
					// These two values are the ones EBatRechargeRequest.createEntity sends as
					// token and applyId.
					param.setToken(json.getString("token"));
					param.setApplyId(json.getString("out_trade_no"));
					
					String result = json.getString("result");
					String errorMessage = json.getString("error_message");
							
					// On "F", error_message is sent unchanged, without the code table that
					// EBatRechargeRequest uses.
					if ("F".equals(result)) {
						msg.what = 1048603;	
						msg.obj = errorMessage;
					} else {
						msg.what = 1048602;	
						msg.obj = param;
					}
					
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
		// Reached when the document ends without a yzmInfo element.
		msg.what = 1048576;	
		msg.obj = "出问题啦，等等再试下吧";
		getHandler().sendMessage(msg);
	}
}
