/*
 * Builds a signed login form and turns the server's result code into a single handler message. The
 * password is hashed with a fixed suffix. Fixed merchant and sign-type fields are added, and a
 * signature is computed over those four fields plus a key.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.core.AppConfig;
import com.jalrovex.core.AppUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class LoginRequest extends ApiRequest {
	
	private String mobileNo;
	private String password;
	
	public LoginRequest(Context context,Handler handler,String url,String mobileNo,String password) {
		super(context, handler, url);
		this.mobileNo=mobileNo;
		this.password=password;
	}

	@Override
	protected HttpEntity createEntity() throws UnsupportedEncodingException {
		// The form carries only this hash in pwd, never the raw password.
		String encryptPass=password + "http://www.finance-app.example/";
		encryptPass=AppUtils.md5Hex(encryptPass, false);
		
		ArrayList<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("mobileNo",mobileNo));
		params.add(new BasicNameValuePair("pwd",encryptPass));
		params.add(new BasicNameValuePair("merchantacctId","YOUR_MERCHANT_ACCOUNT_ID"));
		params.add(new BasicNameValuePair("signType","1"));
		
		String signSource;
		// The signed string has its own fixed field order, which is not the order params were
		// filled in. The key is appended only here and is never sent as a field, so a change to
		// any signed field must be made in both places.
		signSource="signType=1"
				+"&merchantacctId=YOUR_MERCHANT_ACCOUNT_ID"
				+"&mobileNo="+mobileNo
				+"&pwd="+encryptPass;
		signSource=signSource+"&key=YOUR_SIGN_KEY";
		String signMsg=AppUtils.md5Hex(signSource, true);
		
		params.add(new BasicNameValuePair("signMsg",signMsg));
		
		// This is added after signMsg is built, so installationId is outside the signature. It is
		// left out when null or empty.
		String installationID = AppConfig.getInstallationId();
		if (!TextUtils.isEmpty(installationID)) {
			params.add(new BasicNameValuePair(
					"installationId", installationID));
		}

		return new UrlEncodedFormEntity(params,HTTP.UTF_8);
	}

	@Override
	protected void onResponseParsed(XmlPullParser parser, String resultCode,String message) throws XmlPullParserException, IOException {
		super.onResponseParsed(parser, resultCode, message);
		Message msg=Message.obtain();
		// A null or empty code falls through to the error message, as does any code other than
		// "1".
		if(!TextUtils.isEmpty(resultCode)) {
			if("1".equals(resultCode)) {				
				msg.what=1048583; // login succeeded
				getHandler().sendMessage(msg);
				return;
			}
		}
		
		msg.what=1048576; // error, carries the server message
		msg.obj = message;
		getHandler().sendMessage(msg);
	}

}
