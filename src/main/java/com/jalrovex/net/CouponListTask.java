/*
 * Requests one page of coupons for a query name and turns the XML reply into handler messages.
 * createEntity adds the page number, a fixed page size of 10 and qname to the base parameters.
 * onResponseParsed then reads the parser once, in this order: an error message when the code is
 * not "1", a PageInfo message when it meets "rows", and finally the collected coupon list. Every
 * message this task posts carries requestTag in arg1, and loadMore decides which of two codes the
 * list message is sent under.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.data.LiQuanData;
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

public final class CouponListTask extends ApiRequest {
	
	/**
	 * Selects the what code of the final list message: true sends it under 1048578, false under
	 * 1048579.
	 */
	private boolean loadMore;
	
	/**
	 * Sent unchanged as "pn". Because it is joined with "" in createEntity, a null value is sent
	 * as the text "null".
	 */
	private String pageNumber;
	
	private String queryName;
	/**
	 * Copied into arg1 of the error, page and list messages, so the handler can match each reply
	 * to its request.
	 */
	private int requestTag;
	
	public CouponListTask(Context context, Handler handler, String hostUrl, String qname, String pageNumber,boolean loadMore,int requestTag) {
		super(context, handler, hostUrl);
		this.loadMore = loadMore;
		this.pageNumber = pageNumber;
		this.queryName = qname;
		this.requestTag = requestTag;
	}

	@Override
	protected HttpEntity createEntity() throws UnsupportedEncodingException {
		List<NameValuePair> param = getParams();
		param.add(new BasicNameValuePair("pn", this.pageNumber + ""));
		param.add(new BasicNameValuePair("ps", "10"));
		param.add(new BasicNameValuePair("qname", queryName));
		
		return new UrlEncodedFormEntity(param, HTTP.UTF_8);
	}

	@Override
	protected void onResponseParsed(XmlPullParser parser, String code, String msg) throws XmlPullParserException,
			IOException {
		super.onResponseParsed(parser, code, msg);
		
		// A null or empty code counts as success, and any other value except "1" posts msg under
		// 1048576. Parsing still goes on afterwards, so a list message, possibly empty, follows
		// the error.
		if (!TextUtils.isEmpty(code) && !"1".equals(code)) {// mean some error
			Message errorData = Message.obtain();
			errorData.what = 1048576;
			errorData.obj = msg;
			errorData.arg1 = requestTag;
			getHandler().sendMessage(errorData);
		}
		
		// Filled in document order with one entry per "row" start tag, and left empty when the
		// reply has no rows.
		List<LiQuanData> contentObjs = new ArrayList<LiQuanData>();
		
		int type = parser.getEventType();
		
		// getName returns null for events that are not tags, and "row".equals(null) is false, so
		// only start tags can add data.
		while (XmlPullParser.END_DOCUMENT != type) {
			String elementName = parser.getName();
			
			switch (type) {
				case XmlPullParser.START_TAG:
					if("row".equals(elementName)){
						String cucouponid = parser.getAttributeValue(null, "cucouponid");
						// Attribute and field names differ: ccouponid is stored as the coupon
						// code, and ccouponname as the coupon name.
						String couponCode = parser.getAttributeValue(null, "ccouponid");
						String iMoney = parser.getAttributeValue(null, "imoney");
						String senderDate = parser.getAttributeValue(null, "cadddate");
						String senderPeople = parser.getAttributeValue(null, "csendpeop");
						String igetType = parser.getAttributeValue(null, "igettype");
						String state = parser.getAttributeValue(null, "istate");
						String deadLine = parser.getAttributeValue(null, "cdeaddate");
						String desc = parser.getAttributeValue(null, "cdesc");
						String couponName = parser.getAttributeValue(null, "ccouponname");
						String memo = parser.getAttributeValue(null, "cmemo");
						
						String stateName = parser.getAttributeValue(null, "statename");
						
						String couponType = parser.getAttributeValue(null, "icoupontype");
						String buyId = parser.getAttributeValue(null, "cbuyid");
						
						LiQuanData mCouponData = new LiQuanData(); 
					    mCouponData.setAddDate(senderDate);
					    mCouponData.setCouponCode(couponCode);
					    mCouponData.setCouponName(couponName);
					    mCouponData.setDeadDate(deadLine);
					    mCouponData.setDesc(desc);
					    mCouponData.setSender(senderPeople);
					    mCouponData.setCouponId(cucouponid);
					    mCouponData.setGetType(igetType);
					    mCouponData.setMoney(iMoney);
					    mCouponData.setState(state);
					    mCouponData.setMemo(memo);
					    
					    mCouponData.setStateName(stateName);
					    mCouponData.setCouponType(couponType);
					    mCouponData.setBuyId(buyId);
					    
					    contentObjs.add(mCouponData);
					}else if("rows".equals(elementName)){
						// Integer.valueOf throws NumberFormatException when any of these
						// attributes is missing or not a number, which ends parsing before the
						// list is posted. For example, tr="25", tp="3" and pn="1" give page 1 of 3
						// with 25 records.
						String totalRecords = parser.getAttributeValue(null, "tr");
					    String totalPages = parser.getAttributeValue(null, "tp");
					    String pageNum = parser.getAttributeValue(null, "pn");
					    PageInfo info = new PageInfo();
					    info.setPageNum(Integer.valueOf(pageNum));
					    info.setTotalPages(Integer.valueOf(totalPages));
					    info.setTotalRecords(Integer.valueOf(totalRecords));
					    
					    Message pageMsg = Message.obtain();
					    pageMsg.what = 1048577;
					    pageMsg.obj = info;
					    pageMsg.arg1 = requestTag;
					    getHandler().sendMessage(pageMsg);
					}
					break;
			}
			type = parser.next();
		}
		// Sent only after END_DOCUMENT, so a page message, if there is one, always reaches the
		// handler before the list.
		Message listInfo = Message.obtain();
		listInfo.obj = contentObjs;
		listInfo.arg1 = requestTag;
		if(loadMore){
			listInfo.what = 1048578;
		}else{
			listInfo.what = 1048579;
		}
		getHandler().sendMessage(listInfo);
	}
}
