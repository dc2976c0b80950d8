/*
 * Opens WebActivity on pages of a local BackendServer and plays the page's side of its JavaScript
 * bridge. open builds the screen with a title, a URL on the server and the token flag. fromScript
 * makes the bridge calls from another thread and then runs what they posted to the main looper,
 * after which message reads the latest dialog and broadcasts lists every action the app has sent.
 * The single test goes from a risk assessment to the main screen and then through two recharge
 * pages, so the broadcasts it checks accumulate across all three screens.
 */
package com.telnolix.openaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalrovex.core.AppConfig;
import com.telnolix.openaccount.stub.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The web page screen: title, page and token cookie, its JavaScript callbacks, back to the main screen. */
@RunWith(AppTestRunner.class)
public class WebTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BackendServer server = TestBackend.start();

    @After
    public void stop() {
        server.stop();
    }

    /**
     * WEBPAGE_NEEDTOKEN makes the screen put the saved token into a cookie for the page. The
     * first-recharge flag changes the success message and which refresh broadcasts follow.
     */
    private WebActivity open(String title, String path, boolean firstRecharge) {
        Intent i = new Intent(app, WebActivity.class).putExtra("WEBPAGE_TITLE", title)
                .putExtra("WEBPAGE_URL", server.getBaseUrl() + path).putExtra("WEBPAGE_NEEDTOKEN", true)
                .putExtra("WEBPAGE_ISFIRST_RECHARGE", firstRecharge);
        return Robolectric.buildActivity(WebActivity.class, i).setup().get();
    }

    /** The page's script calls in on the WebView's bridge thread. */
    private static void fromScript(Runnable call) throws InterruptedException {
        Thread bridge = new Thread(call);
        bridge.start();
        bridge.join();
        // Idling for zero time runs the tasks the callback posted to the main thread, such as
        // showing the dialog, before the caller asserts.
        TestBackend.idle(0);
    }

    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pop_content)).getText().toString();
    }

    private List<String> broadcasts() {
        List<String> sent = new ArrayList<>();
        // The shadow keeps every broadcast sent so far, so within a test this list only grows.
        for (Intent i : shadowOf(app).getBroadcastIntents()) sent.add(i.getAction());
        return sent;
    }

    @Test
    public void riskRatingAndRechargeCallbacksThenBackToMain() throws Exception {
        TestBackend.logIn(server, "13800000011", "abc123");
        String token = AppConfig.getAccessToken();
        WebActivity web = open("风险评估", "/static/risk.html", false);
        assertEquals("风险评估", ((TextView) web.findViewById(R.id.header_title)).getText().toString());
        WebView page = (WebView) web.findViewById(R.id.alipay_web_view);
        assertEquals(server.getBaseUrl() + "/static/risk.html", shadowOf(page).getLastLoadedUrl());
        // The cookie for the page must carry the saved token.
        assertTrue(CookieManager.getInstance().getCookie(server.getBaseUrl() + "/static/risk.html").contains("TOKEN=" + token));
        // A link to another site loads without the app's bridge; back on the page's own site it has it again.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://news.example/today.html");
        // Other sites load in the same view, but the bridge named licaiandroid is removed.
        // Returning to the page's own site restores the activity as that bridge.
        assertEquals("http://news.example/today.html", shadowOf(page).getLastLoadedUrl());
        assertNull(shadowOf(page).getJavascriptInterface("licaiandroid"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.getBaseUrl() + "/static/risk.html");
        assertEquals(web, shadowOf(page).getJavascriptInterface("licaiandroid"));

        WebActivity w = web;
        // Code 9 gives an error dialog, and its button only closes the dialog, leaving the screen
        // open.
        fromScript(() -> w.htmlCallBack(0, "9"));
        assertEquals("抱歉未获取到参数", message());
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_positive).performClick();
        assertFalse(web.isFinishing());
        // Code 2 gives the rating text, stores it in AppConfig and sends a broadcast whose action
        // is the literal string checked below. This time the dialog button finishes the screen and
        // starts MainActivity.
        fromScript(() -> w.htmlCallBack(0, "2"));
        assertEquals("您的风险承受能力等级为:稳健型", message());
        assertEquals("稳健型", AppConfig.getRiskRatingText());
        assertTrue(broadcasts().contains("Constants.MSG_TYPE_FENGKONG_SUC"));
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_positive).performClick();
        assertTrue(web.isFinishing());
        Intent main = shadowOf(web).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is built from that intent, so it is open when a later page goes back.
        Robolectric.buildActivity(MainActivity.class, main).setup();

        // A recharge page reports success; back then returns to the open main screen.
        WebActivity pay = open("充值", "/static/pay/llzf.html", true);
        fromScript(() -> pay.clickAndroid("rechargesuccess", "{}"));
        // A first recharge gives the longer message, a property refresh and the delayed user-info
        // refresh.
        assertTrue(message().startsWith("充值成功!首次充值"));
        assertTrue(broadcasts().contains("com.jinding.PROPERTY_REFRESH_BCAST"));
        assertTrue(broadcasts().contains("com.jinding.USERINFO_REFRESH_BCAST_DEALY"));
        WebActivity again = open("充值", "/static/pay/llzf.html", false);
        fromScript(() -> again.clickAndroid("rechargesuccess", "{}"));
        // A later recharge gives the short message and the immediate user-info refresh.
        assertEquals("充值成功", message());
        assertTrue(broadcasts().contains("com.jinding.USERINFO_REFRESH_BCAST"));
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
        // Back only finishes the page; no new screen is started.
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
