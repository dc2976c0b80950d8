/*
 * Posts the tkMoney amount with the old password and the checkTk value. Code "1" sends the first
 * row as a TradeRecord under what 1048593. Code "10" sends what 1048600 with the amount, password
 * and desc, and every other code sends desc as what 1048576.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.data.TradeRecord;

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

final public class TkQueryRequest extends ApiRequest {

	/**
	 * Sent as oldPwd and also handed back in the code "10" message.
	 */
	private String oldPassword;
	private String tkMoney;
	private String checkTk;

	public TkQueryRequest(Context context, Handler handler, String url,
			String password, String money, String checkTk) {
		super(context, handler, url);
		oldPassword = password;
		tkMoney = money;
		this.checkTk = checkTk;
	}

	@Override
	final protected HttpEntity createEntity()
			throws UnsupportedEncodingException {
		ArrayList<NameValuePair> paramsList = getParams();
		paramsList.add(new BasicNameValuePair("oldPwd", oldPassword));
		paramsList.add(new BasicNameValuePair("tkMoney", tkMoney));
		paramsList.add(new BasicNameValuePair("checkTk", checkTk));
		return new UrlEncodedFormEntity(paramsList,
				HTTP.UTF_8);
	}

	@Override
	final protected void onResponseParsed(XmlPullParser parser,
			String resultCode, String errMsg) throws XmlPullParserException,
			IOException {
		super.onResponseParsed(parser, resultCode, errMsg);

		Message msg = Message.obtain();
		if ((!TextUtils.isEmpty(resultCode))
				&& "1".equals(resultCode)) {
			// Set before the scan, so both the row-found and no-row paths send 1048593.
			msg.what = 1048593;

			int type = parser.getEventType();
			String tag;
			// Only the first row is used. If there is none, the message goes out after the loop
			// with obj null.
			while (XmlPullParser.END_DOCUMENT != type) {
				tag = parser.getName();
				switch (type) {
				case XmlPullParser.START_TAG:
					if ("row".equals(tag)) {
						TradeRecord record = new TradeRecord();
						record.setTypeName(parser.getAttributeValue(
								null, "typename")); // 交易类别
						record.setAddDate(parser.getAttributeValue(
								null, "cadddate")); // 交易时间
						record.setMoney(parser.getAttributeValue(
								null, "imoney")); // 交易金额
						record.setType(parser.getAttributeValue(
								null, "itype"));
						record.setMemo(parser.getAttributeValue(
								null, "cmemo")); // 产品名称
						record.setBizType(parser
								.getAttributeValue(null,
										"ibiztype")); // 充值状态
						record.setTkResult(parser
								.getAttributeValue(null,
										"tkresult")); // 审核结果
						record.setState(parser.getAttributeValue(
								null, "istate")); // 提现状态
						record.setFinishDate(parser.getAttributeValue(
								null, "cfinshdate")); // 成功日期
						record.setPredictTime(parser
								.getAttributeValue(null,
										"cpredicttime")); // 预计到账时间
						msg.obj = record;
						getHandler().sendMessage(msg);
						return;
					}
					break;

				default:
					break;
				}
				type = parser.next();
			}
			getHandler().sendMessage(msg);
		} else if ("10".equals(resultCode)) {
			msg.what = 1048600;
			// Fixed order, read by index: [0] amount, [1] password, [2] desc.
			String[] paramsString = new String[3];
			paramsString[0] = tkMoney;
			paramsString[1] = oldPassword;
			paramsString[2] = errMsg;
			msg.obj = paramsString;
			getHandler().sendMessage(msg);
			return;
		} else {
			msg.what = 1048576;
			msg.obj = errMsg;
			getHandler().sendMessage(msg);
			return;
		}
	}

}
