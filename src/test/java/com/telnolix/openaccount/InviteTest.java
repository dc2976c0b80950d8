/*
 * Drives MyInviteActivity against a stub backend with a logged-in user. open() builds the screen
 * and treats the appearance of INVITE_LAST_UPDTATE_TIME in the screen's prefs as the sign that
 * loading has finished. The list adapter puts three header rows before the invitees: the pull
 * header, the code boxes with share, and the reward total. The invitee adapter itself pages ten at
 * a time, and the footer loads the next page. The tests cover two pages of invitees and sharing,
 * then the missing-code hint, an expired token, and a missing network.
 */
package com.telnolix.openaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.telnolix.openaccount.MoneyJobs.text;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrovex.core.AppConfig;
import com.telnolix.openaccount.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My invites: the code as boxed letters (or the hint), the reward total, invitees page by page, share. */
@RunWith(AppTestRunner.class)
public class InviteTest {

    private final BackendServer server = TestBackend.start();
    private BackendServer.User user;
    private MyInviteActivity screen;

    @Before
    public void setUp() throws Exception {
        user = TestBackend.logIn(server, "13800000041", "abc123");
        user.realName = "周六";
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void codeTotalPagesAndShare() {
        // Twelve invitees make one full page of ten plus a second page of two.
        for (int i = 0; i < 12; i++) {
            BackendServer.Invite in = new BackendServer.Invite();
            // %04d pads i to four digits, so the numbers differ only in their last four, which
            // survive the mask shown in the list.
            in.mobile = String.format("1390000%04d", i);
            in.time = System.currentTimeMillis();
            // Only the last invitee gets a reward; 2000 shows as "20元", both as the total and at
            // the start of that row's time text.
            if (i == 11) {
                in.money = 2000;
                in.couponId = "C99";
            }
            user.invites.add(in);
        }
        open();
        LinearLayout boxes = (LinearLayout) header(1).findViewById(R.id.yaoqingma);
        // The code is split into one box per character.
        assertEquals(user.inviteCode.length(), boxes.getChildCount());
        assertEquals(user.inviteCode.substring(0, 1), ((TextView) boxes.getChildAt(0)).getText().toString());
        assertEquals("20元", ((TextView) header(2).findViewById(R.id.invite_time)).getText().toString());
        // The first page holds ten of the twelve invitees, and the footer stays visible because
        // more remain.
        assertEquals(10, screen.adapter.getCount());
        View first = screen.adapter.getView(0, null, screen.listView);
        // The first row shows the invitee added last, with only the first three and last four
        // digits kept.
        assertEquals("139****0011", text(first, R.id.invite_mobile));
        assertEquals("已发放", text(first, R.id.invite_result));
        assertTrue(text(first, R.id.invite_time).startsWith("20\n"));
        assertEquals(View.VISIBLE, screen.footer.findViewById(R.id.xlistview_footer_content).getVisibility());

        screen.footer.performClick();
        // The second page adds the remaining two; with nothing left to load, the footer content is
        // hidden.
        TestBackend.await(() -> screen.adapter.getCount() == 12);
        assertEquals(View.GONE, screen.footer.findViewById(R.id.xlistview_footer_content).getVisibility());

        header(1).findViewById(R.id.share).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the actual send intent, and its text carries the invite code.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(user.inviteCode));
    }

    /** No code yet: the hint, and share says so; offline: no request; an expired login: its message. */
    @Test
    public void hintOfflineAndExpired() {
        // An empty code makes the first box show the hint instead of letters.
        user.inviteCode = "";
        open();
        LinearLayout boxes = (LinearLayout) header(1).findViewById(R.id.yaoqingma);
        assertEquals("绑定身份证和银行卡后才能获得邀请码哦~", ((TextView) boxes.getChildAt(0)).getText().toString());
        assertEquals(0, screen.adapter.getCount());
        header(1).findViewById(R.id.share).performClick();
        assertEquals("未获取到您的邀请码，请稍后重试!", ShadowToast.getTextOfLatestToast());

        // Issuing a new token makes the one the app holds stale, so the refresh gets the
        // expired-login message.
        server.newToken(user);
        screen.onRefresh();
        TestBackend.await(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));

        Context app = RuntimeEnvironment.getApplication();
        // With no active network the new screen shows the not-connected string, and open() is not
        // used because it would wait for a load that never happens.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MyInviteActivity.class).setup();
        assertEquals(app.getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
    }

    private void open() {
        screen = Robolectric.buildActivity(MyInviteActivity.class).setup().get();
        TestBackend.await(() -> screen.prefs.contains("INVITE_LAST_UPDTATE_TIME"));
    }

    /** The list's header rows: 0 pull header, 1 code and share, 2 total. */
    private View header(int position) {
        // This goes through the list's own adapter, which includes the header rows; screen.adapter
        // counts invitees only.
        return screen.listView.getAdapter().getView(position, null, screen.listView);
    }
}
