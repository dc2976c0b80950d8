/*
 * Hosts a web page given by the WEBPAGE_URL and WEBPAGE_TITLE extras, can seed a token cookie for
 * it, and exposes this activity to page scripts as licaiandroid. Pages call clickAndroid after a
 * recharge and htmlCallBack after a risk assessment. Both hop to the UI thread, send refresh
 * broadcasts and show result dialogs. The back key steps through page history first, then leaves,
 * starting MainActivity if it is not open.
 */
package com.telnolix.openaccount;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jalrovex.core.AppConfig;
import com.jalrovex.core.AppUtils;
import com.jalrovex.ui.ContentLoadingSmoothProgressBar;
import com.jalrovex.ui.PopTextDialog;

public class WebActivity extends BaseActivity implements View.OnClickListener {
	String title;
	private String url;
	private WebView webView;
	ContentLoadingSmoothProgressBar progressBar;
	/**
	 * android端是否带token标识
	 **/
	private boolean needToken = false;
	/**
	 * Selects the delayed user-info refresh broadcast and the longer message after a successful
	 * recharge.
	 */
	private boolean isFirstRecharge = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		// Must run before initHeader and the cookie step, which read title, url and needToken.
		readIntentExtras(getIntent());

		initHeader();
		webView = (WebView) findViewById(R.id.alipay_web_view);
		progressBar = (ContentLoadingSmoothProgressBar) findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.VISIBLE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setSupportMultipleWindows(true);

		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.requestFocus();
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(new WebViewUrlClient());
		webView.setWebChromeClient(new WebViewChromeClient(this));
		webView.addJavascriptInterface(this, "licaiandroid");
		// Only with a non-empty access token: all cookies are cleared, then one cookie string
		// carrying the token and app id is set for url before it loads.
		if (needToken) {
			if (!TextUtils.isEmpty(AppConfig.getInstance(this).getAccessToken())) {
				CookieManager.getInstance().removeAllCookie();
				CookieManager.getInstance().setCookie(
						url,
						"&TOKEN="
								+ AppConfig.getInstance(this).getAccessToken() + "&APPID="
								+ AppConfig.getInstance(this).getAppId()
								+ "&ALLEDN");
			}
		}
		webView.loadUrl(url);
		showShareLink();
	}

	private void showShareLink() {
		if(!TextUtils.isEmpty(url)){
			// The share button appears only when url contains one of two share page addresses.
			if(url.contains("http://www.finance-app.example/static/share/invite.html")||url.contains("http://www.finance-app.example/static/share/welcome.html")) {
				TextView inviteText = (TextView) findViewById(R.id.header_right_link);
				inviteText.setText("分享");
				inviteText.setVisibility(View.VISIBLE);
				inviteText.setOnClickListener(this);
			}
		}
	}

	/**
	 * Description:获取传递进来的参数,在onCreate方法中调用 函数：readIntentExtras
	 * Return Type：void
	 */
	private void readIntentExtras(Intent intent) {
		if (intent != null) {
			title = intent.getStringExtra("WEBPAGE_TITLE");
			url = intent.getStringExtra("WEBPAGE_URL");
			needToken = intent.getBooleanExtra("WEBPAGE_NEEDTOKEN", false);
			isFirstRecharge = intent.getBooleanExtra(
					"WEBPAGE_ISFIRST_RECHARGE", false);
		}
	}

	private void initHeader() {
		TextView headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setVisibility(View.VISIBLE);
		// A null or empty title falls back to the app name.
		if (TextUtils.isEmpty(title)) {
			headerTitle.setText(getString(R.string.app_name));
		} else {
			headerTitle.setText(title);
		}
		headerTitle.setOnClickListener(this);

		TextView headerBack = (TextView) findViewById(R.id.header_back);
		headerBack.setVisibility(View.VISIBLE);
		headerBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
				finish();
			break;
		case R.id.header_right_link:
			AppUtils.shareInvite(this, AppConfig.getInstance(this).getInviteCode(),
					AppConfig.getInstance(this).getUserName());
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back first walks the WebView history; only with no history left does it leave the
		// screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			result = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = finishToMain();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Always returns true so the back key counts as handled, whether or not MainActivity had to be
	 * started.
	 */
	private boolean finishToMain() {
		if (!isActivityOpen("MainActivity")) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		finish();
		return true;
	}
	@JavascriptInterface
	public void clickAndroid(final String type,String json) {
		// JavaScript calls arrive on the WebView's bridge thread; dialogs need the UI thread.
		runOnUiThread(new Runnable() { @Override public void run() {
		// Any other type is ignored. A recharge always refreshes the property list; a first
		// recharge sends the delayed user-info refresh instead of the immediate one.
		if("rechargesuccess".equals(type)) {
			sendBroadcast(new Intent("com.jinding.PROPERTY_REFRESH_BCAST"));
			if(isFirstRecharge) {
				sendBroadcast(new Intent("com.jinding.USERINFO_REFRESH_BCAST_DEALY"));
				showMessageDialog("充值成功!首次充值验证2分钟左右才能到账哟，请稍后刷新查看。");
			}else {
				sendBroadcast(new Intent("com.jinding.USERINFO_REFRESH_BCAST"));
				showMessageDialog("充值成功");
			}
		}
		}});
	}
	@JavascriptInterface
	public void htmlCallBack(final int type,final String riskRating){
		// Only type 0 with a non-empty rating is handled. The value is saved as an integer when it
		// parses after trimming. The dialog text compares the untrimmed string, so only exactly 1,
		// 2 or 3 shows a level and leaves via finishToMain. The broadcast, limited to this app's
		// package, goes out for any value.
		runOnUiThread(new Runnable() { @Override public void run() {
		switch (type) {
		case 0:
			if(!TextUtils.isEmpty(riskRating)){
				try {
					AppConfig.getInstance(WebActivity.this).saveRiskRating(Integer.valueOf(riskRating.trim()));
				} catch (NumberFormatException e) {
					Log.e("WebActivity",e.toString());
				}
				if("1".equals(riskRating)){
					showResultDialog("您的风险承受能力等级为:保守型",true);
				}else if("2".equals(riskRating)){
					showResultDialog("您的风险承受能力等级为:稳健型",true);
				}else if("3".equals(riskRating)){
					showResultDialog("您的风险承受能力等级为:积极型",true);
				}else{
					showResultDialog("抱歉未获取到参数",false);
				}
				
				Intent intent=new Intent("Constants.MSG_TYPE_FENGKONG_SUC");
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
			}
			break;

		default:
			break;
		}
		}});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Opens every navigation inside this WebView itself and always returns true. If the host check
	 * or the load throws, the error is logged and the link does not open.
	 */
	final class WebViewUrlClient extends WebViewClient {
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			try {
				// The bridge stays with the site this screen opened; other sites load without it.
				if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(WebActivity.this.url).getHost())) {
					webView.addJavascriptInterface(WebActivity.this, "licaiandroid");
				} else {
					webView.removeJavascriptInterface("licaiandroid");
				}
				webView.loadUrl(url);
			} catch (Exception e) {
				Log.e("WebActivity",e.toString());
			}
			return true;
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
		}
	}
	/**
	 * Description: 显示提示信息 函数：showMessageDialog Return Type：void
	 */
	private void showMessageDialog(String message) {
		// Tapping outside or pressing confirm only closes the dialog.
		PopTextDialog.Builder builder = new PopTextDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		PopTextDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		dialog.show();
	}
	private void showResultDialog(String message,final boolean gobackhere) {
		// The close button is hidden and outside taps are ignored, so confirm is the only exit.
		// With gobackhere it also leaves through finishToMain.
		PopTextDialog.Builder builder = new PopTextDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if(gobackhere){
							finishToMain();	
						}
					}
				});
		PopTextDialog dialog = builder.create();
		// Assumes pop_content in the dialog layout is a TextView; its message is left-aligned.
		View view=dialog.findViewById(R.id.pop_content);
		((TextView)view).setGravity(Gravity.LEFT);
		dialog.findViewById(R.id.pop_close).setVisibility(View.GONE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
