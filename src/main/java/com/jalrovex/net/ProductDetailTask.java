/*
 * Requests one page of products tied to a coupon id and parses the XML reply into ProductsData
 * entries. createEntity adds cucouponId, pn and a fixed ps of 10 to the base parameters.
 * onResponseParsed reads the document once: it posts an error message when the code is not "1", a
 * PageInfo message on "rows", and the full product list at the end. Unlike the coupon and holding
 * tasks, none of its messages set arg1 to a request tag.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.data.PageInfo;
import com.jalrovex.data.ProductsData;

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

public final class ProductDetailTask extends ApiRequest {
	
	private String couponId;
	/**
	 * Sent as decimal text, so 2 becomes "2".
	 */
	private int pageNumber;

	public ProductDetailTask(Context context, Handler handler, String hostUrl, String couponId,int pageNumber) {
		super(context, handler, hostUrl);
		this.couponId = couponId;
		this.pageNumber = pageNumber;
	}

	@Override
	protected HttpEntity createEntity() throws UnsupportedEncodingException {
		List<NameValuePair> param = getParams();
		param.add(new BasicNameValuePair("cucouponId", this.couponId));
		param.add(new BasicNameValuePair("pn", pageNumber + ""));
		param.add(new BasicNameValuePair("ps", "10"));
		return new UrlEncodedFormEntity(param, HTTP.UTF_8);
	}

	@Override
	protected void onResponseParsed(XmlPullParser parser, String code, String msg)
			throws XmlPullParserException, IOException {
		super.onResponseParsed(parser, code, msg);
		
		// A null or empty code counts as success. Other codes except "1" post msg under 1048576,
		// and parsing is not stopped, so a list message still follows.
		if (!TextUtils.isEmpty(code) && !"1".equals(code)) {// mean some error
			Message errorData = Message.obtain();
			errorData.what = 1048576;
			errorData.obj = msg;
			getHandler().sendMessage(errorData);
		}
		
		// Receives one entry per "row" start tag in document order, and stays empty if the reply
		// has none.
		List<ProductsData> contentObjs = new ArrayList<ProductsData>();
		
		int type = parser.getEventType();
		
		while (XmlPullParser.END_DOCUMENT != type) {
			String elementName = parser.getName();
			
			switch (type) {
				case XmlPullParser.START_TAG:
					if ("row".equals(elementName)) {
						ProductsData data = new ProductsData();
						data.setPdid(parser.getAttributeValue(null, "pdid"));
						data.setPdName(parser.getAttributeValue(null, "pdname"));
						
						data.setBkName(parser.getAttributeValue(null, "bkname"));
						data.setBkLogoUrl(parser.getAttributeValue(null, "bklogo"));
						
						data.setPdCode(parser.getAttributeValue(null, "pdcode"));
						data.setCurrency(parser.getAttributeValue(null, "currency"));
						data.setRate(parser.getAttributeValue(null, "rate"));
						data.setCycle(parser.getAttributeValue(null, "cycle"));
						data.setILevel(parser.getAttributeValue(null, "ilevel"));
						data.setLowestAmount(parser.getAttributeValue(null, "lowestamount"));
						data.setField(parser.getAttributeValue(null, "field"));
						data.setIncomeType(parser.getAttributeValue(null, "incometype"));
						data.setIncomeSDate(parser.getAttributeValue(null, "incomesdate"));
						data.setIncomeEDate(parser.getAttributeValue(null, "incomeedate"));
						data.setRecommend(parser.getAttributeValue(null, "recommend"));
						data.setRecommendDesc(parser.getAttributeValue(null, "recommenddesc"));
						
						data.setSaleState(parser.getAttributeValue(null, "salestate"));
						data.setCashState(parser.getAttributeValue(null, "cashstate"));
						data.setBuyNum(parser.getAttributeValue(null, "buynum"));
						data.setRn(parser.getAttributeValue(null, "rn"));
						
						// Reads the attribute spelled "creaseAmount" here, whereas ProductListTask
						// reads "increaseamount" for the same setter.
						data.setCreaseAmount(parser.getAttributeValue(null, "creaseAmount"));
						// url goes to unitNet, although the name does not say so.
						data.setUnitNet(parser.getAttributeValue(null, "url"));
						data.setSubsidy(parser.getAttributeValue(null, "subsidy"));
						data.setSubsidyRate(parser.getAttributeValue(null, "subsidyrate"));
						contentObjs.add(data);
					} else if ("rows".equals(elementName)) {
						// Each Integer.valueOf throws NumberFormatException when its attribute is
						// missing or not numeric, which ends parsing before the list is posted.
						PageInfo pageInfo = new PageInfo();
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
		
		// Posted under 1048585 after END_DOCUMENT, after any error and page messages.
		Message listInfo = Message.obtain();
		listInfo.obj = contentObjs;
		listInfo.what = 1048585;
		getHandler().sendMessage(listInfo);
	}
}
