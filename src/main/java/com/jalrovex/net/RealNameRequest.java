/*
 * Sends a real name and ID card number and reports whether the server accepted them. For result
 * code "1" an empty success message goes to the handler. Any other code, including null, sends the
 * error code with the server message.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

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

public final class RealNameRequest extends ApiRequest {
	
	private String realName;
	private String idCardNo;
	
	
	public RealNameRequest(Context context,Handler handler,String url,String realName,String idCardNo) {
		super(context, handler, url);
		this.realName=realName;
		this.idCardNo=idCardNo;
	}

	@Override
	protected HttpEntity createEntity() throws UnsupportedEncodingException {
		// Both fields are appended to the list from getParams, so they travel with whatever base
		// fields that list already holds.
		ArrayList<NameValuePair> params=this.getParams();
		params.add(new BasicNameValuePair("realName", realName));
		params.add(new BasicNameValuePair("idCardNo", idCardNo));				
		return new UrlEncodedFormEntity(params, HTTP.UTF_8);
	}

	@Override
	protected void onResponseParsed(XmlPullParser parser, String resultCode,String message) throws XmlPullParserException, IOException {
		super.onResponseParsed(parser, resultCode, message);
		if(!"1".equals(resultCode))
		{
			Message msg=Message.obtain();
			msg.what=1048576; // error, carries the server message
			msg.obj = message;
			getHandler().sendMessage(msg);
		}
		else
		{
			// real name set
			getHandler().sendEmptyMessage(1048581);
		}
	}

}
