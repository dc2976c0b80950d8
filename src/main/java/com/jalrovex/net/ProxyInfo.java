package com.jalrovex.net;

import android.content.Context;
import android.text.TextUtils;

/**
 * The device's http proxy as the system reports it (http.proxyHost / http.proxyPort). The host is
 * null when no proxy is set.
 */
final class ProxyInfo {

	private final String host;
	private final String port;

	ProxyInfo(Context context) {
		host = System.getProperty("http.proxyHost");
		String p = System.getProperty("http.proxyPort");
		port = TextUtils.isEmpty(p) ? "80" : p;
	}

	boolean useProxy() {
		return !TextUtils.isEmpty(host);
	}

	String getHost() {
		return host;
	}

	String getPort() {
		return port;
	}
}
