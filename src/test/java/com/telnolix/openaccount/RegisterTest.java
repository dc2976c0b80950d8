/*
 * Exercises registration as two screens. The first checks phone, password and invite code, locally
 * and against the backend stub, then hands them by intent to the SMS confirmation screen. The
 * confirmation screen runs a resend countdown through its resultHandler. Tests shorten that
 * countdown by writing countdownSeconds and poll the button text until it flips. A fresh server is
 * started before and stopped after each test, and submit is the shared way to fill in and send the
 * first form.
 */
package com.telnolix.openaccount;

import static com.telnolix.openaccount.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.telnolix.openaccount.MoneyJobs.text;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.jalrovex.core.AppConfig;
import com.telnolix.openaccount.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register: phone, password and invite code, then the SMS code screen with its countdown. */
@RunWith(AppTestRunner.class)
public class RegisterTest {

    private static final String PHONE = "13800000004";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test keeps registered phones and SMS codes from leaking between tests.
        server = TestBackend.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Returns right after the tap; callers then wait for the toast, dialog or finish they expect.
     */
    private RegisterActivity submit(String phone, String pwd, String invite) {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.reg_phone, phone);
        type(reg, R.id.reg_pwd, pwd);
        type(reg, R.id.reg_yqm, invite);
        reg.findViewById(R.id.reg_go).performClick();
        return reg;
    }

    @Test
    public void registerWithTheSmsCodeLogsInAndAsksForAPattern() {
        // The login screen is built first only so the end of the test can check that a completed
        // registration closes it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterActivity reg = submit(PHONE, "abc123", "");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        TestBackend.await(reg::isFinishing);
        Intent next = shadowOf(reg).getNextStartedActivity();
        assertEquals(RegisterConfirmActivity.class.getName(), next.getComponent().getClassName());
        // Turning the phone recreates the screen; it keeps the phone, password and invite code.
        RegisterConfirmActivity confirm = Robolectric.buildActivity(RegisterConfirmActivity.class, next).setup().recreate().get();
        Button resend = (Button) confirm.findViewById(R.id.reg_endag);
        assertEquals("注册", text(confirm, R.id.header_title));
        assertEquals("完成注册", text(confirm, R.id.reg_go));
        // The countdown starts in the fifties, and the resend button stays unclickable while it
        // runs.
        TestBackend.await(() -> resend.getText().toString().matches("5\\d秒"));
        assertFalse(resend.isClickable());

        // Countdown over: resend gets a new code and starts counting again.
        String first = server.lastSmsCode(PHONE);
        // Cutting the countdown to one second lets it end in a tick or two instead of a minute.
        confirm.countdownSeconds = 1;
        TestBackend.await(() -> "重新发送".equals(resend.getText().toString()) && resend.isClickable());
        resend.performClick();
        // The resend must issue a different code, and the button goes back to counting in seconds.
        TestBackend.await(() -> !first.equals(server.lastSmsCode(PHONE)) && resend.getText().toString().endsWith("秒"));

        confirm.findViewById(R.id.reg_go).performClick();
        assertEquals("请输入收到的验证码", ShadowToast.getTextOfLatestToast());
        // The first code was replaced by the resend, so the server rejects it as wrong or expired.
        type(confirm, R.id.reg_yzm, first);
        confirm.findViewById(R.id.reg_go).performClick();
        TestBackend.await(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        type(confirm, R.id.reg_yzm, server.lastSmsCode(PHONE));
        confirm.findViewById(R.id.reg_go).performClick();
        TestBackend.await(confirm::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PHONE, AppConfig.getPhone());
        assertFalse(AppConfig.getAccessToken().isEmpty());
        Intent lock = shadowOf(confirm).getNextStartedActivity();
        assertEquals(LockPwdActivity.class.getName(), lock.getComponent().getClassName());
        // LOCK_TYPE 1 opens the lock screen in the mode that sets a new pattern.
        assertEquals(1, lock.getIntExtra("LOCK_TYPE", -1));
        // Running the main looper delivers whatever finishes the earlier login screen.
        TestBackend.idle(0);
        assertTrue(login.isFinishing());
    }

    /** No phone to send to: resend says so and stays available; closing the screen stops its countdown. */
    @Test
    public void resendWithoutAPhoneThenClose() throws Exception {
        // Built with no intent, so the screen has no phone number to resend to.
        ActivityController<RegisterConfirmActivity> controller = Robolectric.buildActivity(RegisterConfirmActivity.class).setup();
        RegisterConfirmActivity confirm = controller.get();
        Button resend = (Button) confirm.findViewById(R.id.reg_endag);
        confirm.countdownSeconds = 1;
        TestBackend.await(() -> "重新发送".equals(resend.getText().toString()) && resend.isClickable());
        resend.performClick();
        assertEquals("请返回到上一个页面重新填写手机号码!", ShadowToast.getTextOfLatestToast());
        // A failed resend does not restart the countdown.
        assertTrue(confirm.countdownSeconds <= 0);
        controller.pause().stop().destroy();
        // The real sleeps on both sides of idling span more than the one-second countdown, so a
        // countdown still running after destroy would have queued another message.
        Thread.sleep(100);
        TestBackend.idle(0);
        Thread.sleep(1500);
        assertFalse(confirm.resultHandler.hasMessages(1002));
    }

    @Test
    public void badInputTakenPhoneAndRejectedInviteCode() {
        // Each row is phone, password and expected toast: a 10-digit number starting with 2,
        // Chinese in the password, letters only, and digits only. Each toast is checked right
        // after the tap, without waiting on the server.
        String[][] cases = {{"2380000000", "abc123", "请输入正确的手机号码"}, {PHONE, "abc中文1", "密码中不能有中文"},
                {PHONE, "abcdef", "密码须为6-15位字母和数字组合"}, {PHONE, "123456", "密码须为6-15位字母和数字组合"}};
        for (String[] c : cases) {
            RegisterActivity reg = submit(c[0], c[1], "");
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertFalse(reg.isFinishing());
        }
        // A phone already on the server makes the backend reject the registration.
        server.addUser("13800000005", "abc123");
        submit("13800000005", "abc123", "");
        TestBackend.await(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));

        // An unknown invite code: the user goes on without it.
        RegisterActivity reg = submit(PHONE, "abc123", "NOSUCH");
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("邀请码无效，是否不使用邀请码继续注册？", ((TextView) ask.findViewById(R.id.pop_content)).getText().toString());
        ask.findViewById(R.id.pop_positive).performClick();
        assertFalse(ask.isShowing());
        TestBackend.await(reg::isFinishing);
        Intent next = shadowOf(reg).getNextStartedActivity();
        // Going on without the code passes an empty invite code, not NOSUCH, to the confirmation
        // screen.
        assertEquals("", next.getStringExtra("REG_USER_YQM"));
    }
}
