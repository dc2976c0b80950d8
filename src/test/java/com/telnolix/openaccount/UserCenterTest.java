/*
 * Drives the user center tab of a Robolectric-built MainActivity against a local BackendServer
 * that each test seeds and then changes behind the app's back. A test logs in through TestBackend,
 * calls open to build the screen and wait for the first profile answer, then edits the server-side
 * user and fires the app's refresh broadcasts to check that the labels reload. tap reads started
 * screens in order from the activity's started-intent queue, so each tap must match the next
 * screen the app opened. Background answers reach the UI only while TestBackend.await runs the
 * main looper.
 */
package com.telnolix.openaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import com.jalrovex.core.AppConfig;
import com.telnolix.openaccount.stub.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The user center tab: the profile from the user-query answer, its reloads, and where its rows go. */
@RunWith(AppTestRunner.class)
public class UserCenterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Field initializers run once per test instance, so every test gets its own server on a free
     * port, and stop() shuts it down afterwards.
     */
    private final BackendServer server = TestBackend.start();
    private MainActivity main;
    private FragmentUserCenter center;
    private View root;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void profileReloadsAndRows() {
        BackendServer.User u = TestBackend.logIn(server, "13800000021", "abc123");
        open();
        assertEquals("未实名", text(R.id.usercenter_name));
        assertEquals("13800000021", text(R.id.usercenter_phone));
        assertEquals("未绑定", text(R.id.usercenter_cardflag));
        // With no icon set on the server side, the photo URL falls back to a default path under
        // the server's base URL.
        assertEquals(server.getBaseUrl() + "/static/icon/default.png", center.photoUrl);

        // Real name and card arrive on the server; the user-info broadcast reloads at once.
        u.realName = "张三";
        server.bindCard(u, "招商银行", "6225880000001234", u.mobile);
        app.sendBroadcast(new Intent("com.jinding.USERINFO_REFRESH_BCAST"));
        TestBackend.await(() -> "张三".equals(text(R.id.usercenter_name)));
        assertEquals("已绑定", text(R.id.usercenter_cardflag));

        // The delayed broadcast reloads three minutes later.
        u.icon = "/upload/icon/new.png";
        app.sendBroadcast(new Intent("com.jinding.USERINFO_REFRESH_BCAST_DEALY"));
        // 179 seconds is one short of three minutes, so the delayed reload must not have run yet;
        // the next second reaches 180 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(179));
        assertTrue(center.photoUrl.endsWith("default.png"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestBackend.await(() -> center.photoUrl.equals(server.getBaseUrl() + u.icon));

        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        // Tab index 3 is selected just before this. The info row hands the photo URL now shown on
        // to UserMsgActivity.
        Intent info = tap(R.id.usercenter_info, UserMsgActivity.class);
        assertEquals(center.photoUrl, info.getStringExtra("USER_PHOTO"));
        // With a card bound, the bank-card row opens RechargeActivity with option type 11. The
        // second test, which has no card, sees other screens.
        assertEquals(11, tap(R.id.user_center_mybankcard, RechargeActivity.class).getIntExtra("OPTIONTYPE", 0));
        tap(R.id.user_center_securitymgr, SecurityMgrActivity.class);
        tap(R.id.user_center_share, MyInviteActivity.class);
        tap(R.id.user_center_more, SettingsActivity.class);
        // The customer-service row starts no named screen but a VIEW intent whose data carries the
        // chat address and the user's mobile, so it is checked by hand rather than through tap.
        root.findViewById(R.id.user_center_kefu).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertTrue(chat.getDataString(), chat.getDataString().contains("chatClient") && chat.getDataString().contains(u.mobile));
    }

    /** Without a real name both rows ask for it; without a card the pay channel decides; 9001 logs out. */
    @Test
    public void realNameCardAndExpiredLogin() {
        BackendServer.User u = TestBackend.logIn(server, "13800000022", "abc123");
        open();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        // Without a real name, both the info row and the bank-card row open IdentityActivity, and
        // the first also shows a toast.
        tap(R.id.usercenter_info, IdentityActivity.class);
        assertEquals("请先实名后再进行下一步操作", ShadowToast.getTextOfLatestToast());
        tap(R.id.user_center_mybankcard, IdentityActivity.class);

        u.realName = "李四";
        app.sendBroadcast(new Intent("com.jinding.USERINFO_REFRESH_BCAST"));
        TestBackend.await(() -> "李四".equals(text(R.id.usercenter_name)));
        root.findViewById(R.id.user_center_mybankcard).performClick();
        // Once a real name exists, the bank-card row first asks the server which pay channel
        // applies and starts the next screen only when that answer arrives. The test therefore
        // waits for the intent and then checks it with tap(0, ...).
        TestBackend.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent bind = tap(0, BindingCardActivity.class);
        assertEquals("李四", bind.getStringExtra("BindingCardActivity_REALNAME"));
        // The pay way picks the bind screen: the server's initial value gives BindingCardActivity,
        // this value gives EBatBindActivity, and any other value gives only a toast asking for an
        // update.
        server.payWay = "ebatong";
        root.findViewById(R.id.user_center_mybankcard).performClick();
        TestBackend.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        tap(0, EBatBindActivity.class);
        server.payWay = "other";
        root.findViewById(R.id.user_center_mybankcard).performClick();
        TestBackend.await(() -> "由于系统升级，请您下载最新版进行操作".equals(ShadowToast.getTextOfLatestToast()));

        // Another device logged in: the reload answers 9001, the app logs out to the first tab.
        server.newToken(u);
        // The fresh token issued just before this leaves the app's saved token stale, so this
        // reload answers 9001. The app then clears its access token, shows the expired-login toast
        // and switches to tab 0.
        app.sendBroadcast(new Intent("com.jinding.USERINFO_REFRESH_BCAST"));
        TestBackend.await(() -> AppConfig.getAccessToken().isEmpty());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.login_outoftime)));
        assertEquals(0, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
    }

    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        center = (FragmentUserCenter) main.getSupportFragmentManager().findFragmentById(R.id.fragment_usercenter);
        // The photo view's root view is the window's root, so lookups from it find every row in
        // the window, as tap and text need.
        root = center.photoView.getRootView();
        // The first profile answer fills photoUrl, and the assertions that follow open() rely on
        // that answer having been applied.
        TestBackend.await(() -> !center.photoUrl.isEmpty());
    }

    /** Taps the row (0: none) and checks the screen it opens. */
    private Intent tap(int id, Class<?> screen) {
        // Id 0 skips the click. It is used for screens the app starts later, after a server answer
        // that the caller has already awaited.
        if (id != 0) {
            root.findViewById(id).performClick();
        }
        // getNextStartedActivity removes the intent it returns, so successive taps check
        // successive screens. With nothing started it returns null, and the next line fails.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private String text(int id) {
        // Reads the view's text below the window root through MoneyJobs.text.
        return MoneyJobs.text(root, id);
    }
}
