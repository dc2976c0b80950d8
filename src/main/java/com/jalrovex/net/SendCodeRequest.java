/*
 * Posts a form with the mobile number and either a sendYzm query name or the invite code, and
 * reports the parsed reply to the Handler.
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

import com.jalrovex.core.ValidationPatterns;

public final class SendCodeRequest extends ApiRequest {
	private String mobileNo;
	private String inviteCode;
	private boolean isSendCode;

	public SendCodeRequest(Context context, Handler handler, String uri,
			String mobileNo, String inviteCode, boolean isSendCode) {
		super(context, handler, uri);
		this.mobileNo = mobileNo;
		this.inviteCode = inviteCode;
		this.isSendCode = isSendCode;
	}

	@Override
	protected final HttpEntity createEntity()
			throws UnsupportedEncodingException {
		ArrayList params = getParams();

		if (!TextUtils.isEmpty(this.mobileNo)) {
			params.add(new BasicNameValuePair("mobileNo", this.mobileNo));
		}

		// An empty inviteCode adds neither field, even when isSendCode is true. With a non-empty
		// one, isSendCode true sends qname=sendYzm in place of the code itself.
		if (!TextUtils.isEmpty(this.inviteCode)) {
			if (this.isSendCode) {
				params.add(new BasicNameValuePair("qname", "sendYzm"));
			} else{
				params.add(new BasicNameValuePair("inviteCode",
						this.inviteCode));
			}
		}

		return new UrlEncodedFormEntity(params, "UTF-8");
	}

	@Override
	protected final void onResponseParsed(XmlPullParser parser,
			String resultCode, String info) throws XmlPullParserException,
			IOException {
		super.onResponseParsed(parser, resultCode, info);

		Message message = Message.obtain();
		// info is attached on both branches, so the receiver gets the server text on success too.
		message.obj = info;

		// With empty values excluded, "1".endsWith(resultCode) holds only for the code 1.
		if (!TextUtils.isEmpty(resultCode) && "1".endsWith(resultCode)) {
			message.what = 1048583;

		} else {
			message.what = 1048576;
			// A numeric result code is also passed in arg1. For example, "1003" gives arg1 1003,
			// while a non-numeric code leaves arg1 at 0.
			if (resultCode != null && ValidationPatterns.numericPattern.matcher(resultCode)
					.matches()) {
				message.arg1 = Integer.parseInt(resultCode);
			}
		}

		getHandler().sendMessage(message);
	}

}
