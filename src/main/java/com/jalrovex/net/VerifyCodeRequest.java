/*
 * Checks a code with qname "checkYzm". With the flag, it sends the code and flag "1" along with
 * the common session parameters. Without it, the form holds only the mobile number and the code.
 * Code "1" sends desc as what 1048582 or 1048580 depending on the flag, so the handler can tell
 * the two uses apart, and anything else sends desc as what 1048576.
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
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final public class VerifyCodeRequest extends ApiRequest {

	private String verifyCode;
	private boolean useFlag;
	private String mobileNo;

	public VerifyCodeRequest(Context context, Handler handler, String url,
			String code, boolean flag, String mobile) {
		super(context, handler, url);
		this.verifyCode = code;
		useFlag = flag;
		mobileNo = mobile;
	}

	@Override
	final protected HttpEntity createEntity()
			throws UnsupportedEncodingException {

		ArrayList<NameValuePair> paramsList = getParams();
		if (useFlag) {
			// With the flag, the pairs are appended to the shared list that already holds the
			// common fields.
			paramsList.add(new BasicNameValuePair("flag", "1"));
			paramsList.add(new BasicNameValuePair("qname", "checkYzm"));
			paramsList.add(new BasicNameValuePair("yzm",
						verifyCode));
		} else {
			// Replaces the list, so accessToken, appId and the other common fields are not sent in
			// this case.
			paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("qname", "checkYzm"));
			paramsList.add(new BasicNameValuePair("mobileNo", mobileNo));
			paramsList.add(new BasicNameValuePair("yzm",
					verifyCode));
		}
		return new UrlEncodedFormEntity(paramsList, HTTP.UTF_8);
	}

	@Override
	final protected void onResponseParsed(XmlPullParser parser,
			String resultCode, String errMsg) throws XmlPullParserException,
			IOException {
		super.onResponseParsed(parser, resultCode, errMsg);
		Message msg = Message.obtain();
		// A null or empty code takes the error branch.
		if ((!TextUtils.isEmpty(resultCode))
				&& "1".equals(resultCode)) {
			if (useFlag) {
				msg.what = 1048582;
			} else {
				msg.what = 1048580;
			}
			msg.obj = errMsg;
			getHandler().sendMessage(msg);
			return;
		} else {
			msg.what = 1048576;
			msg.obj = errMsg;
			getHandler().sendMessage(msg);
			return;
		}
	}

}
