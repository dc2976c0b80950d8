// Stand-in for the LeanCloud (AVOS Cloud) Android SDK class com.avos.avoscloud.AVAnalytics.
// There is no analytics server, so every call does nothing.
package com.avos.avoscloud;

import android.content.Context;
import android.content.Intent;

public class AVAnalytics {

    public static void enableCrashReport(Context context, boolean enable) {
    }

    public static void trackAppOpened(Intent intent) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
