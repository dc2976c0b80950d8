/*
 * Drives MainActivity's home fragment against a BackendServer made for each test, using
 * Robolectric shadows of the alarm, notification and connectivity services. The long test seeds
 * holdings and two sales starting in two and three hours, and opens the screen with open(). It
 * then checks the totals, the banner dots and taps, rows reached through row(), reminders on
 * AlarmManager, the notification MIntentService posts, and the polling intervals. Time moves
 * forward with idle(), and backend changes are made on the server's fields between polls. The
 * second test shows a stored total with the server stopped.
 */
package com.telnolix.openaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.telnolix.openaccount.TestBackend.idle;
import static org.robolectric.Shadows.shadowOf;
import static com.telnolix.openaccount.MoneyJobs.text;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.imbryk.viewPager.LoopViewPager;
import com.jalrovex.data.ProductsData;
import com.telnolix.openaccount.stub.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/**
 * The home tab as a user sees it: the startup info from the backend fills banners, totals and
 * products; banners rotate and open their page; a product opens its detail; each limited sale not
 * yet open takes its own start reminder whose notification leads back to the first tab; timers
 * refresh it.
 */
@RunWith(AppTestRunner.class)
public class HomeTabTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BackendServer server = TestBackend.start();
    private MainActivity main;
    private ListView list;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void bannersTotalsProductsReminderAndRefresh() {
        BackendServer.User u = server.addUser("13800000007", "abc123");
        // Server amounts are in hundredths, so holding(1200000, 3456) shows as 12000.00 invested
        // and 34.56 earned.
        u.holdings.add(holding(1200000, 3456));
        // Start times are epoch milliseconds two and three hours ahead; these two products appear
        // as rows 4 and 3.
        server.products.get("P1004").saleStart = new Date().getTime() + 2 * 3600 * 1000L;
        server.products.get("P1003").saleStart = new Date().getTime() + 3 * 3600 * 1000L;
        ActivityController<MainActivity> ctl = open();
        String base = server.getBaseUrl();

        View home = main.findViewById(R.id.fragment_main);
        assertEquals("累计投资（元）\n12000.00", text(home, R.id.total_invested));
        assertEquals("累计收益（元）\n34.56", text(home, R.id.total_earning));
        // Both banners of the backend, one dot each; a tap opens the banner's page.
        ViewGroup dots = (ViewGroup) home.findViewById(R.id.banner_dots);
        ViewGroup pager = (ViewGroup) home.findViewById(R.id.banner);
        assertEquals(View.VISIBLE, dots.getVisibility());
        // Two banners give two dots, and the first is selected.
        assertEquals(2, dots.getChildCount());
        assertDot(dots, 0);
        // The banner shown opens WebActivity with its path joined to the server's base URL, and
        // with its title.
        shownPage(pager).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(base + "/static/act/newbie.html", web.getStringExtra("WEBPAGE_URL"));
        assertEquals("新手活动", web.getStringExtra("WEBPAGE_TITLE"));
        // After 4 s the pager has moved to the second banner, and its dot is selected.
        idle(4000);
        assertEquals(1, ((LoopViewPager) pager).getCurrentItem());
        assertDot(dots, 1);

        // Two recommended products and two limited sales; a product opens its detail.
        View first = row(1);
        // Row 0 is the banner header, so row 1 is the first product.
        assertEquals("中国工商银行", text(first, R.id.name));
        assertEquals("8.5%", text(first, R.id.rate));
        first.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("P1001", ((ProductsData) detail.getSerializableExtra("FLAG_PRODUCT_DATA")).getPdid());

        // Two limited sales open in 2 and 3 hours: each tap sets that product's own reminder, a
        // second tap cancels only it.
        View limited = row(4);
        // The countdown shows hours, minutes and seconds to the start; two hours less the setup
        // time reads 01 h 5x min.
        assertTrue(text(limited, R.id.desc1_name).matches("01时5\\d分\\d\\d秒开抢"));
        assertEquals("预约购买", text(limited, R.id.desc2_name));
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        limited.performClick();
        assertEquals("已预约成功，到点前将提醒您", dialogText());
        row(3).performClick();
        assertEquals("已预约成功，到点前将提醒您", dialogText());
        // Both reminders are scheduled, and the earliest is row 4's, two hours out.
        assertEquals(2, shadowOf(am).getScheduledAlarms().size());
        assertLead(shadowOf(am).peekNextScheduledAlarm(), 2);
        // Tapping row 4 again cancels only its reminder, leaving row 3's, three hours out.
        row(4).performClick();
        assertEquals("已取消预约", dialogText());
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        assertLead(shadowOf(am).peekNextScheduledAlarm(), 3);
        row(3).performClick();
        assertEquals("已取消预约", dialogText());
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
        limited = row(4);
        limited.performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();

        // At its time the reminder notifies; the notification opens the first tab.
        shadowOf(am).fireAlarm(alarm);
        // Robolectric records a started service without running it, so the test builds
        // MIntentService from that intent and handles it directly.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(MIntentService.class, service).create().handleIntent();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("兴业银行9.6%收益率产品即将开抢，点击进入准备吧!", shadowOf(n).getContentText().toString());
        // Handling the reminder removes the product's alarm_order_ preference entry.
        assertFalse(app.getSharedPreferences("AppStartInfo", 0).contains("alarm_order_P1004"));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // Tab 1 is shown first, so switching back to tab 0 proves the notification's intent chose
        // it.
        tabs.setCurrentTab(1);
        ctl.newIntent(open);
        assertEquals(0, tabs.getCurrentTab());

        // The tab polls the backend every 10 minutes: a new banner and new totals show up.
        server.banners.add(new String[]{"/static/act/more.html", "更多", "/static/banner3.png"});
        // A new banner is added and bannerVersion is raised. After ten idle minutes the poll shows
        // three dots, and the total of 1200000 + 800000 hundredths reads 20000.00.
        server.bannerVersion++;
        u.holdings.add(holding(800000, 0));
        idle(10 * 60 * 1000);
        TestBackend.await(() -> dots.getChildCount() == 3);
        assertEquals("累计投资（元）\n20000.00", text(home, R.id.total_invested));

        // Under 2 minutes before the start no reminder is taken, and the tab polls every 30 s.
        server.products.get("P1004").saleStart = new Date().getTime() + 115 * 1000L;
        // A start 115 s away is under the 2-minute limit; after the next 10-minute poll the
        // countdown reads 00 h 01 min.
        idle(10 * 60 * 1000);
        TestBackend.await(() -> text(row(4), R.id.desc1_name).startsWith("00时01分"));
        limited = row(4);
        // The reserve label is hidden, and a tap only toasts, with no alarm set.
        assertEquals(View.GONE, limited.findViewById(R.id.desc2).getVisibility());
        limited.performClick();
        assertEquals("开抢后才可以购买哦", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
        // A 30 s idle is enough now: 2000000 + 100000 hundredths shows as 21000.00.
        u.holdings.add(holding(100000, 0));
        idle(30 * 1000);
        TestBackend.await(() -> text(home, R.id.total_invested).endsWith("21000.00"));
        // With no server-time offset stored the clocks count as equal: still a 30 s poll.
        app.getSharedPreferences("AppStartInfo", 0).edit().remove("SP_SERVER_TIME_DELTA").commit();
        // Pausing and resuming restarts the poll with no stored delta, and another 100000 gives
        // 22000.00 after 30 s.
        ctl.pause().resume();
        u.holdings.add(holding(100000, 0));
        idle(30 * 1000);
        TestBackend.await(() -> text(home, R.id.total_invested).endsWith("22000.00"));
    }

    @Test
    public void oneStoredTotalShowsOffline() {
        // With the backend stopped, the stored invest total shows, while the earning line, with
        // nothing stored, shows only its label.
        app.getSharedPreferences("AppStartInfo", 0).edit().putString("SP_STATIC_INVEST", "12000.00").commit();
        server.stop();
        View home = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.fragment_main);
        assertEquals("累计投资（元）\n12000.00", text(home, R.id.total_invested));
        assertEquals("累计收益（元）\n", text(home, R.id.total_earning));
    }

    private ActivityController<MainActivity> open() {
        ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class).setup();
        main = ctl.get();
        list = (ListView) main.findViewById(R.id.fragment_main).findViewById(R.id.list);
        // Five rows: the banner header, two recommended products and two limited sales.
        TestBackend.await(() -> list.getAdapter().getCount() == 5);
        return ctl;
    }

    /**
     * settled is set only when interest is above 0.
     */
    private static BackendServer.Holding holding(long amount, long interest) {
        BackendServer.Holding h = new BackendServer.Holding();
        h.amount = amount;
        h.interest = interest;
        h.settled = interest > 0;
        return h;
    }

    /** The list row at a position (0 is the banner header), scrolled into view. */
    private View row(int position) {
        // setSelection scrolls the row in, and the child index is the position less the first
        // visible position.
        list.setSelection(position);
        idle(20);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The alarm fires 90 s before a start the given hours away. */
    private static void assertLead(ShadowAlarmManager.ScheduledAlarm alarm, int hours) {
        // triggerAtTime is on the elapsedRealtime clock. For 2 hours the lead must lie in (7200000
        // - 200000, 7200000 - 90000]: at least 90 s early, with up to 110 s more for time passed
        // since the start was set.
        long lead = alarm.triggerAtTime - SystemClock.elapsedRealtime();
        assertTrue(String.valueOf(lead), lead > hours * 3600 * 1000L - 200 * 1000L && lead <= hours * 3600 * 1000L - 90 * 1000L);
    }

    private static View shownPage(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page shown is the child whose left edge equals the pager's scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no banner shown");
    }

    private static void assertDot(ViewGroup dots, int selected) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            // Each dot's drawable is identified by the resource it was created from.
            int res = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
            assertEquals(i == selected ? R.drawable.banner_dot_sel : R.drawable.banner_dot_nor, res);
        }
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Reads the latest dialog's content, then taps its positive button and checks that this
        // closed it.
        String text = ((TextView) d.findViewById(R.id.pop_content)).getText().toString();
        d.findViewById(R.id.pop_positive).performClick();
        assertFalse(d.isShowing());
        return text;
    }
}
