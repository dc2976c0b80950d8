/*
 * Requests one page of a named list. createEntity adds the query name, page size, page number and
 * an optional id to the common params, and onResponseParsed reads the whole reply. A rows tag
 * sends paging totals as what 1048577, and once the scan reaches the end of the document, every
 * row tag goes out together as one list under what 1048585.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.data.PageInfo;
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

final public class PagedQueryRequest extends ApiRequest {

	/**
	 * Page size and number are sent as given, in ps and pn.
	 */
	private String pageSize;
	private String pageNumber;
	private String queryName;
	/**
	 * Optional and set only through setCashId.
	 */
	private String icashId ;

	public PagedQueryRequest(Context context, Handler handler, String url,
			String pageSize, String pageNumber, String method) {
		super(context, handler, url);
		this.pageSize = pageSize;
		this.pageNumber = pageNumber;
		queryName = method;
	}
	/**
	 * Must be called before createEntity for the id to be sent as icashId.
	 */
	public final void setCashId(String id){
		icashId = id ;
	}

	@Override
	final protected HttpEntity createEntity()
			throws UnsupportedEncodingException {
		ArrayList<NameValuePair> paramsList = getParams();
		// "recharge" is sent as itype 200 with qname "charge". Any other name goes as qname
		// unchanged, with no itype.
		if ("recharge".equals(queryName)) {
			paramsList.add(new BasicNameValuePair("itype", "200"));
			paramsList.add(new BasicNameValuePair("qname", "charge"));
		} else {
			paramsList.add(new BasicNameValuePair("qname", queryName));
		}
		paramsList.add(new BasicNameValuePair("ps", pageSize));
		paramsList.add(new BasicNameValuePair("pn", pageNumber));
		if(!TextUtils.isEmpty(icashId)) paramsList.add(new BasicNameValuePair("icashId", icashId))	;
		return new UrlEncodedFormEntity(paramsList,
				HTTP.UTF_8);
	}

	@Override
	final protected void onResponseParsed(XmlPullParser parser,
			String resultCode, String errMsg) throws XmlPullParserException,
			IOException {
		super.onResponseParsed(parser, resultCode, errMsg);
		// An error code sends desc as what 1048576 but does not stop the scan, so the page and
		// list messages still follow. An empty or null code sends no error.
		if ((!TextUtils.isEmpty(resultCode)) && (!"1".equals(resultCode))) {
			Message msg = Message.obtain();
			msg.what = 1048576;
			msg.obj = errMsg;
			getHandler().sendMessage(msg);
		}
		int type = parser.getEventType();
		ArrayList<TradeRecord> records = new ArrayList<TradeRecord>();
		String tag;
		// Reads to END_DOCUMENT, collecting every row, not just the first.
		while (XmlPullParser.END_DOCUMENT != type) {
			tag = parser.getName();

			switch (type) {
			case XmlPullParser.START_TAG:
				if ("row".equals(tag)) {
					TradeRecord record = new TradeRecord();
					record.setTypeName(parser.getAttributeValue( null, "typename")); // 交易类别
					record.setAddDate( parser.getAttributeValue(null, "cadddate")); // 交易时间
					record.setMoney( parser.getAttributeValue( null, "imoney")); //交易金额
					record.setType( parser.getAttributeValue(null, "itype"));
					record.setMemo( parser.getAttributeValue( null, "cmemo")); // 产品名称
					record.setBizType( parser.getAttributeValue(null, "ibiztype")); // 充值状态
					record.setTkResult( parser.getAttributeValue( null, "tkresult")); //  审核结果
					record.setState( parser.getAttributeValue(null, "istate")); // 提现状态
					record.setFinishDate( parser.getAttributeValue(null, "cfinshdate")); // 成功日期
					record.setPredictTime( parser.getAttributeValue(null, "cpredicttime")); // 预计到账时间
					record.setResult( parser.getAttributeValue(null, "iresult"));
					records.add(record);
				} else if ("rows".equals(tag)) {
					PageInfo info = new PageInfo();
					info.setPageNum(Integer
							.valueOf(parser.getAttributeValue(null,
									"pn")));
					info
							.setPageSize(Integer.valueOf(parser
									.getAttributeValue(null, "ps")));
					info.setTotalRecords(Integer.valueOf(parser
							.getAttributeValue(null, "tr")));
					info.setTotalPages(Integer.valueOf(parser
							.getAttributeValue(null, "tp")));
					Message msg = Message.obtain();
					msg.what = 1048577;
					msg.obj = info;
					getHandler().sendMessage(msg);
				}
				break;

			default:
				break;
			}
			type = parser.next();
		}
		// Sent even when empty, so a reply with no row tags gives an empty list.
		Message listMsg = Message.obtain();
		listMsg.obj = records;
		listMsg.what = 1048585 ;
		getHandler().sendMessage(listMsg);
	}
	
}
