/*
 * Runs the main looper so the installation work done at start completes, then checks that the
 * installation id is non-empty and that AppConfig holds the same id. Logging in an existing stub
 * user and registering a new number each carry that id, which the stub records on the user.
 */
package com.telnolix.openaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static com.telnolix.openaccount.LoginTest.type;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.avos.avoscloud.AVInstallation;
import com.jalrovex.core.AppConfig;
import com.telnolix.openaccount.stub.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Push registration: the installation saved at start, its id stored and sent with login and register. */
@RunWith(AppTestRunner.class)
public class PushTest {

    /**
     * A new stub for each test instance; stop shuts it down after each test.
     */
    private final BackendServer server = TestBackend.start();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void installationIdGoesWithLoginAndRegister() {
        // Runs the work posted at start so that the current installation has an id.
        shadowOf(Looper.getMainLooper()).idle();
        String id = AVInstallation.getCurrentInstallation().getInstallationId();
        assertFalse(id.isEmpty());
        // Initialising AppConfig with the application before the static getter is read.
        AppConfig.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(id, AppConfig.getInstallationId());

        BackendServer.User old = server.addUser("13800000061", "abc123");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.reg_phone, old.mobile);
        type(login, R.id.reg_pwd, "abc123");
        login.findViewById(R.id.reg_go).performClick();
        // The stub sets installationId on the user when the login request carries one.
        TestBackend.await(() -> old.installationId != null);
        assertEquals(id, old.installationId);
        // Empties the queue of activities that login started, so none of them is mistaken for a
        // later one.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // the gesture lock screen that login opens
        }

        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.reg_phone, "13800000062");
        type(register, R.id.reg_pwd, "abc123");
        register.findViewById(R.id.reg_go).performClick();
        TestBackend.await(register::isFinishing);
        Intent next = shadowOf(register).getNextStartedActivity();
        // The confirm step is built from the intent that register started, so the phone and mode
        // come with it.
        Activity confirm = Robolectric.buildActivity(RegisterConfirmActivity.class, next).setup().get();
        // Uses the code the stub sent to this number.
        type(confirm, R.id.reg_yzm, server.lastSmsCode("13800000062"));
        confirm.findViewById(R.id.reg_go).performClick();
        // The user exists on the stub only once registration has completed.
        TestBackend.await(() -> server.userByPhone("13800000062") != null);
        assertEquals(id, server.userByPhone("13800000062").installationId);
    }
}
