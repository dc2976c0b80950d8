/*
 * Runs one HTTP request on its own background thread and hands the outcome to subclass callbacks.
 * run builds a GET or POST request, lets the subclass supply the body through createEntity and
 * adjust the request in onRequestReady, executes it, then calls onResponse, onStatusError or
 * onError. When useCache is on, a stored ContentCache entry adds a validation header, a 304
 * replays the stored body, and a cacheable 200 is read fully and stored before being replayed. The
 * client and response stream are released in a finally block.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParserException;

import com.jalrovex.cache.ContentCache;
import com.jalrovex.core.AppUtils;
import com.jalrovex.data.CacheEntry;

public abstract class BaseHttpThread extends Thread {
	/**
	 * Set only after run's argument checks pass and cleared in finally, so isRunning is false
	 * before and after the request.
	 */
	private AtomicBoolean running = new AtomicBoolean(false);
	ContentCache cacheStore;
	protected String url;
	private Context context;
	private Handler handler;
	private HttpUriRequest request;
	private String method = "POST";
	private boolean useCache = false;
	private CacheEntry.CacheHeaderType cacheHeaderType = CacheEntry.CacheHeaderType.Last_Modified;
	private InputStream responseStream;
	private String responseDate;
	private String cacheKey;
	private CacheEntry cacheEntry;

	public BaseHttpThread(Context context, Handler handler, String method,
			String url) {
		this.context = context;
		this.handler = handler;
		setMethod(method);
		this.url = url;
	}

	private void setMethod(String method) {
		this.method = method;
	}

	protected abstract HttpEntity createEntity()
			throws UnsupportedEncodingException;

	protected abstract void onStatusError(int statusCode);

	protected abstract void onResponse(InputStream inputStream)
			throws XmlPullParserException, IOException;

	protected abstract void onError(String errorMsg, Exception e);

	protected void onRequestReady(HttpUriRequest request) {
	}

	public final Context getContext() {
		return this.context;
	}

	public final Handler getHandler() {
		return this.handler;
	}

	public final boolean isRunning() {
		return this.running.get();
	}

	/**
	 * Looks up cacheKey and, if an entry exists, sends its saved validator header so the server
	 * may answer 304. The entry stays in cacheEntry because run's 304 branch reads it.
	 */
	private void applyCacheHeaders(HttpUriRequest request) {
		if (cacheStore == null)
			this.cacheStore = ContentCache.getInstance(getContext());
		this.cacheEntry = this.cacheStore.getEntry(cacheKey);
		if (this.cacheEntry == null)
			return;

		String headerName = CacheEntry.headerNameOf(cacheEntry.getHeaderType());
		if (headerName != null)
			request.addHeader(headerName, this.cacheEntry.getHeaderValue());
	}

	/**
	 * A response without Cache-Control counts as cacheable; otherwise no-cache or no-store
	 * anywhere in the value rules it out, so "private, no-store" gives false while "max-age=60"
	 * gives true.
	 */
	private static boolean isCacheable(HttpResponse response) {
		Header header = response
				.getFirstHeader("Cache-Control");
		if (header == null)
			return true;

		String cacheControl = header.getValue();

		return !cacheControl.contains("no-cache")
				&& !cacheControl.contains("no-store");
	}

	/**
	 * Registers an https scheme on port 443 using the browser-compatible hostname verifier. If
	 * building the socket factory throws, the exception is only printed and the registry is left
	 * as it was.
	 */
	private static void registerHttpsScheme(
			DefaultHttpClient client) {

		try {
			SSLSocketFactory factory = new SSLSocketFactory(
					(KeyStore) null);
			factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			Scheme scheme = new Scheme("https", factory, 443);

			client.getConnectionManager()
					.getSchemeRegistry().register(scheme);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		// Without a context, handler or URL the thread ends with no callback.
		if (getContext() == null || getHandler() == null)
			return;

		if (this.url == null)
			return;

		this.running.set(true);
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		ProxyHttpClient httpClient = null;

		try {
			httpClient = AppUtils.createHttpClient(this.context);
		} catch (IOException e) {
			// If AppUtils cannot build its client, a plain ProxyHttpClient on the same context is
			// used instead.
			httpClient = new ProxyHttpClient(this.context);
		}

		if (this.url.startsWith("https://")) {
			registerHttpsScheme(httpClient);
		}

		// Only "POST" and "GET" create a request, so method must be one of these exact strings
		// before run starts.
		if (this.method.equals("POST")) {
			this.request = new HttpPost(this.url);
		} else if (this.method.equals("GET")) {
			this.request = new HttpGet(this.url);
		}

		if (this.useCache) {
			applyCacheHeaders(this.request);
		}

		this.request.setHeader("Accept-Encoding", "gzip");

		try {
			if (this.method.equals("POST")) {
				HttpEntity entity = createEntity();
				if (entity != null)
					((HttpPost) this.request).setEntity(entity);
			}

			onRequestReady(this.request);

			HttpResponse response = httpClient.executeRequest(this.request);

			// The Date header is read before the status is checked, so getResponseDate works for
			// error responses too.
			Header dateHeader = response.getFirstHeader("Date");
			if (dateHeader != null) {
				this.responseDate = dateHeader.getValue();
			}

			int statusCode = response.getStatusLine().getStatusCode();

			// A 304 is served from cache only when applyCacheHeaders found an entry; without one
			// it falls to onStatusError like any other status.
			if (statusCode == HttpStatus.SC_NOT_MODIFIED
					&& this.cacheEntry != null) {
				String cacheContent = this.cacheEntry.getContent();
				if (!TextUtils.isEmpty(cacheContent)) {
					onResponse(new ByteArrayInputStream(cacheContent.getBytes("UTF-8")));
					return;
				}

				// An empty stored body cannot satisfy the 304, so the entry is dropped and the
				// next request goes out without a validator.
				this.cacheStore.removeEntry(this.cacheKey);
				onStatusError(statusCode);
			} else if (statusCode == HttpStatus.SC_OK) {
				this.responseStream = AppUtils.getContentStream(response
						.getEntity());

				if (this.useCache && isCacheable(response)) {
					// The body is read completely into a string so it can be both stored and
					// replayed to onResponse.
					String cacheContent = AppUtils.readStream(this.responseStream);
					Header header = response.getFirstHeader(CacheEntry.headerNameOf(this.cacheHeaderType));

					// An entry is stored only when the response carries the header chosen by
					// cacheHeaderType; without it the body is still delivered but not cached.
					if (header != null) {
						String headerValue = header.getValue();
						CacheEntry newEntry = new CacheEntry(
								this.cacheKey, header.getName(),
								headerValue, cacheContent);
						this.cacheStore.putEntry(newEntry);
					}

					onResponse(new ByteArrayInputStream(cacheContent.getBytes("UTF-8")));
				} else if (this.useCache && !isCacheable(response)) {
					// A response marked no-cache or no-store removes any older entry, and the live
					// stream goes to onResponse unread.
					this.cacheStore.removeEntry(this.cacheKey);
					onResponse(this.responseStream);
				} else {
					onResponse(this.responseStream);
				}
			} else {

				onStatusError(statusCode);
			}
		} catch (UnsupportedEncodingException e) {

			// The catches run from most to least specific: ConnectTimeoutException,
			// ClientProtocolException and UnknownHostException are IOException subclasses and must
			// come before it, and the final Exception catch routes anything else, including
			// runtime errors from subclass callbacks, to onError.
			onError("UnsupportedEncodingException", e);

		} catch (ConnectTimeoutException e) {
			onError("ConnectTimeoutException", e);
		} catch (ClientProtocolException e) {
			onError("ClientProtocolException", e);
		} catch (UnknownHostException e) {
			onError("UnknownHostException", e);
		} catch (IOException e) {
			onError("IOException", e);
		} catch (XmlPullParserException e) {
			onError("XmlPullParserException", e);
		} catch (Exception e) {
			onError("Exception", e);

		} finally {
			// This runs on every path, including early returns and errors. Errors while closing
			// the stream are ignored.
			this.running.set(false);

			if (httpClient != null) {
				httpClient.release();
			}

			if (this.responseStream != null) {
				try {
					this.responseStream.close();
				} catch (IOException e) {
				}
			}
		}

	}

	public final String getResponseDate() {
		return this.responseDate;
	}
}
