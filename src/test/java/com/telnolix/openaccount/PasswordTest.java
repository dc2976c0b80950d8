/*
 * Walks the forgotten-password path from login through phone entry, SMS code and new password,
 * then logs in with the new password on the same login screen. A second test changes the password
 * from the security screen in change mode, and a third opens the code step in change mode
 * directly. Each step is built from the intent the previous screen actually started, using next,
 * so extras such as the mode and phone travel the way they would in the app. Checks that are done
 * locally are asserted straight after the click; answers from the stub are wrapped in
 * TestBackend.await.
 */
package com.telnolix.openaccount;

import static com.telnolix.openaccount.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalrovex.core.AppConfig;
import com.telnolix.openaccount.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Forgotten password (from login, by SMS code) and changing the login password (old and new). */
@RunWith(AppTestRunner.class)
public class PasswordTest {

    /**
     * All three tests use the same number, but each one gets a new stub from setUp, so the account
     * is added or logged in again each time.
     */
    private static final String PHONE = "13800000006";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Takes the intent the screen started, checks its class and builds the next activity from that
     * intent. It fails with a NullPointerException if nothing was started.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    @Test
    public void forgotPasswordBySmsCodeThenLogInWithTheNewOne() {
        server.addUser(PHONE, "abc123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forgetpwd).performClick();
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        // A seven-digit number is rejected before any request is made, so the toast is asserted at
        // once without awaiting.
        type(forgot, R.id.reg_phone, "1380000");
        forgot.findViewById(R.id.reg_go).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // This number is well formed but unknown to the stub, so the refusal comes from the
        // backend and has to be awaited.
        type(forgot, R.id.reg_phone, "13800000009");
        forgot.findViewById(R.id.reg_go).performClick();
        TestBackend.await(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        type(forgot, R.id.reg_phone, PHONE);
        forgot.findViewById(R.id.reg_go).performClick();
        TestBackend.await(forgot::isFinishing);

        RegisterConfirmActivity confirm = next(forgot, RegisterConfirmActivity.class);
        // The same confirm screen serves other flows; its title and button text show that the
        // forgot-password mode arrived through the intent.
        assertEquals("忘记密码", ((TextView) confirm.findViewById(R.id.header_title)).getText().toString());
        assertEquals("下一步", ((TextView) confirm.findViewById(R.id.reg_go)).getText().toString());
        // Chooses a code that surely differs from the one sent: "111111" if the stub sent
        // "000000", otherwise "000000".
        type(confirm, R.id.reg_yzm, "000000".equals(server.lastSmsCode(PHONE)) ? "111111" : "000000");
        confirm.findViewById(R.id.reg_go).performClick();
        TestBackend.await(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        // The stub records each SMS code it sends, so the test can type the real one.
        type(confirm, R.id.reg_yzm, server.lastSmsCode(PHONE));
        confirm.findViewById(R.id.reg_go).performClick();
        TestBackend.await(confirm::isFinishing);

        ModifyPwdActivity modify = next(confirm, ModifyPwdActivity.class);
        // When reached from the forgot flow, the old-password row is hidden, so only the new
        // password is typed.
        assertEquals(View.GONE, modify.findViewById(R.id.oldpwdlayout).getVisibility());
        type(modify, R.id.reg_pwd, "xyz789");
        modify.findViewById(R.id.confirm).performClick();
        TestBackend.await(modify::isFinishing);
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());

        // The first login activity is still alive and is reused to prove that the new password
        // works against the stub.
        type(login, R.id.reg_phone, PHONE);
        type(login, R.id.reg_pwd, "xyz789");
        login.findViewById(R.id.reg_go).performClick();
        TestBackend.await(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changeLoginPasswordLogsOutToTheFirstTab() {
        // Logged in, so the main screen accepts the user-center tab.
        TestBackend.logIn(server, PHONE, "abc123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(3);
        assertEquals(3, tabs.getCurrentTab());
        // Built directly rather than through the tab; the intent started by its modify button is
        // what matters here.
        SecurityMgrActivity security = Robolectric.buildActivity(SecurityMgrActivity.class).setup().get();
        security.findViewById(R.id.security_modify_pwd).performClick();
        // Turning the phone recreates the screen from the same intent; it stays in change mode.
        ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class, shadowOf(security).getNextStartedActivity()).setup().recreate().get();
        assertEquals(View.VISIBLE, modify.findViewById(R.id.oldpwdlayout).getVisibility());
        // Both values are wrong, but the local format check on the new password ("xyzabc" has no
        // digit) fails first, so the backend is never asked.
        type(modify, R.id.reg_pwdold, "abc999");
        type(modify, R.id.reg_pwd, "xyzabc");
        modify.findViewById(R.id.confirm).performClick();
        assertEquals("密码须为6-15位字母和数字组合", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.reg_pwd, "xyz789");
        modify.findViewById(R.id.confirm).performClick();
        // With a well-formed new password the request goes out, and the stub rejects the old one;
        // the screen stays open for another try.
        TestBackend.await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(modify.isFinishing());

        type(modify, R.id.reg_pwdold, "abc123");
        modify.findViewById(R.id.confirm).performClick();
        TestBackend.await(modify::isFinishing);
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        // Success logs the user out by clearing the stored access token.
        assertTrue(AppConfig.getAccessToken().isEmpty());
        // Runs pending main-looper work so the already-open main screen can react and drop back to
        // tab 0.
        TestBackend.idle(0);
        assertEquals(0, tabs.getCurrentTab());
        // The stub's stored password confirms that the change reached the backend.
        assertEquals("xyz789", server.userByPhone(PHONE).password);
    }

    /** The code step in change mode checks the code typed and answers. */
    @Test
    public void codeStepInChangeModeChecksTheCode() {
        TestBackend.logIn(server, PHONE, "abc123");
        // Hand-built intent with the phone and the ordinal of the modifypwd mode, the same extras
        // the confirm screen reads.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RegisterConfirmActivity.class).putExtra("REG_PHONE_NUM", PHONE)
                .putExtra("Constants.MSG_TYPE", RegisterConfirmActivity.ConfirmMode.modifypwd.ordinal());
        RegisterConfirmActivity confirm = Robolectric.buildActivity(RegisterConfirmActivity.class, open).setup().get();
        assertEquals("密码修改", ((TextView) confirm.findViewById(R.id.header_title)).getText().toString());
        type(confirm, R.id.reg_yzm, "000000");
        confirm.findViewById(R.id.reg_go).performClick();
        TestBackend.await(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        // Whatever dialog the step showed last is closed once the error toast arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
