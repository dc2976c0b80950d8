package com.telnolix.openaccount;

import com.telnolix.openaccount.stub.BackendServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * Starts the backend stand-in for a test and points the app at it (Userinfo / PREFS_DOMAIN).
 */
public final class TestBackend {

    private TestBackend() {
    }

    public static BackendServer start() {
        try {
            BackendServer server = new BackendServer(0);
            RuntimeEnvironment.getApplication().getSharedPreferences("Userinfo", 0).edit()
                    .putString("PREFS_DOMAIN", server.getBaseUrl()).commit();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
