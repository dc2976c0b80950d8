/*
 * Reports web page state back to the activity. It hides the progress bar once loading reaches 100
 * and stores each received title in the activity's title field, while JavaScript alerts keep the
 * default handling.
 */
package com.telnolix.openaccount;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebViewChromeClient extends WebChromeClient {

	private final WebActivity activity;

	WebViewChromeClient(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {
		if (progress == 100) {
			activity.progressBar.hide();
		}
		super.onProgressChanged(view, progress);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {

		super.onReceivedTitle(view, title);
		// The field holds the latest title received, replacing any earlier one.
		activity.title = title;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		return super.onJsAlert(view, url, message, result);
	}
}
