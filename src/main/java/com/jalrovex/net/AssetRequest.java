/*
 * Fetches an asset summary. The form body is the common parameters plus a random "rd" value. On
 * code "1", the first row tag of the reply becomes a PropertyData sent as what 1048590, and any
 * other code sends desc as what 1048576.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovex.data.PropertyData;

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

public final class AssetRequest extends ApiRequest {
	public AssetRequest(Context context, Handler handler, String action) {
		super(context, handler, action);
	}

	@Override
	final protected HttpEntity createEntity()
			throws UnsupportedEncodingException {
		ArrayList<NameValuePair> paramsList = getParams();
		// Appends a fresh Math.random value to the shared list, so every call of createEntity adds
		// one more rd pair and the body differs each time.
		paramsList.add(new BasicNameValuePair("rd", "" + Math.random()));
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramsList,
				HTTP.UTF_8);
		return entity;
	}

	@Override
	final protected void onResponseParsed(XmlPullParser parser,
			String resultCode, String errMsg) throws XmlPullParserException,
			IOException {
		super.onResponseParsed(parser, resultCode, errMsg);
		Message msg = Message.obtain();
		// A null code, which onResponse passes when the first tag is not Resp, takes the error
		// branch.
		if ((!TextUtils.isEmpty(resultCode))
				&& "1".equals(resultCode)) {

			int type = parser.getEventType();
			String tag;
			// Scans forward from the Resp tag and uses only the first row. If no row appears
			// before END_DOCUMENT, no message is sent at all.
			while (XmlPullParser.END_DOCUMENT != type) {
				tag = parser.getName();
				switch (type) {
				case XmlPullParser.START_TAG:
					if ("row".equals(tag)) {

						for(int i=0;i<parser.getAttributeCount();i++){
							// Logs each attribute index and name for debugging and does not affect
							// the result.
							Log.d("DoGetAllPropertyThread","parser"+i+parser.getAttributeName(i));
						}
						PropertyData ud = new PropertyData();
						// Maps asset, ibalance, cpbalance, iaward and obtain in turn, and an
						// absent attribute yields null.
						ud.setAll( parser.getAttributeValue( null, "asset")) ;
						ud.setAvailable( parser.getAttributeValue( null, "ibalance")) ;
						ud.setVoucher( parser.getAttributeValue( null, "cpbalance")) ;
						ud.setAllIncome( parser.getAttributeValue( null, "iaward")) ;
						ud.setExpectIncome( parser.getAttributeValue( null, "obtain")) ;
						msg.what = 1048590;
						msg.obj = ud;
						getHandler().sendMessage(msg);
						return;
					}
					break;

				default:
					break;
				}
				type = parser.next();
			}
		} else {
			msg.what = 1048576;
			msg.obj = errMsg;
			getHandler().sendMessage(msg);
		}
	}


}
