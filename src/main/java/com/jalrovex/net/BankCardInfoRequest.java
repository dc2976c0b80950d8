/*
 * Looks up the bound bank card and reports it to the handler as one Message. createEntity sends
 * getParams() as a UTF-8 form with nothing added. onResponseParsed first checks the result code.
 * It then scans the XML for the first cardInfo element, whose text is a JSON object, and posts one
 * message before returning.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.data.BankInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class BankCardInfoRequest extends ApiRequest  {

	public BankCardInfoRequest(Context context,Handler handler, String url) {
		super(context, handler, url);
	}

	@Override
	protected HttpEntity createEntity() throws UnsupportedEncodingException {
		ArrayList<NameValuePair> params = getParams();
		return new UrlEncodedFormEntity(params, "UTF-8");
	}

	@Override
	protected void onResponseParsed(XmlPullParser parser, String code, String message) throws XmlPullParserException, IOException {
		super.onResponseParsed(parser, code, message);
		
		int eventCode;
		Message msg = Message.obtain();
		// Any code other than "1", empty included, posts 1048576 with the server's message and
		// returns before the body is read.
		if (TextUtils.isEmpty(code) || !"1".equals(code)) {
			msg.what = 1048576;
			msg.obj = message;
			getHandler().sendMessage(msg);
			return;
		}

		eventCode = parser.getEventType();

		while (XmlPullParser.END_DOCUMENT != eventCode) {
			String tag = parser.getName();
			
			BankInfo info = new BankInfo();
			
			// Only the first cardInfo start tag is used, because every path inside it returns and
			// later tags are never reached.
			if (XmlPullParser.START_TAG == eventCode && "cardInfo".equals(tag)) {
				try {
					String response = parser.nextText();

					// An empty cardInfo posts 1048591 with the no-card text, not the generic retry
					// text.
					if (TextUtils.isEmpty(response)) {
						msg.what = 1048591;
						msg.obj = "未获取到绑定的银行卡信息";
						getHandler().sendMessage(msg);
						return;
					}

					JSONObject responseJSON = new JSONObject(response);
					
					// Brackets and double quotes are stripped from bankName, so ["Sample Bank"]
					// becomes Sample Bank. A missing key makes getString throw, and the catch
					// below turns that into the retry text.
					info.setBankName(responseJSON.getString("bankName").replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\"", ""));
					info.setCardNo(responseJSON.getString("bank_card_no"));
					info.setBankDesc(responseJSON.getString("card_bind_mobile_phone_no")); // the bound phone
					msg.what = 1048588;
					msg.obj = info;
					getHandler().sendMessage(msg);
					return;
				} catch (Exception e) {
					msg.what = 1048576;
					msg.obj = "出问题啦，等等再试下吧";
					getHandler().sendMessage(msg);
					return;
				}
			}

			eventCode = parser.next();
		}
		// Reached only when the document ends without a cardInfo element.
		msg.what = 1048576;
		msg.obj = "出问题啦，等等再试下吧";
		getHandler().sendMessage(msg);
	}

}
