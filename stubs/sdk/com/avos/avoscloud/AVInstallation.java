// Stand-in for the LeanCloud (AVOS Cloud) Android SDK class com.avos.avoscloud.AVInstallation.
// The installation id is made locally from a random UUID and kept in SharedPreferences, so it
// stays the same across starts. With no server, a save only reports success to its callback.
package com.avos.avoscloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class AVInstallation {
    private static final String PREFS_NAME = "AVInstallation";
    private static final String KEY_ID = "installationId";
    private static AVInstallation current;

    private final Context context;
    private final String installationId;

    private AVInstallation(Context context) {
        this.context = context;
        SharedPreferences prefs = context == null ? null
                : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs == null ? null : prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            if (prefs != null) {
                prefs.edit().putString(KEY_ID, id).commit();
            }
        }
        installationId = id;
    }

    /** One instance per application context given to AVOSCloud.initialize. */
    public static synchronized AVInstallation getCurrentInstallation() {
        if (current == null || current.context != AVOSCloud.applicationContext) {
            current = new AVInstallation(AVOSCloud.applicationContext);
        }
        return current;
    }

    public String getInstallationId() {
        return installationId;
    }

    /** The callback runs later on the main thread, with no error. */
    public void saveInBackground(final SaveCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(null);
            }
        });
    }
}
