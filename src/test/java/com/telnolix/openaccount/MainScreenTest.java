/*
 * Drives the main screen under Robolectric against a local backend stub that each test starts in
 * setUp and stops in stop. A guest asking for the user-center tab stays on the current tab while
 * the login screen is started; once logged in the tab opens, and two back presses finish the
 * activity. The upgrade offer comes from startup info loaded before the activity is built, and it
 * is shown at most once per day, tracked by CHECK_UPDATE_TIME in the AppStartInfo preferences. A
 * reminder notification posted by MIntentService carries an intent that returns the existing main
 * screen to tab 0.
 */
package com.telnolix.openaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.telnolix.openaccount.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The four-tab main screen: login for the private tabs, the daily upgrade offer, back twice, the notification. */
@RunWith(AppTestRunner.class)
public class MainScreenTest {

    /**
     * All three tests share the application; it supplies the preferences cleared in the upgrade
     * test and the notification manager read in the reminder test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced for each test by setUp and stopped by stop, so no stub state carries over between
     * tests.
     */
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
     * Looks the TabHost up again on every call instead of caching it, so the same helper works for
     * any MainActivity the test builds.
     */
    private static TabHost tabs(MainActivity main) {
        return (TabHost) main.findViewById(android.R.id.tabhost);
    }

    @Test
    public void privateTabsAskAGuestToLogInAndBackTwiceLeaves() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 1 is open to a guest; tab 3 is not, so the assertion below expects the current tab
        // to stay at 1 rather than move to 3.
        tabs(main).setCurrentTab(1);
        tabs(main).setCurrentTab(3);
        assertEquals(1, tabs(main).getCurrentTab());
        // The refused tab 3 is answered by starting LoginActivity, read from the shadow's queue of
        // started activities.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Logged in, the user-center tab opens; back once warns, twice leaves.
        TestBackend.logIn(server, "13800000010", "abc123");
        // Same request as before, now accepted because logIn has given the app a session.
        tabs(main).setCurrentTab(3);
        assertEquals(3, tabs(main).getCurrentTab());
        // One back press is sent as a DOWN and UP pair; the first pair only shows the warning
        // toast and leaves the activity running.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second pair comes straight after the first with no clock advance, which is what
        // makes it count as the second press and finish.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void upgradeOfferedOnceADayAndTheForcedOneCannotBeDismissed() {
        // A first element of "0" marks an optional offer here and "1" a forced one below; the
        // second is the download URL and the third the release notes, split on ';'.
        server.upgrade = new String[]{"0", "http://127.0.0.1:1/app-2.apk", "修复问题;提升速度", "2"};
        // Loaded before MainActivity is built, so the offer is already known when the screen sets
        // up.
        SettingsTest.loadStartupInfo(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // The semicolon in the notes comes out as a line break, so "修复问题;提升速度" is shown on two
        // lines.
        assertEquals("修复问题\n提升速度", ((TextView) offer.findViewById(R.id.pop_content)).getText().toString());
        offer.findViewById(R.id.pop_negative).performClick();
        assertFalse(offer.isShowing());
        // The dialog count taken before a second MainActivity is built; equal counts afterwards
        // prove that a same-day start shows no new offer.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // Next day, a forced upgrade: no close, no cancel, back keeps it; confirm downloads and leaves.
        app.getSharedPreferences("AppStartInfo", 0).edit().remove("CHECK_UPDATE_TIME").commit();
        // Removing CHECK_UPDATE_TIME just above makes the once-a-day check treat this as a new
        // day.
        server.upgrade = new String[]{"1", "http://127.0.0.1:1/app-3.apk", "必须更新", "3"};
        SettingsTest.loadStartupInfo(app);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog forced = ShadowDialog.getLatestDialog();
        // A forced offer hides both the close and the negative buttons, so the only way out is
        // confirming.
        assertEquals(View.GONE, forced.findViewById(R.id.pop_close).getVisibility());
        assertEquals(View.GONE, forced.findViewById(R.id.pop_negative).getVisibility());
        // Back is ignored by the forced dialog; the assertion checks that it is still showing.
        forced.onBackPressed();
        assertTrue(forced.isShowing());
        // Confirming starts an ACTION_VIEW intent for the offer's URL and finishes the main
        // screen.
        forced.findViewById(R.id.pop_positive).performClick();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1:1/app-3.apk", download.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void reminderNotificationOpensItsTab() {
        // The controller is kept so that newIntent can later reach this same activity instance.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Moving to tab 1 first means the later return to tab 0 is a real change that the test can
        // observe.
        tabs(c.get()).setCurrentTab(1);
        // handleIntent runs the service's work on the test thread, so the notification exists by
        // the next line.
        Robolectric.buildIntentService(MIntentService.class,
                MIntentService.createIntent(app, "稳盈90天即将开售", "alarm_order_P1001")).handleIntent();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The PendingIntent's saved intent is what a tap would deliver, so the test can check its
        // target class and then replay it.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Delivered to the running activity, not to a new one, and that activity responds by
        // selecting tab 0.
        c.newIntent(tap);
        assertEquals(0, tabs(c.get()).getCurrentTab());
    }
}
