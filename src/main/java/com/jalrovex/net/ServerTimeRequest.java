/*
 * Asks the server for its time and the account balance, sending only the base parameters. The
 * response date is turned into a time delta via DateUtil. That delta is sent to the handler and
 * saved in shared preferences. Then the ibalance attribute of the first row element is sent.
 */
package com.jalrovex.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.jalrovex.util.DateUtil;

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

public final class ServerTimeRequest extends ApiRequest{
	
	
	public ServerTimeRequest(Context context,Handler handler,String url) {
		super(context, handler, url);
	}	
	
	@Override
	protected HttpEntity createEntity() throws UnsupportedEncodingException{
		ArrayList<NameValuePair> params=this.getParams();
		
		return new UrlEncodedFormEntity(params,HTTP.UTF_8);
	}
	
	@Override
	protected void onResponseParsed(XmlPullParser parser, String resultCode,String message) throws XmlPullParserException, IOException {
		super.onResponseParsed(parser, resultCode, message);
		// An error is sent for any code but "1", yet processing goes on: the delta and balance
		// steps still run.
		if(!"1".equals(resultCode)) {
			Message errorMsg=Message.obtain();
			errorMsg.what=1048576; // error, carries the server message
			errorMsg.obj = message;
			getHandler().sendMessage(errorMsg);
		}
		long serverTimeDelta=DateUtil.getServerTimeDelta(getResponseDate());
		Message deltaMsg=Message.obtain();
		deltaMsg.what=1048596; // server time delta
		deltaMsg.obj=serverTimeDelta;
		getHandler().sendMessage(deltaMsg);
		
		Context context=getContext();
		// The delta is saved under SP_SERVER_TIME_DELTA in AppStartInfo. commit writes
		// synchronously before the row scan begins.
		SharedPreferences sp=context.getSharedPreferences("AppStartInfo", Context.MODE_PRIVATE);
		sp.edit().putLong("SP_SERVER_TIME_DELTA", serverTimeDelta).commit();
		
		int eventType=parser.getEventType();
		while(XmlPullParser.END_DOCUMENT!=eventType) {
			String name=parser.getName();
			if(eventType==XmlPullParser.START_TAG&&"row".equals(name)) {
				String money=parser.getAttributeValue(null, "ibalance");
				
				Message msg=Message.obtain();
				msg.what=1048595; // account balance
				msg.obj=money;
				getHandler().sendMessage(msg);
				// break stops at the first row, so at most one balance message is sent, and none
				// if no row appears.
				break;
			}
			eventType=parser.next();
		}
		
	}
	
}
