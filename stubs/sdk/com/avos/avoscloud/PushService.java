// Stand-in for the LeanCloud (AVOS Cloud) Android SDK class com.avos.avoscloud.PushService.
// There is no push server: the default callback is not used and packets are not sent.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

import com.avos.avospush.packets.SessionControlPacket;

public class PushService {

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
    }

    public static void send(SessionControlPacket packet) {
    }
}
