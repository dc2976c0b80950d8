/*
 * Uploads a picture file as multipart form data. createEntity builds text parts for the session
 * fields and a file part, and keeps the entity's Content-Type. onRequestReady then sets that
 * header on the request. A reply code of "1" sends desc as what 1048581, and anything else sends
 * it as what 1048576.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.core.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final public class IconUploadRequest extends ApiRequest {

	/**
	 * Local path of the file sent as the "icon" part.
	 */
	private String filePath;
	/**
	 * Set only by createEntity and null before it runs.
	 */
	private Header contentType;

	public IconUploadRequest(Context context, Handler handler, String url,
			String path) {

		super(context, handler, url);

		this.filePath = path;
	}

	@Override
	final protected HttpEntity createEntity()
			throws UnsupportedEncodingException {
		// Rebuilds the common fields as text parts rather than using getParams. Unlike
		// addCommonParams, this adds accessToken and appId even when they are empty.
		MultipartEntity entity = new MultipartEntity();
		String appVersion = "" + AppUtils.getVersionName(getContext());
		String source = session.getSource();
		String accessToken = session.getAccessToken();
		String appId = session.getAppId();
		entity.addPart(new FormBodyPart("appVersion", new StringBody(
				appVersion, Charset.forName("UTF-8"))));
		entity.addPart(new FormBodyPart("source", new StringBody(source,
				Charset.forName("UTF-8"))));
		entity.addPart(new FormBodyPart("accessToken", new StringBody(
				accessToken, Charset.forName("UTF-8"))));
		entity.addPart(new FormBodyPart("appId", new StringBody(appId,
				Charset.forName("UTF-8"))));

		entity.addPart(new FormBodyPart("mtype", new StringBody("1", Charset
				.forName("UTF-8"))));
		// Wraps the file at filePath, which is read when the entity is written, not here.
		entity.addPart("icon", new FileBody(new File(filePath)));
		// The multipart Content-Type carries the boundary that separates the parts, so the request
		// header has to come from this same entity.
		contentType = entity.getContentType();

		return entity;
	}

	@Override
	final protected void onRequestReady(HttpUriRequest request) {

		// Needs createEntity to have run first on this object, or the header is null.
		request.setHeader(contentType);
	}

	@Override
	final protected void onResponseParsed(XmlPullParser parser, String resultCode,
			String errMsg) throws XmlPullParserException, IOException {
		super.onResponseParsed(parser, resultCode, errMsg);
		Message msg = Message.obtain();
		if ((!TextUtils.isEmpty(resultCode))
				&& "1".equals(resultCode)) {
			msg.what = 1048581;
			msg.obj = errMsg;
			getHandler().sendMessage(msg);
		} else {
			msg.what = 1048576;
			msg.obj = errMsg;
			getHandler().sendMessage(msg);
		}
	}

}
