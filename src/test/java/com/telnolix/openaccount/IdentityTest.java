/*
 * Drives IdentityActivity against a stub backend, logging a user in before each test builds the
 * screen. Each case fills the name and ID number, taps next, and waits for one of two outcomes: a
 * started activity, or a toast other than the success one. On success the real name is stored both
 * on the backend user and in AppConfig, the screen finishes, and the next screen depends on the
 * server's pay channel: card binding by default, or a web page for "ebatong". Refusals start
 * nothing and leave the user's real name empty.
 */
package com.telnolix.openaccount;

import static com.telnolix.openaccount.MoneyJobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jalrovex.core.AppConfig;
import com.telnolix.openaccount.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Real-name verification, then on to binding a card on the backend's pay channel. */
@RunWith(AppTestRunner.class)
public class IdentityTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own server, which stop()
     * shuts down afterwards.
     */
    private final BackendServer server = TestBackend.start();
    private BackendServer.User user;
    private IdentityActivity screen;

    @Before
    public void open() {
        // The login must happen before the activity is built so the screen opens with a session.
        user = TestBackend.logIn(server, "13800000021", "abc123");
        screen = Robolectric.buildActivity(IdentityActivity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void verifiesAndGoesToCardBinding() {
        Intent next = submit("李四", "11010519491231002x");
        // The field reformats what was typed: "11010519491231002x" shows as groups of 6, 4, 4 and
        // 4 characters with the trailing x in upper case.
        assertEquals("110105 1949 1231 002X", text(screen, R.id.identity));
        assertEquals("认证成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(BindingCardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertEquals("李四", user.realName);
        assertEquals("李四", AppConfig.getUserName());
        BindingCardActivity bind = Robolectric.buildActivity(BindingCardActivity.class, next).setup().get();
        assertEquals("李四", text(bind, R.id.name));
    }

    @Test
    public void refusesEmptyNameBadIdAndTakenId() {
        assertNull(submit("", "11010519491231002X"));
        assertEquals("姓名不可为空", ShadowToast.getTextOfLatestToast());
        assertEquals("姓名不可为空", ((EditText) screen.findViewById(R.id.name)).getError().toString());
        // This number differs from the accepted one only in its last character, and the app
        // refuses it with a format toast.
        assertNull(submit("李四", "110105194912310021"));
        assertEquals("身份证号码格式不正确！", ShadowToast.getTextOfLatestToast());
        // A second user already holding this ID number makes the backend refuse it as taken.
        server.addUser("13800000022", "abc123").idCardNo = "11010519491231002X";
        assertNull(submit("李四", "11010519491231002X"));
        assertEquals("粗错了~\n该身份证号已被认证", ShadowToast.getTextOfLatestToast());
        // None of the three refusals stored a real name.
        assertEquals("", user.realName);
    }

    @Test
    public void eBatongChannelOpensItsBindingPage() {
        server.payWay = "ebatong";
        Intent next = submit("李四", "11010519491231002X");
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        // The URL is built from the running stub server's base URL.
        assertEquals(server.getBaseUrl() + "/static/pay/ebatong.html", next.getStringExtra("WEBPAGE_URL"));
        assertTrue(next.getBooleanExtra("WEBPAGE_ISFIRST_RECHARGE", false));
    }

    /** Types name and ID number, taps next; returns the screen started, or null after a toast. */
    private Intent submit(String name, String id) {
        // Without the reset, a toast from an earlier submit would satisfy the wait at once.
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.name)).setText(name);
        ((EditText) screen.findViewById(R.id.identity)).setText(id);
        screen.findViewById(R.id.nextStep).performClick();
        // The success toast is excluded, so on success the wait continues until the next activity
        // has actually started.
        TestBackend.await(() -> shadowOf(screen).peekNextStartedActivity() != null
                || ShadowToast.shownToastCount() > 0 && !"认证成功!".equals(ShadowToast.getTextOfLatestToast()));
        // This consumes the started intent, and it is null when a refusal toast ended the wait.
        return shadowOf(screen).getNextStartedActivity();
    }
}
