/*
 * Fetches one product's detail for buyId and posts it to the handler together with its schedule
 * nodes. createEntity adds buyId to getParams(). onResponseParsed walks the whole document: it
 * builds a ProductsData from row attributes, sets that object's progress from jindu, and collects
 * every node element into a list. After the walk it posts either a no-data message, or two
 * messages in order: the detail under 1048585, then the node list under 1048604.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.data.LabelValue;
import com.jalrovex.data.ProductsData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ProductDetailRequest extends ApiRequest {

	/**
	 * Sent as the buyId form field and also copied into the parsed detail.
	 */
	private String buyId;

	public ProductDetailRequest(Context context,Handler handler, String url, String buyId) {
		super(context,handler, url);
		this.buyId = buyId;
	}

	@Override
	protected HttpEntity createEntity() throws UnsupportedEncodingException {
		ArrayList<NameValuePair> params = getParams();
		params.add(new BasicNameValuePair("buyId", buyId));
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
		
		// Stays null until a row tag is seen. Each later row replaces it, so the last row in the
		// document is the one posted.
		ProductsData detail = null;
		ArrayList<LabelValue> nodes = new ArrayList<LabelValue>();
		
		eventCode = parser.getEventType();
		
		// This loop never stops early, so every row, jindu and node tag is read.
		for (;XmlPullParser.END_DOCUMENT != eventCode; eventCode = parser.next()) {
			String tag = parser.getName();
			
			if (XmlPullParser.START_TAG == eventCode) {
				if ("row".equals(tag)) {
					detail = new ProductsData();
					detail.setProductType(buyId); // kept so the detail can be reloaded
					detail.setPdid(parser.getAttributeValue(null, "pdid"));
					detail.setPdName(parser.getAttributeValue(null, "pdname"));
					
					detail.setBkName(parser.getAttributeValue(null, "bkname"));
					detail.setBkLogoUrl(parser.getAttributeValue(null, "bklogo"));
					detail.setPdCode(parser.getAttributeValue(null, "pdcode"));
					detail.setCurrency(parser.getAttributeValue(null, "currency"));
					detail.setRate(parser.getAttributeValue(null, "rate"));
					detail.setCycle(parser.getAttributeValue(null, "cycle"));
					detail.setILevel(parser.getAttributeValue(null, "ilevel"));
					detail.setLowestAmount(parser.getAttributeValue(null, "lowestamount"));
					detail.setField(parser.getAttributeValue(null, "field"));
					detail.setIncomeType(parser.getAttributeValue(null, "incometype"));
					detail.setIncomeSDate(parser.getAttributeValue(null, "incomesdate"));
					detail.setIncomeEDate(parser.getAttributeValue(null, "incomeedate"));
					detail.setRecommend(parser.getAttributeValue(null, "recommend"));
					detail.setRecommendDesc(parser.getAttributeValue(null, "recommenddesc"));
					detail.setSaleState(parser.getAttributeValue(null, "state"));
					detail.setExpireDate(parser.getAttributeValue(null, "icancel"));
					detail.setCashState(parser.getAttributeValue(null, "cashstate"));
					detail.setBuyNum(parser.getAttributeValue(null, "ibamount"));
					detail.setRn(parser.getAttributeValue(null, "rn"));
					detail.setEarned(parser.getAttributeValue(null, "gain"));
					detail.setToEarn(parser.getAttributeValue(null, "obtain"));
					detail.setCreaseAmount(parser.getAttributeValue(null, "increaseamount"));
					detail.setUnitNet(parser.getAttributeValue(null, "url"));
					detail.setSubsidy(parser.getAttributeValue(null, "subsidy"));
					detail.setSubsidyRate(parser.getAttributeValue(null, "subsidyrate"));
					detail.setRiskLevel(parser.getAttributeValue(null, "ibtype"));
				}else  if ("jindu".equals(tag)) {
					// A jindu seen before any row is ignored. pos must be an integer string; if it
					// is non-numeric or null, Integer.valueOf throws NumberFormatException out of
					// this method.
					if (detail != null) {
						detail.setStatus(Integer.valueOf(parser.getAttributeValue(null, "pos")));
					}
				}else if ("node".equals(tag)) {
					// Nodes are collected in document order whether or not a row has been seen.
					// date goes to value, name to label and desc to hint.
					LabelValue node = new LabelValue();
					node.setValue(parser.getAttributeValue(null, "date"));
					node.setLabel(parser.getAttributeValue(null, "name"));
					node.setHint(parser.getAttributeValue(null, "desc"));
					nodes.add(node);
				}
			}
		}
		

		// With no row, the collected nodes are dropped and only the no-data message is sent.
		if (detail == null) {
			Message msg = Message.obtain();
			msg.what = 1048576;	
			msg.obj = "暂无数据";
			getHandler().sendMessage(msg);
		} else {
			Message msg = Message.obtain();
			msg.obj = detail;
			msg.what = 1048585;
			getHandler().sendMessage(msg);
			
			// Sent after the detail message, so a handler that handles messages in order sees the
			// detail first.
			Message nodesMsg= Message.obtain();
			nodesMsg.obj = nodes;
			nodesMsg.what = 1048604;
			getHandler().sendMessage(nodesMsg);
		}
	}

}
