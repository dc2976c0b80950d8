/*
 * Drives real requests against a stub backend and records every message each request posts. run
 * calls the request on the test thread and then idles the main looper so posted messages reach
 * handler. reply skips the network and feeds a Resp document straight to onResponse. The tests
 * check that code 1 delivers data and stores the login token and app id, that codes 9001 and 0
 * each bring exactly one re-login notice, and that other codes or a Resp without a code report the
 * server's desc as an error message.
 */
package com.jalrovex.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalrovex.core.AppConfig;
import com.jalrovex.data.PropertyData;
import com.telnolix.openaccount.AppTestRunner;
import com.telnolix.openaccount.TestBackend;
import com.telnolix.openaccount.stub.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class ApiRequestTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so each test gets its own server, which stop
     * shuts down afterwards.
     */
    private final BackendServer server = TestBackend.start();
    private final List<Message> got = new ArrayList<Message>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Copied because the looper recycles the original message once handleMessage returns.
            got.add(Message.obtain(msg));
        }
    };

    @After
    public void stop() {
        server.stop();
    }

    /** Runs the request on this thread and returns the messages it sent. */
    private List<Message> run(ApiRequest request) {
        // Cleared so each call returns only its own messages; the list is shared, so callers must
        // read it before the next run or reply.
        got.clear();
        request.run();
        shadowOf(Looper.getMainLooper()).idle();
        return got;
    }

    private Message send(ApiRequest request) {
        List<Message> sent = run(request);
        // The list's text is the failure message, so an unexpected extra message shows up in the
        // report.
        assertEquals(String.valueOf(sent), 1, sent.size());
        return sent.get(0);
    }

    @Test
    public void resultCodesDecideBetweenDataErrorAndRelogin() {
        BackendServer.User user = server.addUser("13800138000", "pass1234");
        // Set through BackendServer.cents and read back by the asset request as "200.00".
        user.balance = BackendServer.cents("200");
        // Builds the configuration that the URL and token getters below read from.
        AppConfig.getInstance(app);
        // code 1: the login keeps the Resp's token, and a request with it gets its data
        assertEquals(1048583, send(new LoginRequest(app, handler, AppConfig.getLoginUrl(), "13800138000", "pass1234")).what);
        assertEquals(user.token, AppConfig.getAccessToken());
        assertEquals(user.appId, AppConfig.getAppId());
        Message data = send(new AssetRequest(app, handler, AppConfig.getAccountUrl()));
        assertEquals(1048590, data.what);
        assertEquals("200.00", ((PropertyData) data.obj).getAll());

        // 9001: the re-login notice and the error carrying the code; the request's own parser sees nothing
        AppConfig.saveToken("expired", user.appId);
        List<Message> relogin = run(new AssetRequest(app, handler, AppConfig.getAccountUrl()));
        assertEquals(2, relogin.size());
        // The notice (10000) comes first with its fixed text, then the error (1048576) with the
        // code in arg1.
        assertEquals(10000, relogin.get(0).what);
        assertEquals("登录已失效，请重新登录", relogin.get(0).obj);
        assertEquals(1048576, relogin.get(1).what);
        assertEquals(9001, relogin.get(1).arg1);

        // any other code: the request reports the server's text
        Message error = send(new LoginRequest(app, handler, AppConfig.getLoginUrl(), "13800138000", "wrong"));
        assertEquals(1048576, error.what);
        assertEquals("手机号或密码错误", error.obj);
    }

    /** Parses a reply as if the server had sent it and returns the messages sent. */
    private List<Message> reply(ApiRequest request, String xml) throws Exception {
        got.clear();
        // The XML is encoded as UTF-8 so the Chinese desc text arrives intact for the comparison.
        request.onResponse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        shadowOf(Looper.getMainLooper()).idle();
        return got;
    }

    @Test
    public void respWithoutCodeReachesTheRequestAndReloginIsSentOnce() throws Exception {
        AppConfig.getInstance(app);
        List<Message> noCode = reply(new SendCodeRequest(app, handler, AppConfig.getLoginUrl(), "13800138000", null, false),
                "<Resp desc=\"请稍后再试\"/>");
        assertEquals(1, noCode.size());
        assertEquals(1048576, noCode.get(0).what);
        assertEquals("请稍后再试", noCode.get(0).obj);

        int relogins = 0;
        // Counts only the re-login notices among the messages the code-0 reply produces; exactly
        // one must be sent.
        for (Message m : reply(new AssetRequest(app, handler, AppConfig.getAccountUrl()), "<Resp code=\"0\" desc=\"用户未登录\"/>")) {
            relogins += m.what == 10000 ? 1 : 0;
        }
        assertEquals(1, relogins);
    }
}
