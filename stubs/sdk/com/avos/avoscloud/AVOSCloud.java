// Stand-in for the LeanCloud (AVOS Cloud) Android SDK class com.avos.avoscloud.AVOSCloud.
// Offline: initialize only keeps the application context for AVInstallation.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
    static Context applicationContext;

    public static void initialize(Context context, String applicationId, String clientKey) {
        applicationContext = context.getApplicationContext();
    }
}
