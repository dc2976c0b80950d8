/*
 * Sends a recharge request as a UTF-8 form and turns the parsed reply into one Handler message.
 * createEntity picks the card-number form or the card-type and deal form, and onResponseParsed
 * looks for order info in a Resp element when the result code is 1.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class RechargeRequest extends ApiRequest {
	private String cardNum;
	private String addMoney;
	private String cardType;
	private String dealId;

	public RechargeRequest(Context context, Handler handler, String url,
                           String cardNum, String addMoney, String cardType, String dealId) {
		super(context, handler, url);
		this.cardNum = cardNum;
		this.addMoney = addMoney;
		this.cardType = cardType;
		this.dealId = dealId;
	}

	@Override
	protected final HttpEntity createEntity()
			throws UnsupportedEncodingException {
		ArrayList params = getParams();

		// A non-empty cardNum sends cardNum and addMoney only; otherwise addMoney, cardType and
		// dealId are sent. Either way a fixed bankId follows.
		if (!TextUtils.isEmpty(this.cardNum)) {
			params.add(new BasicNameValuePair("cardNum", this.cardNum));
			params.add(new BasicNameValuePair("addMoney", this.addMoney));
		} else {
			params.add(new BasicNameValuePair("addMoney", this.addMoney));
			params.add(new BasicNameValuePair("cardType", this.cardType));
			params.add(new BasicNameValuePair("dealId", this.dealId));
		}
		params.add(new BasicNameValuePair("bankId", "1001"));

		return new UrlEncodedFormEntity(params, "UTF-8");
	}

	@Override
	protected final void onResponseParsed(XmlPullParser parser,
			String resultCode, String info) throws XmlPullParserException,
			IOException {
		super.onResponseParsed(parser, resultCode, info);
		Message message = Message.obtain();

		if (!TextUtils.isEmpty(resultCode) && "1".equals(resultCode)) {
			// Scans from the parser's current event to END_DOCUMENT (event type 1); the first Resp
			// start tag with a non-empty info attribute sends 1048581 with that text and stops.
			for (int type = parser.getEventType(); 1 != type; type = parser
					.next()) {
				String tag = parser.getName();

				if (type == XmlPullParser.START_TAG && "Resp".equals(tag)) {
					String orderInfo = parser.getAttributeValue(null, "info");
					if (!TextUtils.isEmpty(orderInfo)) {
						message.what = 1048581;
						message.obj = orderInfo;
						getHandler().sendMessage(message);
						return;
					}
				}
			}

			// A result of 1 with no usable Resp info still sends 1048576, the same code as the
			// branch for other results, but with a fixed message text instead of the server info.
			message.what = 1048576;
			message.obj = "订单信息为空";
			getHandler().sendMessage(message);
			return;
		}

		message.what = 1048576;
		message.obj = info;
		getHandler().sendMessage(message);
	}

}
