/*
 * Checks the security screen for a logged-in user. A touch on the lock switch hides the lock
 * options and turns the gesture lock off or on for that phone, and the setting survives into a new
 * screen. Changing the gesture first asks for the login password in an alert dialog, which the
 * backend checks. Only the right password leads to the lock screen, where drawing the same pattern
 * twice stores it, encoded, for the phone.
 */
package com.telnolix.openaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.crypto.lib.codec.PasswordCodec;
import com.jalrovex.core.AppUtils;
import com.telnolix.openaccount.stub.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Security management: the gesture-lock switch and changing the gesture. */
@RunWith(AppTestRunner.class)
public class SecurityMgrTest {

    private static final String PHONE = "13800000008";
    private final Application app = RuntimeEnvironment.getApplication();
    private final BackendServer server = TestBackend.start();

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Sends a down and up pair at (5,5) with one timestamp, so the switch gets real touch events,
     * which performClick would not produce.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private void confirmPassword(String pwd) {
        // The password prompt is the latest alert dialog, and its custom view is the text field
        // itself.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText(pwd);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void lockSwitchAndChangeGesture() {
        TestBackend.logIn(server, PHONE, "abc123");
        SecurityMgrActivity security = Robolectric.buildActivity(SecurityMgrActivity.class).setup().get();
        View options = security.findViewById(R.id.security_lock_options);
        assertEquals(View.VISIBLE, options.getVisibility());
        tap(security.findViewById(R.id.security_lock_switch));
        assertEquals(View.GONE, options.getVisibility());
        assertFalse(AppUtils.isLockEnabled(app, PHONE));
        // A freshly built screen also hides the options, so the switch state is stored and not
        // just shown.
        assertEquals(View.GONE, Robolectric.buildActivity(SecurityMgrActivity.class).setup().get()
                .findViewById(R.id.security_lock_options).getVisibility());
        tap(security.findViewById(R.id.security_lock_switch));
        assertEquals(View.VISIBLE, options.getVisibility());
        assertTrue(AppUtils.isLockEnabled(app, PHONE));

        // Changing the gesture asks for the login password first, then the lock screen sets one.
        security.findViewById(R.id.security_modify_lock).performClick();
        // A wrong password is refused by the server, and no further screen starts.
        confirmPassword("abc999");
        TestBackend.await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(security).getNextStartedActivity());
        security.findViewById(R.id.security_modify_lock).performClick();
        confirmPassword("abc123");
        TestBackend.await(security::isFinishing);
        Intent set = shadowOf(security).getNextStartedActivity();
        assertEquals(LockPwdActivity.class.getName(), set.getComponent().getClassName());
        assertEquals(1, set.getIntExtra("LOCK_TYPE", -1));
        LockPwdActivity lock = Robolectric.buildActivity(LockPwdActivity.class, set).setup().get();
        // The pattern is drawn twice, once as the pattern and once as its confirmation, before it
        // is saved.
        JobSupport.draw(lock.findViewById(R.id.lock_pwd_view), "258");
        JobSupport.draw(lock.findViewById(R.id.lock_pwd_view), "258");
        assertTrue(lock.isFinishing());
        // After setting the pattern, the lock screen just closes without opening another screen.
        assertNull(shadowOf(lock).getNextStartedActivity());
        assertEquals("258", PasswordCodec.decode(AppUtils.getLockPwd(app, PHONE)));
    }
}
