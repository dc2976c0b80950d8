/*
 * Fetches one page of charge records and turns the XML into a list for the handler. The request
 * names the page by size and number. The parser is then walked to the end of the document. A rows
 * element sends a page-info message, and each row element becomes a ProductsData. The full list
 * goes out in one final message. Messages therefore arrive in order: any error, page info if a
 * rows element appears, then the list.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovex.data.PageInfo;
import com.jalrovex.data.ProductsData;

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

public final class RecordListRequest extends ApiRequest{
	
	/**
	 * These hold the page size and page number, kept as strings and sent unchanged as ps and pn.
	 */
	private String ps,pn;
	
	public RecordListRequest(Context context,Handler handler,String url,String pageSize,String pageNumber) {
		super(context, handler, url);
		this.ps=pageSize;
		this.pn=pageNumber;
	}

	@Override
	protected HttpEntity createEntity() throws UnsupportedEncodingException {
			ArrayList<NameValuePair> params=this.getParams();
			// qname is fixed to charge for every request from this class.
			params.add(new BasicNameValuePair("qname", "charge"));
			params.add(new BasicNameValuePair("ps", ps));
			params.add(new BasicNameValuePair("pn", pn));
			return new UrlEncodedFormEntity(params,HTTP.UTF_8);
	}

	@Override
	protected void onResponseParsed(XmlPullParser parser, String resultCode,String message) throws XmlPullParserException, IOException {
		super.onResponseParsed(parser, resultCode, message);
		// Only a non-empty code other than "1" sends an error, and a null or empty code sends
		// none. Parsing below runs either way.
		if(!TextUtils.isEmpty(resultCode)) {
			if(!"1".equals(resultCode)) {
				Message msg=Message.obtain();
				msg.what=1048576; // error, carries the server message
				msg.obj = message;
				getHandler().sendMessage(msg);
			}
		}
		
		ArrayList<ProductsData> mRecordDatas=new ArrayList<ProductsData>();
		// The walk starts from the parser's current event, wherever the base class left it, and
		// reads forward until END_DOCUMENT.
		int eventType = parser.getEventType();
		while (XmlPullParser.END_DOCUMENT != eventType) {
			String name = parser.getName();
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("row".equals(name)) {
					// Logs each attribute's index followed by its name. The values below are read
					// by fixed names, not by index.
					for(int i=0;i<parser.getAttributeCount();i++){
						Log.d("DoGetRecordThread","parser"+i+parser.getAttributeName(i));
					}
					ProductsData productsData = new ProductsData();
					// Attributes are read by name with no namespace, and a missing one reaches its
					// setter as null from getAttributeValue.
					productsData.setPdName(parser.getAttributeValue(null,"pdname"));
					productsData.setBkName(parser.getAttributeValue(null,"bkname"));
					productsData.setBkLogoUrl(parser.getAttributeValue(null,"bklogo"));
					productsData.setBuyNum(parser.getAttributeValue(null, "ibamount"));
					productsData.setSaleState(parser.getAttributeValue(null,"state"));
					productsData.setEarned(parser.getAttributeValue(null, "gain"));
					productsData.setToEarn(parser.getAttributeValue(null, "obtain"));
					productsData.setPdid(parser.getAttributeValue(null, "pdid"));
					productsData.setRn(parser.getAttributeValue(null, "rn"));
					productsData.setProductType(parser.getAttributeValue(null, "buyid"));
					productsData.setRiskLevel(parser.getAttributeValue(null, "ibtype"));
					productsData.setExpireDate(parser.getAttributeValue(null, "icancel"));
					productsData.setUnitNet(parser.getAttributeValue(null, "url"));
					productsData.setSubsidy(parser.getAttributeValue(null, "subsidy"));
					productsData.setSubsidyRate(parser.getAttributeValue(null, "subsidyrate"));
					
					mRecordDatas.add(productsData);
				}
				else if ("rows".equals(name)) {
					// Integer.valueOf requires pn, ps, tr and tp to be present and numeric on the
					// rows element.
					PageInfo pageInfo=new PageInfo();
					pageInfo.setPageNum(Integer.valueOf(parser.getAttributeValue(null, "pn")));
					pageInfo.setPageSize(Integer.valueOf(parser.getAttributeValue(null, "ps")));
					pageInfo.setTotalRecords(Integer.valueOf(parser.getAttributeValue(null, "tr")));
					pageInfo.setTotalPages(Integer.valueOf(parser.getAttributeValue(null, "tp")));
					
					Message msg=Message.obtain();
					msg.what=1048577; // page info
					msg.obj=pageInfo;
					getHandler().sendMessage(msg);
				}
				break;
			}
			eventType = parser.next();
		}
		
		// The list is sent even when no row was found, in which case it is empty.
		Message msg = Message.obtain();
		msg.obj = mRecordDatas;
		msg.what = 1048585; // record list
		getHandler().sendMessage(msg);
	}

}
