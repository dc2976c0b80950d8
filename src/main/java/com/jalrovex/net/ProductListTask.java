/*
 * Fetches a product list, selected either by one productId or by caller-supplied parameters, and
 * turns the XML reply into handler messages. These are an error message when the code is not "1",
 * a PageInfo message on "rows", and the product list. When the reply had a "filter" element, they
 * also include a SparseArray of filter options grouped by tag. After the list is posted, the
 * server time delta computed from the response date is saved in the "AppStartInfo" preferences
 * under "SP_SERVER_TIME_DELTA". The filter message goes out last of all.
 */
package com.jalrovex.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.jalrovex.data.PageInfo;
import com.jalrovex.data.ProductsData;
import com.jalrovex.util.DateUtil;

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

public final class ProductListTask extends ApiRequest {
	
	/**
	 * Set only by the first constructor. When it is null or empty, no productId parameter is sent.
	 */
	private String productId;
	/**
	 * Set only by the second constructor and kept by reference. Its pairs are appended after the
	 * base parameters.
	 */
	private List<NameValuePair> extraParams;
	
	public ProductListTask(Context context, Handler handler, String hostUrl, String productId) {
		super(context, handler, hostUrl);
		this.productId = productId;
	}
	public ProductListTask(Context context, Handler handler, String hostUrl, List<NameValuePair> extraParams) {
		super(context, handler, hostUrl);
		this.extraParams = extraParams;
	}

	@Override
	protected HttpEntity createEntity() throws UnsupportedEncodingException {
		List<NameValuePair> param = getParams();
		if (!TextUtils.isEmpty(productId)) {
			param.add(new BasicNameValuePair("productId", this.productId));
		}
		
		// Each constructor sets only one of productId and extraParams, so at most one of these two
		// blocks adds anything.
		if(this.extraParams!=null){
			param.addAll(extraParams);
		}
		return new UrlEncodedFormEntity(param, HTTP.UTF_8);
	}

	@Override
	protected void onResponseParsed(XmlPullParser parser, String code, String msg)
			throws XmlPullParserException, IOException {
		super.onResponseParsed(parser, code, msg);
		
		// A null or empty code counts as success. Any other code but "1" posts msg under 1048576,
		// and parsing carries on, so the list message is still sent.
		if (!TextUtils.isEmpty(code) && !"1".equals(code)) {// mean some error
			Message errorData = Message.obtain();
			errorData.what = 1048576;
			errorData.obj = msg;
			getHandler().sendMessage(errorData);
		}
		
		// One entry per "row" start tag in document order, and empty when there are no rows.
		List<ProductsData> contentObjs = new ArrayList<ProductsData>();
		
		// filter groups: 0 rate, 1 cycle, 2 lowest amount, 3 income type, 4 bank
		SparseArray<List<NameValuePair>> filterObjs = null;
		// Each option tag adds its pair to a slot only after a "filter" tag has created the array.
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
						
						data.setCreaseAmount(parser.getAttributeValue(null, "increaseamount"));
						data.setDeadLine(parser.getAttributeValue(null, "deadline"));
						data.setUnitNet(parser.getAttributeValue(null, "url"));
						data.setSubsidy(parser.getAttributeValue(null, "subsidy"));
						data.setSubsidyRate(parser.getAttributeValue(null, "subsidyrate"));
						contentObjs.add(data);

						
					} else if ("rows".equals(elementName)) {
						PageInfo pageInfo = new PageInfo();
						// Each Integer.valueOf throws NumberFormatException when its attribute is
						// missing or not numeric, which ends parsing before the list, time delta
						// and filter steps.
						pageInfo.setPageNum(Integer.valueOf(parser.getAttributeValue(null, "pn")));
						pageInfo.setPageSize(Integer.valueOf(parser.getAttributeValue(null, "ps")));
						pageInfo.setTotalRecords(Integer.valueOf(parser.getAttributeValue(null, "tr")));
						pageInfo.setTotalPages(Integer.valueOf(parser.getAttributeValue(null, "tp")));
						
						Message pageMsg = Message.obtain();
						pageMsg.what = 1048577;
						pageMsg.obj = pageInfo;
						getHandler().sendMessage(pageMsg);
						
					} else if("filter".equals(elementName)){
						// Created when a "filter" start tag is seen, with five empty lists so
						// every slot below can be added to without a null check. A second filter
						// element would replace it, and entries gathered before that point would
						// be lost.
						filterObjs = new SparseArray<List<NameValuePair>>();
						for(int i = 0;i<5;i++){
							filterObjs.put(i, new ArrayList<NameValuePair>());
						}
					} else if("rate".equals(elementName)){
						// Option tags seen before any "filter" tag are skipped. For example, <rate
						// key="a" value="b"/> after <filter> adds the pair (a, b) to slot 0.
						if(filterObjs!=null){
							String key = parser.getAttributeValue(null, "key");
							String value = parser.getAttributeValue(null, "value");
							NameValuePair mData = new BasicNameValuePair(key, value);
							
							List<NameValuePair> mItem = filterObjs.get(0);
							mItem.add(mData);
						}
					} else if("cycle".equals(elementName)){
						if(filterObjs!=null){
							String key = parser.getAttributeValue(null, "key");
							String value = parser.getAttributeValue(null, "value");
							NameValuePair mData = new BasicNameValuePair(key, value);
							
							List<NameValuePair> mItem = filterObjs.get(1);
							mItem.add(mData);
						}
					} else if("lowestAmount".equals(elementName)){
						if(filterObjs!=null){
							String key = parser.getAttributeValue(null, "key");
							String value = parser.getAttributeValue(null, "value");
							NameValuePair mData = new BasicNameValuePair(key, value);
							
							List<NameValuePair> mItem = filterObjs.get(2);
							mItem.add(mData);
						}
					}  else if("incomeType".equals(elementName)){
						if(filterObjs!=null){
							String key = parser.getAttributeValue(null, "key");
							String value = parser.getAttributeValue(null, "value");
							NameValuePair mData = new BasicNameValuePair(key, value);
							
							List<NameValuePair> mItem = filterObjs.get(3);
							mItem.add(mData);
						}
					} else if("bank".equals(elementName)){
						if(filterObjs!=null){
							String key = parser.getAttributeValue(null, "key");
							String value = parser.getAttributeValue(null, "value");
							NameValuePair mData = new BasicNameValuePair(key, value);
							
							// Bank options go to slot 4, the last of the five lists created for
							// the filter.
							filterObjs.get(4).add(mData);
						}
					}
					break;
			} 
			type = parser.next();
		}

		Message listInfo = Message.obtain();
		listInfo.obj = contentObjs;
		listInfo.what = 1048585;
		getHandler().sendMessage(listInfo);
		// Uses the response date held by the base class, so it runs after parsing. commit() writes
		// the value synchronously before the filter message is sent.
		long delta = DateUtil.getServerTimeDelta(getResponseDate());
		SharedPreferences preferences = getContext().getSharedPreferences("AppStartInfo",	Context.MODE_PRIVATE);
		preferences.edit().putLong("SP_SERVER_TIME_DELTA", delta).commit();
		// Sent under 1048594 only when the reply contained a filter element, and always after the
		// list message.
		if(filterObjs!=null){
			Message filterMsg = Message.obtain();
			filterMsg.obj = filterObjs;
			filterMsg.what = 1048594;
			getHandler().sendMessage(filterMsg);
		}
	}
}
