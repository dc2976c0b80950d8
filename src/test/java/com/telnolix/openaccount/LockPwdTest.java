/*
 * Exercises LockPwdActivity in the LOCK_TYPE modes these tests use: 2 to set a pattern by drawing
 * it twice, 0 to unlock, and 1, which hides the forgot link. Patterns are drawn on the grid with
 * JobSupport.draw as digit strings. They are stored per phone through AppUtils, encoded with
 * PasswordCodec, next to a counter of remaining tries. A last wrong try or "forgot" clears the
 * stored pattern and the login, then opens the login screen with type 2. A separate test shifts
 * BaseActivity's recorded stop time to show that returning after more than 60 seconds opens the
 * unlock screen.
 */
package com.telnolix.openaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Gesture lock: set a pattern, unlock with it, run out of tries, forget it, lock after 60 s away. */
@RunWith(AppTestRunner.class)
public class LockPwdTest {

    /**
     * The lock pattern and the try counter are both stored under this phone.
     */
    private static final String PHONE = "13800000002";
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Logging in here puts the phone and token in AppConfig, which the last-try test then
        // expects to be cleared.
        server = TestBackend.start();
        TestBackend.logIn(server, PHONE, "abc123");
    }

    @After
    public void stop() {
        server.stop();
    }

    private LockPwdActivity open(int type) {
        return Robolectric.buildActivity(LockPwdActivity.class,
                new Intent(app, LockPwdActivity.class).putExtra("LOCK_TYPE", type)).setup().get();
    }

    private static String tip(LockPwdActivity lock) {
        return ((TextView) lock.findViewById(R.id.rest_lock_tip)).getText().toString();
    }

    @Test
    public void setPatternTwiceThenUnlock() {
        LockPwdActivity lock = open(2);
        View grid = lock.findViewById(R.id.lock_pwd_view);
        // The first drawing moves to the confirm prompt; a different second drawing shows a
        // mismatch toast and returns to the first prompt.
        JobSupport.draw(grid, "0124");
        assertEquals("请再次绘制手势密码", tip(lock));
        JobSupport.draw(grid, "036");
        assertEquals("两次绘制不一致，请重新绘制", ShadowToast.getTextOfLatestToast());
        assertEquals("请绘制手势密码", tip(lock));
        // This runs one second of scheduled work before the grid is drawn again.
        TestBackend.idle(1000);
        JobSupport.draw(grid, "0124");
        JobSupport.draw(grid, "0124");
        assertEquals("手势密码设置成功", ShadowToast.getTextOfLatestToast());
        // The stored value decodes back to exactly the digits drawn.
        assertEquals("0124", PasswordCodec.decode(AppUtils.getLockPwd(app, PHONE)));
        assertTrue(lock.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());

        // Unlock: a wrong drawing shows the tries left, the right one opens the main screen.
        lock = open(0);
        grid = lock.findViewById(R.id.lock_pwd_view);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.forget_lock_pwd).getVisibility());
        JobSupport.draw(grid, "048");
        assertEquals("手势密码错误", ShadowToast.getTextOfLatestToast());
        // Tries start at 5, so one wrong drawing leaves 4.
        assertEquals("密码错误, 您还可以输入4次", tip(lock));
        TestBackend.idle(1000);
        JobSupport.draw(grid, "0124");
        assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        // A correct unlock resets the counter to 5.
        assertEquals(5, AppUtils.getRemainingTries(app, PHONE));
    }

    @Test
    public void lastWrongTryAndForgetLeadToLogin() {
        AppUtils.saveLockPwd(app, PHONE, PasswordCodec.encode("0124"));
        // With one try left, the next wrong drawing is the last.
        AppUtils.saveLockPwdRetries(app, PHONE, 1);
        LockPwdActivity lock = open(0);
        JobSupport.draw(lock.findViewById(R.id.lock_pwd_view), "345");
        Intent login = shadowOf(lock).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Type 2 tells the login screen to hand the user on to setting a new pattern once logged
        // in.
        assertEquals(2, login.getIntExtra("LOCK_TYPE", -1));
        assertTrue(lock.isFinishing());
        // A failed last try clears the stored pattern, the access token and the phone.
        assertEquals("", AppUtils.getLockPwd(app, PHONE));
        assertEquals("", AppConfig.getAccessToken());
        assertTrue(AppConfig.getPhone() == null || AppConfig.getPhone().isEmpty());

        // "Forgot" opens login as well; setting a new pattern (type 1) hides the link.
        AppConfig.savePhone(PHONE);
        lock = open(0);
        lock.findViewById(R.id.forget_lock_pwd).performClick();
        assertEquals(2, shadowOf(lock).getNextStartedActivity().getIntExtra("LOCK_TYPE", -1));
        // Type 1 hides the link with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, open(1).findViewById(R.id.forget_lock_pwd).getVisibility());
    }

    @Test
    public void backFromBackgroundAfterSixtySecondsAsksForThePattern() throws Exception {
        AppUtils.saveLockPwd(app, PHONE, PasswordCodec.encode("0124"));
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow reports no running processes for the stop-and-restart cycles below.
        shadowOf(am).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        c.pause().stop();
        c.restart().resume();
        // A return right after stopping starts nothing.
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        c.pause().stop();
        // The app reads the wall clock: move its stop time 61 s back.
        java.lang.reflect.Field stopTime = BaseActivity.class.getDeclaredField("lastStopTime");
        stopTime.setAccessible(true);
        // Shifting the stop time 61,000 ms earlier makes the gap 61 s, past the 60 s limit.
        stopTime.setLong(c.get(), stopTime.getLong(c.get()) - 61_000);
        c.restart().resume();
        Intent lock = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(LockPwdActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(0, lock.getIntExtra("LOCK_TYPE", -1));
        // The unlock screen opens on top, and the settings screen stays alive underneath.
        assertFalse(c.get().isFinishing());
    }
}
