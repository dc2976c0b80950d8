/*
 * Requests recharge options using only the base parameters, and reports the first "row" of a
 * successful reply as a KeyValueData that pairs "way" with "url". Exactly one message is posted
 * per response: the row under 1048599, or msg under 1048576 when the code is not "1" or no row
 * exists.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovex.data.KeyValueData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class RechargeTypeTask extends ApiRequest {

	public RechargeTypeTask(Context context, Handler handler, String hostUrl) {
		super(context, handler, hostUrl);
	}

	@Override
	protected HttpEntity createEntity() throws UnsupportedEncodingException {
		List<NameValuePair> param = getParams();
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(param, HTTP.UTF_8);
		return entity;
	}

	@Override
	protected void onResponseParsed(XmlPullParser parser, String code, String msg) throws XmlPullParserException,
			IOException {
		super.onResponseParsed(parser, code, msg);
		// One Message object is used for whichever outcome is sent, and each path sends it once
		// and returns.
		Message resultMessage = Message.obtain();

		// Here a null or empty code goes to the error branch, unlike the list tasks, where it
		// counts as success.
		if (!TextUtils.isEmpty(code) && "1".equals(code)) {

			int type = parser.getEventType();
			while (XmlPullParser.END_DOCUMENT != type) {
				String tagname = parser.getName();

				switch (type) {
				case XmlPullParser.START_TAG:
					if ("row".equals(tagname)) {
						// Logs every attribute name of the row at debug level before the values
						// are read.
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							Log.d("DoGetRechargeTypeThread", "parser" + i + parser.getAttributeName(i));
						}

						KeyValueData rechargeTypeModel = new KeyValueData(); 
						rechargeTypeModel.setKey(parser.getAttributeValue(null,"way"));
						rechargeTypeModel.setValue(parser.getAttributeValue(null, "url"));
						
						resultMessage.what = 1048599;
						resultMessage.obj = rechargeTypeModel;
						getHandler().sendMessage(resultMessage);
						// Returns at the first row, so any later rows are never read.
						return;
					}
					break;
				}
				type = parser.next();
			}
			// Reached when a successful reply contains no row, which is reported with the same
			// error code as a failed code.
			resultMessage.what = 1048576;
			resultMessage.obj = msg;
			getHandler().sendMessage(resultMessage);
			return;
		} else {
			resultMessage.what = 1048576;
			resultMessage.obj = msg;
			getHandler().sendMessage(resultMessage);
			return;
		}
	}
}
