/*
 * Submits a buy with caller-supplied form fields plus the common ones and reports through the
 * handler. Codes -1008 and -1010 get their own empty messages, any other non-"1" code sends desc
 * as an error, and a later result tag's buyId is sent as what 1048592.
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
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class BuyRequest extends ApiRequest {

	private ArrayList<NameValuePair> extraParams;

	public BuyRequest(Context context, Handler handler, String requestAction,
			ArrayList<NameValuePair> extraParams) {
		super(context, handler, requestAction);
		this.extraParams = extraParams;
		// Checked after super has built the common params, so a null or empty list throws
		// IllegalArgumentException only after that work is done.
		if (extraParams == null || extraParams.size() == 0) {
			throw new IllegalArgumentException("参数异常");
		}
	}

	@Override
	final protected HttpEntity createEntity()
			throws UnsupportedEncodingException {
		// Adds the common fields into the caller's own list, which changes it, and a second
		// createEntity call would add them twice.
		extraParams.addAll(getParams());
		return new UrlEncodedFormEntity(extraParams, HTTP.UTF_8);
	}

	@Override
	final protected void onResponseParsed(XmlPullParser parser,
			String resultCode, String errMsg) throws XmlPullParserException,
			IOException {
		super.onResponseParsed(parser, resultCode, errMsg);
		// Code -1008 sends 1048597 and -1010 sends 1048598, neither with an obj, while code "1"
		// sends nothing here.
		if ((!TextUtils.isEmpty(resultCode)) && "-1008".equals(resultCode)) {
			getHandler().sendEmptyMessage(1048597);
		} else if ((!TextUtils.isEmpty(resultCode))
				&& "-1010".equals(resultCode)) {
			getHandler().sendEmptyMessage(1048598);
		} else if (!"1".equals(resultCode)) {
			Message msg = Message.obtain();
			msg.what = 1048576;
			msg.obj = errMsg;
			getHandler().sendMessage(msg);
		}

		// Runs after whichever branch above was taken, so a result tag still yields a buyId
		// message even after an error message.
		int type = parser.getEventType();
		String tag;
		while (XmlPullParser.END_DOCUMENT != type) {
			tag = parser.getName();
			switch (type) {
			case XmlPullParser.START_TAG:
				if ("result".equals(tag)) {
					String buyId = parser.getAttributeValue(null, "buyId");
					Message msg = Message.obtain();
					msg.what = 1048592;
					msg.obj = buyId;
					getHandler().sendMessage(msg);
					return;
				}
				break;

			default:
				break;
			}
			type = parser.next();
		}
	}

}
