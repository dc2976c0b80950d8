/*
 * HTTP client built on DefaultHttpClient that applies the proxy found by ProxyInfo, 30-second
 * connect and read timeouts, and an 8 KB socket buffer. A stored exception marks the client as
 * open. release shuts the connection manager and clears that exception. If the object is finalized
 * before release, the exception is logged, and its stack trace points at where the client was
 * created.
 */
package com.jalrovex.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class ProxyHttpClient extends DefaultHttpClient {

	private static final String TAG = ProxyHttpClient.class.getSimpleName();

	private boolean useProxy;
	private String proxyHost;
	private String proxyPort;

	/**
	 * Built together with the client, so its stack trace records the creating code path.
	 */
	private RuntimeException leakTrace = new IllegalStateException(
			"ProxyHttpClient created and never closed");

	public ProxyHttpClient(Context context) {
		// The public path passes no user agent, so the library default is kept.
		this(context, null);
	}

	private ProxyHttpClient(Context context, String userAgent) {
		// 赋值代理相关属性。
		ProxyInfo proxySetting = new ProxyInfo(context);
		useProxy = proxySetting.useProxy();
		proxyHost = proxySetting.getHost();
		proxyPort = proxySetting.getPort();

		// 设置代理。
		if (proxyHost != null && proxyHost.length() > 0) {
			HttpHost proxy = new HttpHost(proxyHost,
					Integer.valueOf(proxyPort));
			getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}

		// Both timeouts are in milliseconds.
		HttpConnectionParams.setConnectionTimeout(getParams(), 30000);
		HttpConnectionParams.setSoTimeout(getParams(), 30000);
		HttpConnectionParams.setSocketBufferSize(getParams(), 8192);

		if (!TextUtils.isEmpty(userAgent)) {
			HttpProtocolParams.setUserAgent(this.getParams(), userAgent);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (leakTrace != null) {
			Log.e(TAG, "Leak found", leakTrace);
		}
	}

	/**
	 * Use this to close the client.
	 */
	public final void release() {
		// Only the first call shuts down, and later calls find leakTrace null and do nothing.
		if (leakTrace != null) {
			getConnectionManager().shutdown();
			leakTrace = null;
		}
	}

	@Override
	protected HttpParams createHttpParams() {
		// DefaultHttpClient calls this the first time getParams() is used, so the constructor's
		// settings land on these params. With expect-continue off, the body is sent without
		// waiting for a 100 Continue reply.
		HttpParams params = super.createHttpParams();

		/* 是否支持100状态继续 */
		HttpProtocolParams.setUseExpectContinue(params, false);

		return params;
	}

	public final HttpResponse executeRequest(HttpUriRequest request)
			throws ClientProtocolException, IOException,
			ConnectTimeoutException, UnknownHostException {
		try {
			return execute(request);
		} catch (NullPointerException e) {
			throw new ClientProtocolException(e);
		}
	}

}
