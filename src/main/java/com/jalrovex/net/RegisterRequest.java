/*
 * Posts a registration form built from the user's input, device details and session data, then
 * reports success or the server's info message to the Handler. Unlike the other requests here,
 * createEntity starts from a new empty list rather than from getParams.
 */
package com.jalrovex.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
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

import com.jalrovex.core.AppUtils;

public final class RegisterRequest extends ApiRequest {
	private String mobileNo;
	private String password;
	private String verifyCode;
	private String inviteCode;

	public RegisterRequest(Context context, Handler handler, String url,
			String mobileNo, String password, String verifyCode, String inviteCode) {
		super(context, handler, url);
		this.mobileNo = mobileNo;
		this.password = password;
		this.verifyCode = verifyCode;
		this.inviteCode = inviteCode;
	}

	@Override
	protected final HttpEntity createEntity()
			throws UnsupportedEncodingException {
		// The device id, OS release, brand and app version name go with each registration;
		// installationId is added only when the session has a non-empty one.
		String deviceId = AppUtils.getImei(getContext());
		String source = this.session.getSource();

		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("imei", deviceId));
		params.add(new BasicNameValuePair("pwd", this.password));
		params.add(new BasicNameValuePair("mobileNo", this.mobileNo));
		params.add(new BasicNameValuePair("yzm", this.verifyCode));
		params.add(new BasicNameValuePair("sysVersion", Build.VERSION.RELEASE));
		params.add(new BasicNameValuePair("phoneInfo", Build.BRAND));
		// appVersion is the versionName string, not a numeric version code.
		params.add(new BasicNameValuePair("appVersion", getAppVersionName()));
		params.add(new BasicNameValuePair("inviteCode", this.inviteCode));
		params.add(new BasicNameValuePair("source", source));

		String installationId = this.session.getInstallationId();
		if (!TextUtils.isEmpty(installationId)) {
			params.add(new BasicNameValuePair("installationId", installationId));
		}

		return new UrlEncodedFormEntity(params, "UTF-8");
	}

	@Override
	protected final void onResponseParsed(XmlPullParser parser,
			String resultCode, String info) throws XmlPullParserException,
			IOException {
		super.onResponseParsed(parser, resultCode, info);
		Message msg = Message.obtain();
		// Result code 1 sends 1048586 with no obj; any other code, including null, sends 1048576
		// carrying the server info.
		if (!TextUtils.isEmpty(resultCode) && "1".equals(resultCode)) {
			msg.what = 1048586;
		} else {
			msg.what = 1048576;
			msg.obj = info;
		}
		getHandler().sendMessage(msg);
	}

	/**
	 * Returns the installed versionName, or "non" if the package manager cannot find this package.
	 */
	private String getAppVersionName() {
		String version = "non";
		try {
			version = getContext()
					.getPackageManager()
					.getPackageInfo(getContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

}
