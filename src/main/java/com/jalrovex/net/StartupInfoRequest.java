/*
 * Fetches startup data and stores it locally while parsing the XML reply. Before the elements are
 * read, the server time delta is saved. Then a newer start image is downloaded, upgrade details
 * and statistics go to the AppStartInfo preferences, banners are synced with BannerCache when the
 * server's banner version is newer, and product entries are collected for SuggestCache. After a
 * full parse the class broadcasts ACTION_UPDATE_MAIN_DATA, saves the update time and clears the
 * static loading flag, which the constructor sets and the error callbacks also clear.
 */
package com.jalrovex.net;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.jalrovex.cache.BannerCache;
import com.jalrovex.cache.SuggestCache;
import com.jalrovex.core.AppConfig;
import com.jalrovex.core.AppUtils;
import com.jalrovex.util.DateUtil;
import com.jalrovex.data.BannerInfo;
import com.jalrovex.data.SuggestData;

public final class StartupInfoRequest extends ApiRequest {
	/**
	 * Static, so isLoading covers every instance rather than one request.
	 */
	private static boolean loading = false;
	/**
	 * Starts at 1 and is replaced by the banner element's ver attribute, then compared with the
	 * stored BANNER_VERSION, which defaults to 12.
	 */
	private int bannerVersion = 1;
	/**
	 * Parses product_qg sale times in the device's default time zone.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	public StartupInfoRequest(Context context, Handler handler) {
		super(context, handler, AppConfig.getInstance(context)
				.getTradeStartUrl());
		this.prefs = getContext().getSharedPreferences("AppStartInfo", 0);
		this.prefsEditor = prefs.edit();
		// Set at once, so a second refresh before this one's thread runs is not started too.
		loading = true;
	}

	@Override
	protected final HttpEntity createEntity()
			throws UnsupportedEncodingException {
		// onResponseParsed clears loading when it finishes, and onError and onStatusError clear it
		// too.
		ArrayList params = getParams();
		// pversion carries the stored start image version, which stays at the default 19 until an
		// image download succeeds.
		params.add(new BasicNameValuePair("pversion",
				prefs.getInt("image_version", 19) + ""));

		params.add(new BasicNameValuePair("aversion", AppUtils
				.getVersionCode(getContext()) + ""));

		return new UrlEncodedFormEntity(params, "UTF-8");
	}

	@Override
	protected final void onResponseParsed(XmlPullParser parser,
			String resultCode, String info) throws XmlPullParserException,
			IOException {

		// The delta comes from the response Date header and is committed before parsing, so it is
		// saved even if the rest of the reply fails to parse.
		long serverTimeDelta = DateUtil.getServerTimeDelta(getResponseDate());
		getContext()
				.getSharedPreferences("AppStartInfo", 0)
				.edit()
				.putLong("SP_SERVER_TIME_DELTA", serverTimeDelta).commit();

		super.onResponseParsed(parser, resultCode, info);

		// Example: a stored 12 with ver="13" turns on banner sync, while ver="12" or an unparsable
		// ver leaves every ban element ignored.
		int localBannerVersion = this.prefs.getInt(
				"BANNER_VERSION", 12);

		int evtType = parser.getEventType();
		HashMap<String, Integer> bannerMap = null;
		LinkedHashMap<String, Boolean> loadedIds = null;
		ArrayList<SuggestData> productList = new ArrayList<SuggestData>();

		while (1 != evtType) {
			String name = parser.getName();
			switch (evtType) {
			case XmlPullParser.START_TAG:

				if ("image".equals(name)) {
					// 图片启动
					String version = parser.getAttributeValue(null, "version");
					String uri = parser.getAttributeValue(null, "path");

					try {
						// Only a version above the stored one triggers a download, and the version
						// is saved only when the image was fetched. Any failure, including a
						// missing attribute, is ignored, so the next startup tries again.
						int newVersion = Integer.valueOf(version);
						int currVersion = prefs.getInt("image_version", 19);
						if (newVersion > currVersion) {
							Bitmap bmp = AppUtils.downloadImage(getContext(),
									"startimg.png", uri);
							if (bmp != null) {
								prefsEditor.putInt("image_version",
										Integer.valueOf(version)).commit();
							}
						}
					} catch (Exception e) {

					}
				} else if ("app".equals(name)) {
					// APP版本更新
					String type = parser.getAttributeValue(null, "type");
					String url = parser.getAttributeValue(null, "url");
					String content = parser.getAttributeValue(null, "content");
					String appVersion = parser
							.getAttributeValue(null, "appversion");
					saveUpgradeInfo(type, url, content, appVersion);

				} else if ("banner".equals(name)) {
					// Banner广告
					try {
						this.bannerVersion = Integer.parseInt(parser
								.getAttributeValue(null, "ver"));
					} catch (Exception e) {
					}

					// bannerMap holds the stored banners keyed by URL, and loadedIds records each
					// listed banner in server order with whether it is now stored. ban elements
					// rely on both maps, so they must follow a banner element with a newer
					// version.
					if (this.bannerVersion > localBannerVersion) {
						bannerMap = BannerCache.getInstance(getContext())
								.getBannerUrlIds();
						loadedIds = new LinkedHashMap<String, Boolean>();
					}
				} else if ("ban".equals(name)) {
					// single Banner
					if (this.bannerVersion > localBannerVersion) {
						String bannerUrl = parser.getAttributeValue(null,
								"link");
						String bannerTitle = parser.getAttributeValue(null,
								"title");

						// Relative links get the configured domain prepended, so "/act/1" becomes
						// the domain plus "/act/1"; absolute http and https links stay as they
						// are.
						if (!TextUtils.isEmpty(bannerUrl)
								&& !bannerUrl.startsWith("http://")
								&& !bannerUrl.startsWith("https://"))
							bannerUrl = AppConfig.getInstance(getContext()).getDomain() + bannerUrl;

						// Banners are matched by link URL, so a URL already stored is not
						// downloaded again.
						if (bannerMap.containsKey(bannerUrl)) {
							// already saved, skip
							loadedIds.put(bannerUrl, true);
						} else {
							// new banner, download image
							String imgsrc = parser.getAttributeValue(null,
									"src");
							if (!TextUtils.isEmpty(imgsrc)
									&& !imgsrc.startsWith("http://")
									&& !imgsrc.startsWith("https://"))
								imgsrc = AppConfig.getInstance(getContext()).getDomain() + imgsrc;
							BannerInfo banner = new BannerInfo();
							banner.setBannerUrl(bannerUrl);
							Bitmap bitmap = AppUtils.downloadImage(getContext(), "temp", imgsrc);
							if (bitmap == null) {
								loadedIds.put(bannerUrl, false);
							} else {
								banner.setBannerImg(bitmap);
								if (BannerCache.getInstance(getContext())
										.insertBanner(banner))
									loadedIds.put(bannerUrl, true);
								else
									loadedIds.put(bannerUrl, false);
							}
						}

						// The title is stored in the preferences with the banner URL itself as its
						// key.
						if (!TextUtils.isEmpty(bannerTitle)) {
							prefsEditor.putString(bannerUrl, bannerTitle);
							prefsEditor.commit();
						} 
					}

				} else if ("statistics".equals(name)) {
					// 数据统计
					String invest = parser.getAttributeValue(null, "invest");
					String income = parser.getAttributeValue(null, "income");
					// Both values are stored as given, or as null when the attribute is missing.
					prefsEditor.putString("SP_STATIC_INVEST", invest)
							.putString("SP_STATIC_INCOME", income).commit();

				} else if ("product".equals(name)) {
					// 推荐产品
					SuggestData item = new SuggestData();
					item.setPdid(parser.getAttributeValue(null, "pdid"));
					item.setBkName(parser.getAttributeValue(null, "bkname"));
					item.setPdName(parser.getAttributeValue(null, "pdname"));
					item.setRate(parser.getAttributeValue(null, "rate"));
					item.setTag(parser.getAttributeValue(null, "tag"));
					item.setDesc(parser.getAttributeValue(null, "desc"));
					item.setTitle(parser.getAttributeValue(null, "title"));
					item.setDeadLine(parser.getAttributeValue(null, "deadline"));
					productList.add(item);
				} else if ("product_qg".equals(name)) {
					// 限购商品
					try {
						SuggestData model = new SuggestData();

						String begin = parser
								.getAttributeValue(null, "csalebdate");
						String end = parser.getAttributeValue(null, "csaleedate");
						// Both sale times become epoch milliseconds. If either date is missing or
						// unparsable, the exception is swallowed and the product is not added.
						model.setStartTime(this.dateFormat.parse(begin)
								.getTime());
						model.setEndTime(this.dateFormat.parse(end).getTime());
						productList.add(model);
						model.setPdid(parser.getAttributeValue(null, "pdid"));
						model.setBkName(parser.getAttributeValue(null, "bkname"));
						model.setPdName(parser.getAttributeValue(null, "pdname"));
						model.setRate(parser.getAttributeValue(null, "rate"));

						model.setTag(parser.getAttributeValue(null, "tag"));
						model.setDesc(parser.getAttributeValue(null, "desc"));
						model.setTitle(parser.getAttributeValue(null, "title"));
						model.setDeadLine(parser.getAttributeValue(null,
								"deadline"));
						// product_qg items are marked isOrder, so they are saved with isorder 1;
						// remark holds ibuynums and leftMoney holds iremainmoney.
						model.setOrder(true);
						model.setLeftMoney(parser.getAttributeValue(null,
								"iremainmoney"));
						model.setRemark(parser.getAttributeValue(null, "ibuynums"));
					} catch (Exception e) {

					}

				}

				break;
			}

			evtType = parser.next();
		}

		if (this.bannerVersion > localBannerVersion) {

			saveBanners(bannerMap, loadedIds);
		}

		SuggestCache.getInstance(getContext())
				.saveSuggestions(productList);

		getContext().sendBroadcast(
				new Intent("ACTION_UPDATE_MAIN_DATA"));

		prefsEditor.putLong("SP_UPDATE_TIME",
				System.currentTimeMillis()).commit();
		loading = false;
	}

	@Override
	protected final void onError(String errorMsg, Exception e) {
		super.onError(errorMsg, e);
		loading = false;
	}

	@Override
	protected final void onStatusError(int statusCode) {
		super.onStatusError(statusCode);
		loading = false;
	}

	private void saveUpgradeInfo(String type, String url, String content,
			String appVersion) {
		// Nothing is saved unless all four attributes are non-empty. Each put is committed on its
		// own, so a non-numeric appversion still leaves type, URL and content saved while the
		// version keeps its old value.
		if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(url)
				&& !TextUtils.isEmpty(content) && !TextUtils.isEmpty(appVersion)) {
			try {
				prefsEditor.putString("APP_UPGRADE_TYPE", type);
				prefsEditor.commit();
				prefsEditor.putString("APP_UPGRADE_URL", url);
				prefsEditor.commit();
				prefsEditor.putString("APP_UPGRADE_CONTENT", content);
				prefsEditor.commit();
				prefsEditor.putInt("APP_UPGRADE_VERSION", Integer.valueOf(appVersion));
				prefsEditor.commit();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Deletes stored banners whose URL the server no longer lists by joining their ids with
	 * commas; for example, stored {a=3, b=5} with only a listed deletes "5". updateOrder then
	 * receives loadedIDs in server order.
	 */
	private void saveBanners(HashMap<String, Integer> banners,
			LinkedHashMap<String, Boolean> loadedIDs) {
		boolean allLoaded = true;
		StringBuilder idsToDelete = new StringBuilder();

		// delete stored banners that are no longer in the server list
		for (Map.Entry<String, Integer> entry : banners.entrySet())
			if (!loadedIDs.containsKey(entry.getKey())) {
				if (idsToDelete.length() > 0)
					idsToDelete.append(",");
				idsToDelete.append(entry.getValue());
			}

		if (idsToDelete.length() > 0)
			BannerCache.getInstance(getContext()).deleteByIds(
					idsToDelete.toString());

		// allLoaded stays true only if every listed banner was stored, and an empty list also
		// counts as all loaded. Otherwise BANNER_VERSION stays lower, so the next startup syncs
		// again.
		for (Boolean value : loadedIDs.values()) {
			allLoaded = value & allLoaded;
		}
		BannerCache.getInstance(getContext()).updateOrder(loadedIDs);

		if (allLoaded) {
			prefsEditor.putInt("BANNER_VERSION", this.bannerVersion);
			prefsEditor.commit();
		}
	}

	public static boolean isLoading() {
		return loading;
	}

}
