package com.telnolix.openaccount;

import com.telnolix.openaccount.stub.BackendServer;

import com.jalrovex.core.AppConfig;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Starts the backend stand-in for a test and points the app at it (Userinfo / PREFS_DOMAIN).
 */
public final class TestBackend {

    private TestBackend() {
    }

    public static BackendServer start() {
        try {
            // AppConfig keeps the prefs of the JVM's first Application in statics: bind it to this test's.
            java.lang.reflect.Field instance = AppConfig.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            AppConfig.getInstance(RuntimeEnvironment.getApplication());
            BackendServer server = new BackendServer(0);
            RuntimeEnvironment.getApplication().getSharedPreferences("Userinfo", 0).edit()
                    .putString("PREFS_DOMAIN", server.getBaseUrl()).commit();
            return server;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Seeds a user on the server and stores a login for it in the app, as a login would. */
    public static BackendServer.User logIn(BackendServer server, String phone, String pwd) {
        BackendServer.User user = server.addUser(phone, pwd);
        AppConfig.getInstance(RuntimeEnvironment.getApplication());
        AppConfig.saveToken(server.newToken(user), user.appId);
        AppConfig.savePhone(phone);
        return user;
    }

    /**
     * Runs the main looper until the condition holds: requests answer on their own threads and
     * post to the main thread. Fails after 10 s.
     */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("condition not met in 10 s");
    }

    /** Runs the main looper's clock forward. */
    public static void idle(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }
}
