/*
 * Loads the bound bank card and posts the first card found to the handler. The constructor's mode
 * flag picks the response layout. In detail mode a Resp element carries a URL-encoded JSON list
 * attribute holding ret_code and agreement_list; otherwise each row element holds one card in its
 * attributes. createEntity sends getParams() unchanged as a UTF-8 form. Each finished path sends
 * one message and returns, so at most one card result reaches the handler per response.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovex.data.BankInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class BankCardListRequest extends ApiRequest  {

	/**
	 * Set once by the constructor: true selects the Resp/JSON branch and false the row-attribute
	 * branch.
	 */
	private boolean detailMode = false;

	public BankCardListRequest(Context context,Handler handler, String url,boolean mode) {
		super(context,handler, url);
		this.detailMode = mode;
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
		// An empty or non-"1" code posts 1048576 with the server message and skips the body.
		if (TextUtils.isEmpty(code) || !"1".equals(code)) {
			msg.what = 1048576;
			msg.obj = message;
			getHandler().sendMessage(msg);
			return;
		}

		eventCode = parser.getEventType();

		for (;XmlPullParser.END_DOCUMENT != eventCode; eventCode = parser.next()) {
			String tag = parser.getName();

			// Rebuilt on each parser event. Only the Resp branch fills it, and it is read only
			// within that same event.
			ArrayList<BankInfo> feeds = new ArrayList<BankInfo>();
			if (detailMode) {

				if (XmlPullParser.START_TAG == eventCode && "Resp".equals(tag)) {

					for (int i = 0; i < parser.getAttributeCount(); i++) {
						// Logs each Resp attribute name with its index; this does not affect the
						// result.
						Log.d("DoGetBindBankThread","parser"+i +parser.getAttributeName(i));
					}
					try {
						// A missing list attribute passes null to URLDecoder, which throws. The
						// catch then posts 1048576 with the retry text, and it does the same for
						// malformed JSON or a missing key.
						String response = URLDecoder.decode(parser.getAttributeValue(null,"list"),"utf-8");

						if (TextUtils.isEmpty(response)) {
							msg.what = 1048591;
							msg.obj = "未获取到绑定的银行卡信息";
							getHandler().sendMessage(msg);
							return;
						}

						JSONObject responseJSON = new JSONObject(response);
						String retCode = responseJSON.getString("ret_code");
						// ret_code 0000 turns every agreement entry into a BankInfo, but only the
						// first is posted. An empty agreement_list posts 1048591 with the no-card
						// text.
						if ("0000".equals(retCode)) {
							JSONArray agreementList = responseJSON.getJSONArray("agreement_list");
							for (int i = 0; i < agreementList.length(); i++) {
								JSONObject object = (JSONObject)agreementList.opt(i);
								BankInfo info = new BankInfo();
								info.setBankName(object.getString("bank_name"));
								info.setCardNo(object.getString("card_no"));
								info.setBankCode(object.getString("card_type")); // sent back as cardType
								info.setBankLogo(object.getString("no_agree")); // sent back as dealId
								feeds.add(info);
							}
							
							if(feeds.size()>0){
								msg.what = 1048588;
								msg.obj = feeds.get(0);
								getHandler().sendMessage(msg);
								return;
							}else{
								msg.what = 1048591;
								msg.obj = "未获取到绑定的银行卡信息";
								getHandler().sendMessage(msg);
								return;
							}
						}else if("3007".equals(retCode)){
							msg.what = 1048591;
							msg.obj = null;
							getHandler().sendMessage(msg);
							return;
						}else{
							msg.what = 1048591;
							getHandler().sendMessage(msg);
							return;
						}
					} catch (Exception e) {
						msg.what = 1048576;
						msg.obj = "出问题啦，等等再试下吧";
						getHandler().sendMessage(msg);
						return;
					}
				}
			} else {
				// In list mode the first row wins. Its absent attributes become null fields rather
				// than an error.
				if (XmlPullParser.START_TAG == eventCode && "row".equals(tag)) {
					BankInfo info = new BankInfo();
					info.setBankName(parser.getAttributeValue(null, "bankname"));
					info.setCardNo(parser.getAttributeValue(null, "bankcard"));
					info.setBankLimit(parser.getAttributeValue(null, "ibalance")); // withdrawable amount
					msg.what = 1048588;

					msg.obj = info;
					getHandler().sendMessage(msg);
					return;
				}
			}
		}
		// Reached when no matching Resp or row start tag appears before the document ends.
		msg.what = 1048576;
		msg.obj = "出问题啦，等等再试下吧";
		getHandler().sendMessage(msg);
	}

}
