/*
 * Builds one of three password forms and reports the outcome to the handler. forgotpwdnotlogin
 * sends a reset by mobile number and verification code. Otherwise an empty oldPassword sends a
 * code-based set, and a non-empty one sends the old and new password. The response uses the same
 * oldPassword test to pick between two success codes.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.telnolix.openaccount.RegisterConfirmActivity;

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

public final class ResetPasswordRequest extends ApiRequest{
	
	private String verifyCode;
	private String newPassword;
	private String oldPassword;
	
	private RegisterConfirmActivity.ConfirmMode resetType;
	private String resetMobileNo;

	

	public ResetPasswordRequest(Context context,Handler handler,String url,
			String verifyCode,String newPassword,String oldPassword,RegisterConfirmActivity.ConfirmMode resetType,String resetMobileNo) {
		super(context, handler, url);
		this.verifyCode=verifyCode;
		this.newPassword=newPassword;
		this.oldPassword=oldPassword;
		this.resetType=resetType;
		this.resetMobileNo=resetMobileNo;
	}

	@Override
	protected HttpEntity createEntity() throws UnsupportedEncodingException {
		ArrayList<NameValuePair> params=this.getParams();
		// On this path, qname resetPwd is sent with the code, the mobile number and the new
		// password. oldPassword is not sent.
		if(resetType==RegisterConfirmActivity.ConfirmMode.forgotpwdnotlogin){
			params.add(new BasicNameValuePair("qname","resetPwd"));
			params.add(new BasicNameValuePair("yzm",verifyCode));	
			params.add(new BasicNameValuePair("mobileNo", resetMobileNo));	
			params.add(new BasicNameValuePair("newValue", newPassword));		
		}else{
			// With no old password, flag 1 and the verification code take the place of oldPwd.
			if (TextUtils.isEmpty(oldPassword)) {
				params.add(new BasicNameValuePair("flag","1"));		
				params.add(new BasicNameValuePair("yzm",verifyCode));	
				params.add(new BasicNameValuePair("newValue", newPassword));							
			} else {
				params.add(new BasicNameValuePair("oldPwd",oldPassword));	
				params.add(new BasicNameValuePair("newValue", newPassword));
			}
		}
		return new UrlEncodedFormEntity(params, HTTP.UTF_8);	
	}
	
	@Override
	protected void onResponseParsed(XmlPullParser parser, String resultCode,String message) throws XmlPullParserException, IOException {
		super.onResponseParsed(parser, resultCode, message);
		Message msg=Message.obtain();
		// Only an exact "1" counts as success. Null, empty or other codes send the error code.
		// Both outcomes put the server message in obj.
		if(!TextUtils.isEmpty(resultCode) && "1".equals(resultCode)){
			// This is keyed on oldPassword alone, not resetType. So a forgotpwdnotlogin reset with
			// an empty oldPassword reports the password-set code, and any non-empty one reports
			// password changed.
			if(TextUtils.isEmpty(oldPassword)){
				msg.what=1048581; // password set
			}else{
				msg.what = 1048580; // password changed
			}
			msg.obj = message;
		}else{
			msg.what=1048576; // error, carries the server message
			msg.obj = message;
		}
		getHandler().sendMessage(msg);
	}
}
