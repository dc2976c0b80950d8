/*
 * Requests one page of records, with pn and a fixed ps of 10, and parses the reply into InviteData
 * entries. The "rows" element produces two messages. The first is the invite code and total money
 * joined by a comma, under 1048580. The second is a PageInfo under 1048577. When the code is not
 * "1", an error message comes first but does not stop parsing, and the collected list is posted
 * under 1048585 after the document ends.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.data.InviteData;
import com.jalrovex.data.PageInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ReferralRewardTask extends ApiRequest {

	/**
	 * Sent as "pn" after being joined with "", so a null value becomes the text "null".
	 */
	private String pageNumber;

	public ReferralRewardTask(Context context, Handler handler, String hostUrl, String pageNumber) {
		super(context, handler, hostUrl);
		this.pageNumber = pageNumber;
	}

	@Override
	protected HttpEntity createEntity() throws UnsupportedEncodingException {
		List<NameValuePair> param = getParams();
		param.add(new BasicNameValuePair("pn", pageNumber + ""));
		param.add(new BasicNameValuePair("ps", "10"));
		return new UrlEncodedFormEntity(param, HTTP.UTF_8);
	}

	@Override
	protected void onResponseParsed(XmlPullParser parser, String code, String msg) throws XmlPullParserException,
			IOException {
		super.onResponseParsed(parser, code, msg);

		// A null or empty code counts as success. Any other value except "1" posts msg under
		// 1048576, and the list message still follows.
		if (!TextUtils.isEmpty(code) && !"1".equals(code)) {// mean some error
			Message errorData = Message.obtain();
			errorData.what = 1048576;
			errorData.obj = msg;
			getHandler().sendMessage(errorData);
		}

		// One entry per "row" start tag, and empty if the reply has none.
		List<InviteData> contentObjs = new ArrayList<InviteData>();

		int type = parser.getEventType();

		while (XmlPullParser.END_DOCUMENT != type) {
			String elementName = parser.getName();

			switch (type) {
				case XmlPullParser.START_TAG:
					if ("row".equals(elementName)) {
						InviteData data = new InviteData();
						data.setMobile(parser.getAttributeValue(null, "cmobile"));
						data.setMoney(parser.getAttributeValue(null, "imoney"));
						data.setCouponId(parser.getAttributeValue(null, "cucouponid"));
						data.setResultName(parser.getAttributeValue(null, "resultname"));
						data.setSendDate(parser.getAttributeValue(null, "senddate"));
						data.setUserName(parser.getAttributeValue(null, "cusername"));
						contentObjs.add(data);
					} else if ("rows".equals(elementName)) {
						// Read and sent before the page attributes, so the invite message goes out
						// even if a page attribute below fails to parse.
						String inviteCode = parser.getAttributeValue(null, "invitCode");
						String sumMoney = parser.getAttributeValue(null, "sumMoney");
						
						Message inviteMsg = Message.obtain();
						inviteMsg.what = 1048580;
						// String concatenation turns a missing attribute into "null". For example,
						// invitCode "X" and sumMoney "30" give "X,30", while a missing sumMoney
						// gives "X,null".
						inviteMsg.obj = inviteCode +","+sumMoney;
						getHandler().sendMessage(inviteMsg);

						PageInfo pageInfo = new PageInfo();
						// Each Integer.valueOf throws NumberFormatException when its attribute is
						// missing or not numeric, which ends parsing before the list is posted.
						pageInfo.setPageNum(Integer.valueOf(parser.getAttributeValue(null, "pn")));
						pageInfo.setPageSize(Integer.valueOf(parser.getAttributeValue(null, "ps")));
						pageInfo.setTotalRecords(Integer.valueOf(parser.getAttributeValue(null, "tr")));
						pageInfo.setTotalPages(Integer.valueOf(parser.getAttributeValue(null, "tp")));

						Message pageMsg = Message.obtain();
						pageMsg.what = 1048577;
						pageMsg.obj = pageInfo;
						getHandler().sendMessage(pageMsg);
					}
					break;
			}
			type = parser.next();
		}

		// Posted only after END_DOCUMENT, so the invite and page messages arrive first.
		Message listInfo = Message.obtain();
		listInfo.obj = contentObjs;
		listInfo.what = 1048585;
		getHandler().sendMessage(listInfo);
	}
}
