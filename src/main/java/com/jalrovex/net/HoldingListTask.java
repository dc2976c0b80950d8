/*
 * Sends the caller's parameters together with the base ones and parses the XML reply into
 * ProductDetail objects. It posts an error message, a page message and a list message to the
 * handler, in that order. Row attributes go into setters whose names differ from them: bklogo is
 * stored as name, pdname as code, pdid as minAmount, and so on. Code that reads ProductDetail must
 * follow this mapping. requestTag stays 0 unless setRequestTag runs before the response is parsed.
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
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Posts a holding list parsed from the response to the handler. The request body is the caller's
 * extraParams followed by the base request parameters. Every handler message carries requestTag in
 * arg1.
 */
public final class HoldingListTask extends ApiRequest {
	
	/**
	 * Zero until setRequestTag is called, because the constructor leaves it unset.
	 */
	private int requestTag;
	
	/**
	 * The caller's own list, kept by reference rather than copied.
	 */
	private List<NameValuePair> extraParams;

	public HoldingListTask(Context context, Handler handler, String hostUrl,List<NameValuePair> extraParams) {
		super(context, handler, hostUrl);
		
		this.extraParams = extraParams;
	}

	@Override
	protected HttpEntity createEntity() throws UnsupportedEncodingException {
		// The base parameters are appended to the caller's list itself, so that list grows by them
		// on each call.
		extraParams.addAll(getParams());
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(extraParams,"UTF-8");
		return entity;
	}

	@Override
	protected void onResponseParsed(XmlPullParser parser, String code, String msg)
			throws XmlPullParserException, IOException {
		super.onResponseParsed(parser, code, msg);
		
		// A null or empty code counts as success. Any other code but "1" posts msg under 1048576,
		// and parsing continues, so the list message is still sent afterwards.
		if (!TextUtils.isEmpty(code) && !"1".equals(code)) {// mean some error
			Message errorData = Message.obtain();
			errorData.what = 1048576;
			errorData.arg1 = requestTag;
			errorData.obj = msg;
			getHandler().sendMessage(errorData);
		}
		
		List<ProductDetail> contentObjs = new ArrayList<ProductDetail>();
		
		int type = parser.getEventType();
		
		while (XmlPullParser.END_DOCUMENT != type) {
			String elementName = parser.getName();
			
			switch (type) {
				case XmlPullParser.START_TAG:
					if ("row".equals(elementName)) {
						ProductDetail data = new ProductDetail();
						data.setName(parser.getAttributeValue(null, "bklogo"));
						data.setType(parser.getAttributeValue(null, "bkname"));
						data.setQuota(parser.getAttributeValue(null, "buydate"));
						data.setPrice(parser.getAttributeValue(null, "cycle"));
						data.setRate(parser.getAttributeValue(null, "ibamount"));
						data.setPeriod(parser.getAttributeValue(null, "ibtype"));
						data.setCode(parser.getAttributeValue(null, "pdname"));
						
						// Uses "gain" when it is present. An empty or absent gain falls back to
						// "obtain"; for example, gain="" with obtain="5.2" stores "5.2" as the
						// unit.
						String tempString = parser.getAttributeValue(null,"gain");
						if(TextUtils.isEmpty(tempString)){
							tempString = parser.getAttributeValue(null,"obtain");
						}
						
						data.setUnit(tempString);
						data.setMinAmount(parser.getAttributeValue(null, "pdid"));
						data.setMaxAmount(parser.getAttributeValue(null, "income"));
						data.setStartDate(parser.getAttributeValue(null, "incomeedate"));
						data.setEndDate(parser.getAttributeValue(null, "ibuyid"));
						contentObjs.add(data);
					} else if ("rows".equals(elementName)) {
						// Each Integer.valueOf throws NumberFormatException when its attribute is
						// missing or not numeric, which stops parsing before the list message goes
						// out.
						PageInfo pageInfo = new PageInfo();
						pageInfo.setPageNum(Integer.valueOf(parser.getAttributeValue(null, "pn")));
						pageInfo.setPageSize(Integer.valueOf(parser.getAttributeValue(null, "ps")));
						pageInfo.setTotalRecords(Integer.valueOf(parser.getAttributeValue(null, "tr")));
						pageInfo.setTotalPages(Integer.valueOf(parser.getAttributeValue(null, "tp")));
					
						Message pageMsg = Message.obtain();
						pageMsg.what = 1048577;
						pageMsg.arg1 = requestTag;
						pageMsg.obj = pageInfo;
						getHandler().sendMessage(pageMsg);
					}
					break;
			} 
			type = parser.next();
		}

		
		// Posted under 1048585 once the whole document has been read, so it comes after any page
		// message.
		Message listInfo = Message.obtain();
		listInfo.obj = contentObjs;
		listInfo.arg1 = requestTag;
		listInfo.what = 1048585;
		getHandler().sendMessage(listInfo);
	}
	/**
	 * Must be called before the response is parsed, or the messages carry 0 in arg1.
	 */
	public void setRequestTag(int requestTag){
		this.requestTag = requestTag;
	}
}
