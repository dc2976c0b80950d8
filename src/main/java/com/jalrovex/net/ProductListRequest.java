/*
 * Requests one page of product rows and posts them to the handler. createEntity adds the page size
 * and page number as ps and pn. onResponseParsed reads every row element into a ProductDetail.
 * When it meets the rows element, it posts that element's paging figures as a PageInfo under
 * 1048577. After the whole document is read, the collected list is posted under 1048585, even when
 * it is empty.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.data.PageInfo;
import com.jalrovex.data.ProductDetail;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ProductListRequest extends ApiRequest {

	/**
	 * Both page values are kept as strings and sent unchanged.
	 */
	private String pageSize;
	private String pageNum;

	public ProductListRequest(Context context,Handler handler, String url, String pageSize, String pageNum) {
		super(context,handler, url);
		this.pageSize = pageSize;
		this.pageNum = pageNum;
	}

	@Override
	protected HttpEntity createEntity() throws UnsupportedEncodingException {
		ArrayList<NameValuePair> params = getParams();
		params.add(new BasicNameValuePair("ps", pageSize));
		params.add(new BasicNameValuePair("pn", pageNum));
		return new UrlEncodedFormEntity(params, "UTF-8");
	}

	@Override
	protected void onResponseParsed(XmlPullParser parser, String code, String message) throws XmlPullParserException, IOException {
		super.onResponseParsed(parser, code, message);

		int eventCode;

		if (!TextUtils.isEmpty(code) && !"1".equals(code)) {
			Message msg = Message.obtain();
			msg.what = 1048576;	
			msg.obj = message;
			getHandler().sendMessage(msg);
		}

		// Rows are filled as HoldingListTask fills them, the layout InvestStatisticsAdapter reads.
		ArrayList<ProductDetail> feeds = new ArrayList<ProductDetail>();

		eventCode = parser.getEventType();
		
		// tag is compared only under START_TAG, where getName returns the element name, so
		// tag.equals never receives a null tag.
		for (;XmlPullParser.END_DOCUMENT != eventCode; eventCode = parser.next()) {
			String tag = parser.getName();
			if (XmlPullParser.START_TAG == eventCode) {
				if (tag.equals("row")) {
					ProductDetail info = new ProductDetail();
					info.setName(parser.getAttributeValue(null, "bklogo"));
					info.setType(parser.getAttributeValue(null, "bkname"));
					info.setQuota(parser.getAttributeValue(null, "buydate"));
					info.setPrice(parser.getAttributeValue(null, "cycle"));
					info.setRate(parser.getAttributeValue(null, "ibamount"));
					info.setPeriod(parser.getAttributeValue(null, "ibtype"));
					info.setCode(parser.getAttributeValue(null, "pdname"));
					// gain is preferred. When it is absent or empty, obtain is used instead, so a
					// row that has only obtain still fills the unit.
					String obtain = parser.getAttributeValue(null, "gain");
					if(TextUtils.isEmpty(obtain)){
						obtain = parser.getAttributeValue(null, "obtain");
					}
					info.setUnit(obtain);
					info.setMinAmount(parser.getAttributeValue(null, "pdid"));
					info.setMaxAmount(parser.getAttributeValue(null, "income"));
					info.setStartDate(parser.getAttributeValue(null, "incomeedate"));
					info.setEndDate(parser.getAttributeValue(null, "ibuyid"));
					
					feeds.add(info);
				} else if (tag.equals("rows")) {
					PageInfo pageInfo = new PageInfo();
					// Each paging attribute must be an integer string. A missing or non-numeric
					// one makes Integer.valueOf throw NumberFormatException out of this method,
					// before the row list is posted.
					pageInfo.setPageNum(Integer.valueOf(parser.getAttributeValue(null, "pn")));
					pageInfo.setPageSize(Integer.valueOf(parser.getAttributeValue(null, "ps")));
					pageInfo.setTotalRecords(Integer.valueOf(parser.getAttributeValue(null, "tr")));
					pageInfo.setTotalPages(Integer.valueOf(parser.getAttributeValue(null, "tp")));
					// Posted as soon as rows starts, so it reaches the handler before the list
					// message.
					Message msg = Message.obtain();
					msg.what = 1048577;
					msg.obj = pageInfo;
					getHandler().sendMessage(msg);
				}
			}
		}

		// Rows that appear after the rows element are included too; the list holds all rows in
		// document order.
		Message msg = Message.obtain();
		msg.obj = feeds;
		msg.what = 1048585;
		getHandler().sendMessage(msg);
	}
}
