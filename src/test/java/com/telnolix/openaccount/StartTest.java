package com.telnolix.openaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.telnolix.openaccount.TestBackend.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.crypto.lib.codec.PasswordCodec;
import com.jalrovex.core.AppConfig;
import com.jalrovex.core.AppUtils;
import com.jalrovex.net.StartupInfoRequest;
import com.jalrovex.ui.ViewPager;
import com.telnolix.openaccount.stub.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;


/**
 * The start as a user sees it: the launcher opens the intro, the guide on the first run, the main
 * screen with its four tabs, and the gesture lock once a phone is stored.
 */
@RunWith(AppTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server = TestBackend.start();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void launcherGuideMainAndLock() throws Exception {
        // First run: the bundled start image fades in while the startup info loads.
        IntroActivity intro = launch();
        ImageView start = (ImageView) intro.findViewById(R.id.start_image);
        assertEquals(R.drawable.intropage, shadowOf(start.getDrawable()).getCreatedFromResId());
        assertEquals(0f, start.getAlpha(), 0.01f);
        idle(1000);
        assertEquals(1f, start.getAlpha(), 0.01f);
        awaitStartupInfo(0);

        // After 3 s the three-page guide replaces the start screen; begin shows on the last page.
        idle(2000);
        assertEquals(View.GONE, intro.findViewById(R.id.intro_main).getVisibility());
        ViewPager pager = (ViewPager) intro.findViewById(R.id.gallery);
        View begin = intro.findViewById(R.id.intro_begin);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, begin.getVisibility());
        pager.setCurrentItem(2);
        idle(0);
        assertEquals(View.VISIBLE, begin.getVisibility());
        begin.performClick();
        assertTrue(intro.isFinishing());
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        String[] tags = {"tagMain", "tagProducts", "tagProperty", "tagUserCenter"};
        String[] titles = {"首页", "理财产品", "资产", "个人中心"};
        int[] pages = {R.id.fragment_main, R.id.fragment_products, R.id.fragment_property, R.id.fragment_usercenter};
        for (int i = 0; i < 4; i++) {
            ShadowTabHost.ShadowTabSpec tab = Shadow.extract(shadowOf(tabs).getSpecByTag(tags[i]));
            assertEquals(titles[i], ((TextView) tab.getIndicatorAsView().findViewById(R.id.tab_label)).getText().toString());
            assertEquals(pages[i], tab.getContentViewId());
        }
        assertEquals(4, main.getSupportFragmentManager().getFragments().size());
        System.out.println("Main screen tabs: " + java.util.Arrays.toString(titles));
        assertEquals(0, tabs.getCurrentTab());
        // Products is open to everyone; the assets tab sends a guest to the login screen.
        tabs.setCurrentTab(1);
        assertEquals(1, tabs.getCurrentTab());
        tabs.setCurrentTab(2);
        assertEquals(1, tabs.getCurrentTab());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A later run skips the guide: the stored newer start image, then the main screen at 3 s.
        intro = launch();
        start = (ImageView) intro.findViewById(R.id.start_image);
        assertNotEquals(R.drawable.intropage, shadowOf(start.getDrawable()).getCreatedFromResId());
        idle(2900);
        assertNull(shadowOf(intro).getNextStartedActivity());
        idle(100);
        assertNull(intro.findViewById(R.id.gallery));
        assertEquals(MainActivity.class.getName(), startedBy(intro).getComponent().getClassName());

        // A stored phone with the lock on (the default): set a pattern first, then verify it.
        String phone = "13800000001";
        AppConfig.getInstance(app);
        AppConfig.savePhone(phone);
        Intent lock = startedBy(launchAndWait());
        assertEquals(LockPwdActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(2, lock.getIntExtra("LOCK_TYPE", -1));
        AppUtils.saveLockPwd(app, phone, PasswordCodec.encode("0148"));
        lock = startedBy(launchAndWait());
        assertEquals(LockPwdActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(0, lock.getIntExtra("LOCK_TYPE", -1));
        Activity lockScreen = Robolectric.buildActivity(LockPwdActivity.class, lock).setup().get();
        assertEquals(View.VISIBLE, lockScreen.findViewById(R.id.lock_pwd_view).getVisibility());
        // With the lock turned off the stored phone goes straight to the main screen.
        AppUtils.disableSecurity(app, phone);
        assertEquals(MainActivity.class.getName(), startedBy(launchAndWait()).getComponent().getClassName());
    }

    /** Starts the activity the launcher resolves for the app. */
    private IntroActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(IntroActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(IntroActivity.class, launcher).setup().get();
    }

    private IntroActivity launchAndWait() throws InterruptedException {
        long before = updateTime();
        IntroActivity intro = launch();
        awaitStartupInfo(before);
        idle(3000);
        return intro;
    }

    private static Intent startedBy(IntroActivity intro) {
        assertTrue(intro.isFinishing());
        return shadowOf(intro).getNextStartedActivity();
    }

    /** The startup request runs on its own thread against the backend stand-in. */
    private void awaitStartupInfo(long before) throws InterruptedException {
        // The sandbox's clock stands still, so the wait counts real sleeps.
        for (int i = 0; i < 500 && (updateTime() <= before || StartupInfoRequest.isLoading()); i++) {
            Thread.sleep(20);
        }
        assertTrue(updateTime() > before);
    }

    private long updateTime() {
        return app.getSharedPreferences("AppStartInfo", 0).getLong("SP_UPDATE_TIME", 0);
    }
}
