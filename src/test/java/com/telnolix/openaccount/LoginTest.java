/*
 * Drives LoginActivity against a stub backend holding one registered, not logged-in user. submit
 * builds a fresh screen for each attempt, from an optional start intent, types the phone and
 * password, and taps login. A successful login finishes the screen, stores the phone and token,
 * and broadcasts user-info and property refreshes. It then asks for a pattern (type 1) when none
 * is stored for the phone, or passes type 2 on when the lock screen started the login. Local
 * checks refuse bad formats without finishing, and the server's wrong-password reply leaves the
 * token empty.
 */
package com.telnolix.openaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.crypto.lib.codec.PasswordCodec;
import com.jalrovex.core.AppConfig;
import com.jalrovex.core.AppUtils;
import com.telnolix.openaccount.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Log in with phone and password; the input checks and the server's refusal. */
@RunWith(AppTestRunner.class)
public class LoginTest {

    private static final String PHONE = "13800000003";
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // The user exists on the server but is not logged in, so AppConfig starts without a token.
        server.addUser(PHONE, "abc123");
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * It is package-visible and static, so other tests can fill fields the same way.
     */
    static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * With a null intent the activity is built with a default one.
     */
    private LoginActivity submit(Intent intent, String phone, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login, R.id.reg_phone, phone);
        type(login, R.id.reg_pwd, pwd);
        login.findViewById(R.id.reg_go).performClick();
        return login;
    }

    @Test
    public void logInStoresTheLoginAndAsksForAPattern() {
        LoginActivity login = submit(null, PHONE, "abc123");
        // The login request completes asynchronously, so the test waits for the screen to finish.
        TestBackend.await(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PHONE, AppConfig.getPhone());
        assertFalse(AppConfig.getAccessToken().isEmpty());
        List<String> sent = new ArrayList<>();
        // The application records every broadcast; only the actions are collected for the checks.
        for (Intent i : shadowOf(app).getBroadcastIntents()) sent.add(i.getAction());
        assertTrue(sent.contains("com.jinding.USERINFO_REFRESH_BCAST"));
        assertTrue(sent.contains("com.jinding.PROPERTY_REFRESH_BCAST"));
        Intent lock = shadowOf(login).getNextStartedActivity();
        assertEquals(LockPwdActivity.class.getName(), lock.getComponent().getClassName());
        // With no stored pattern, the login opens the lock screen in type 1 to ask for one.
        assertEquals(1, lock.getIntExtra("LOCK_TYPE", -1));

        // With a pattern set no pattern is asked for, unless the lock screen sent the user (type 2).
        AppUtils.saveLockPwd(app, PHONE, PasswordCodec.encode("0124"));
        login = submit(null, PHONE, "abc123");
        TestBackend.await(login::isFinishing);
        // A stored pattern means the login starts no further screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        login = submit(new Intent(app, LoginActivity.class).putExtra("LOCK_TYPE", 2), PHONE, "abc123");
        TestBackend.await(login::isFinishing);
        // A type 2 start is passed on to the lock screen even though a pattern exists.
        assertEquals(2, shadowOf(login).getNextStartedActivity().getIntExtra("LOCK_TYPE", -1));
    }

    @Test
    public void badInputAndWrongPasswordAreRefused() {
        // Each case is a phone, a password and the expected toast: a 7-digit phone, a password
        // with Chinese characters, "abc12" at 5 characters (below 6), and "abc1234567890123" at 16
        // characters (above 15).
        String[][] cases = {{"1380000", "abc123", "请输入正确的手机号码"}, {PHONE, "abc中文12", "密码中不能有中文"},
                {PHONE, "abc12", "密码须为6-15位字母和数字组合"}, {PHONE, "abc1234567890123", "密码须为6-15位字母和数字组合"}};
        for (String[] c : cases) {
            LoginActivity login = submit(null, c[0], c[1]);
            // The toast is read without waiting because these checks refuse the input before any
            // request is sent.
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertFalse(login.isFinishing());
        }
        // A well-formed but wrong password passes the local checks and is refused by the server
        // instead.
        LoginActivity login = submit(null, PHONE, "abc124");
        TestBackend.await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertTrue(AppConfig.getAccessToken().isEmpty());

        // The links to register and to forgotten password.
        login.findViewById(R.id.logon_reg).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.login_forgetpwd).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
