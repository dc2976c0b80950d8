/*
 * Loads the user's profile and hands it to the handler as UserInfoData, sending only the base
 * parameters. When the result code is "1", the first row element's attributes fill the data
 * object, which is then sent. The error code with the server message is sent if the code differs
 * or no row is found.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovex.data.UserInfoData;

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

public final class UserCenterRequest extends ApiRequest{

	
	public UserCenterRequest( Context context,Handler handler,String url) {
		super(context, handler, url);
	}

	@Override
	protected HttpEntity createEntity() throws UnsupportedEncodingException {
		ArrayList<NameValuePair> params=this.getParams();
		return new UrlEncodedFormEntity(params,HTTP.UTF_8);
	}

	@Override
	protected void onResponseParsed(XmlPullParser parser, String resultCode, String message) throws XmlPullParserException, IOException {
		super.onResponseParsed(parser, resultCode, message);
		int eventType = parser.getEventType();
		// One Message is shared by all outcomes, and each path sends it exactly once.
		Message msg = Message.obtain();
		// Only an exact "1" starts the scan. Null, empty or other codes go straight to the else
		// branch.
		if(!TextUtils.isEmpty(resultCode) && "1".equals(resultCode)){
			while (XmlPullParser.END_DOCUMENT != eventType){
				String name = parser.getName();
				switch (eventType){
					case XmlPullParser.START_TAG:{
						if("row".equals(name)){
							// These log lines are for debugging only; the values are read by fixed
							// attribute names below.
							for(int i=0;i<parser.getAttributeCount();i++){
								Log.d("DoGetUsercenterThread","parser"+i+parser.getAttributeName(i));
							}
							UserInfoData userInfoData = new UserInfoData();
							userInfoData.setUserPic(parser.getAttributeValue(null,"icon"));
							userInfoData.setUserName(parser.getAttributeValue(null,"realname"));
							userInfoData.setUserPhone(parser.getAttributeValue(null,"mobile"));
							userInfoData.setBindCardFlag(parser.getAttributeValue(null,"isbindcard"));
							userInfoData.setInvitedValue(parser.getAttributeValue(null,"invitecode"));
							userInfoData.setUserLevel(parser.getAttributeValue(null,"ilevel"));
							msg.what = 1048589; // user center data loaded
							msg.obj = userInfoData;
							this.getHandler().sendMessage(msg);
							// return ends the scan at the first row, skipping the no-row error
							// below, and any later rows are ignored.
							return;
						}
					}
						break;
				}
				eventType = parser.next();			
			}
			// no user row in the response
			msg.what=1048576;
			msg.obj = message;
			getHandler().sendMessage(msg);
		}else{
			msg.what=1048576; // error, carries the server message
			msg.obj = message;
			getHandler().sendMessage(msg);
		}
	}

}
