package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.data.ProductDetail;
import com.jalrovex.data.ProgressNode;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Loads one purchase's detail and its progress nodes, sent as two messages with the detail first.
 */
public final class ProductDetailRequest extends ApiRequest {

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
		// An empty code passes this check, and a failing code does not stop parsing. The handler
		// may get both the error and the detail messages.
		if (!TextUtils.isEmpty(code) && !"1".equals(code)) {
			Message msg = Message.obtain();
			msg.what = 1048576;	
			msg.obj = message;
			getHandler().sendMessage(msg);
		}
		
		ProductDetail detail = null;
		ArrayList<ProgressNode> nodes = new ArrayList<ProgressNode>();
		
		eventCode = parser.getEventType();
		
		for (;XmlPullParser.END_DOCUMENT != eventCode; eventCode = parser.next()) {
			String tag = parser.getName();
			
			if (XmlPullParser.START_TAG == eventCode) {
				if ("row".equals(tag)) {
					// Each row replaces detail, so when several rows appear only the last is kept.
					detail = new ProductDetail();
					detail.setProductId(parser.getAttributeValue(null, "pdid"));
					detail.setProductName(parser.getAttributeValue(null, "pdname"));
					
					detail.setBankName(parser.getAttributeValue(null, "bkname"));
					detail.setBankLogo(parser.getAttributeValue(null, "bklogo"));
					detail.setProductCode(parser.getAttributeValue(null, "pdcode"));
					detail.setCurrency(parser.getAttributeValue(null, "currency"));
					detail.setRate(parser.getAttributeValue(null, "rate"));
					detail.setCycle(parser.getAttributeValue(null, "cycle"));
					detail.setLevel(parser.getAttributeValue(null, "ilevel"));
					detail.setLowestAmount(parser.getAttributeValue(null, "lowestamount"));
					detail.setField(parser.getAttributeValue(null, "field"));
					detail.setIncomeType(parser.getAttributeValue(null, "incometype"));
					detail.setIncomeStartDate(parser.getAttributeValue(null, "incomesdate"));
					detail.setIncomeEndDate(parser.getAttributeValue(null, "incomeedate"));
					detail.setRecommend(parser.getAttributeValue(null, "recommend"));
					detail.setRecommendDesc(parser.getAttributeValue(null, "recommenddesc"));
					detail.setState(parser.getAttributeValue(null, "state"));
					detail.setCancel(parser.getAttributeValue(null, "icancel"));
					detail.setCashState(parser.getAttributeValue(null, "cashstate"));
					detail.setBuyAmount(parser.getAttributeValue(null, "ibamount"));
					detail.setRowNum(parser.getAttributeValue(null, "rn"));
					detail.setGain(parser.getAttributeValue(null, "gain"));
					detail.setObtain(parser.getAttributeValue(null, "obtain"));
					detail.setIncreaseAmount(parser.getAttributeValue(null, "increaseamount"));
					detail.setGainRate(parser.getAttributeValue(null, "gainrate"));
					detail.setUrl(parser.getAttributeValue(null, "url"));
					detail.setSubsidy(parser.getAttributeValue(null, "subsidy"));
					detail.setSubsidyRate(parser.getAttributeValue(null, "subsidyrate"));
					detail.setBuyType(parser.getAttributeValue(null, "ibtype"));
				}else  if ("jindu".equals(tag)) {
					// A jindu element before any row is ignored. A missing or non-numeric pos
					// makes Integer.valueOf throw, uncaught here.
					if (detail != null) {
						detail.setProgress(Integer.valueOf(parser.getAttributeValue(null, "pos")));
					}
				}else if ("node".equals(tag)) {
					// Nodes are collected in document order wherever they sit relative to row.
					ProgressNode node = new ProgressNode(); 
					node.setDate(parser.getAttributeValue(null, "date"));
					node.setName(parser.getAttributeValue(null, "name"));
					node.setDesc(parser.getAttributeValue(null, "desc"));
					nodes.add(node);
				}
			}
		}
		

		// Without a row, "暂无数据" is sent and any collected nodes are dropped.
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
			
			// Sent after the detail, possibly with an empty list.
			Message msg2= Message.obtain();
			msg2.obj = nodes;
			msg2.what = 1048604;
			getHandler().sendMessage(msg2);
		}
	}

}
