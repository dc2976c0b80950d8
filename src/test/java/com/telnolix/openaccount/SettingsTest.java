/*
 * Walks from the user-center tab to the settings screen and through its about, update and logout
 * rows. The update row reads the startup info the app has stored. So the test changes the server's
 * upgrade answer and reloads that info with loadStartupInfo before tapping again. Logging out
 * clears the access token, returns the main screen to its first tab and hides the logout row on a
 * new settings screen.
 */
package com.telnolix.openaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalrovex.core.AppConfig;
import com.jalrovex.net.StartupInfoRequest;
import com.telnolix.openaccount.stub.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings ("更多" of the user center): about, check for an update, log out. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BackendServer server = TestBackend.start();

    @After
    public void stop() {
        server.stop();
    }

    /** The startup info the app loads when it starts (IntroActivity). */
    static void loadStartupInfo(Application app) {
        // The stored update time from before the request lets the wait tell a fresh load from an
        // old one; it is 0 if nothing was stored yet.
        long before = app.getSharedPreferences("AppStartInfo", 0).getLong("SP_UPDATE_TIME", 0);
        new StartupInfoRequest(app, new Handler()).start();
        // Waits until the request is idle and has written a newer time, so the stored info comes
        // from this load.
        TestBackend.await(() -> !StartupInfoRequest.isLoading()
                && app.getSharedPreferences("AppStartInfo", 0).getLong("SP_UPDATE_TIME", 0) > before);
    }

    @Test
    public void aboutUpdateAndLogOut() {
        TestBackend.logIn(server, "13800000007", "abc123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // Tab index 3 is the user center, which holds the entry to settings.
        tabs.setCurrentTab(3);
        main.findViewById(R.id.user_center_more).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), more.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, more).setup().get();

        settings.findViewById(R.id.settings_about).performClick();
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("当前版本号:1.0", ((TextView) aboutScreen.findViewById(R.id.version)).getText().toString());

        settings.findViewById(R.id.settings_update).performClick();
        // With no upgrade on the server, the app reports that it is already up to date.
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        // The notes are separated by ';', and the dialog below shows them on separate lines.
        server.upgrade = new String[]{"0", "http://127.0.0.1:1/app-2.apk", "修复问题;提升速度", "2"};
        loadStartupInfo(app);
        settings.findViewById(R.id.settings_update).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("版本更新", ((TextView) dialog.findViewById(R.id.pop_title)).getText().toString());
        assertEquals("修复问题\n提升速度", ((TextView) dialog.findViewById(R.id.pop_content)).getText().toString());
        // Accepting the update opens the download address with a plain VIEW intent.
        dialog.findViewById(R.id.pop_positive).performClick();
        Intent download = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1:1/app-2.apk", download.getDataString());

        settings.findViewById(R.id.settings_logout).performClick();
        assertTrue(settings.isFinishing());
        assertTrue(AppConfig.getAccessToken().isEmpty());
        TestBackend.idle(0);
        // After logout, the main screen is back on tab 0.
        assertEquals(0, tabs.getCurrentTab());
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.settings_logout).getVisibility());
    }
}
