/*
 * Shows a suggestion notification off the main thread. createIntent packs a title, a text and an
 * order id into an intent for this service. onHandleIntent, which IntentService runs on its worker
 * thread one intent at a time, posts the notification and then deletes the order id's key from the
 * "AppStartInfo" preferences. Tapping the notification opens MainActivity on tab 0.
 */
package com.telnolix.openaccount;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

public class MIntentService extends IntentService {
    /**
     * Intents with any other action are ignored by onHandleIntent.
     */
    private static final String ACTION_SEND_NOTIFICATION = "ACTION_SEND_NOTIFICATION";
    private static final String PARAM_TITLE = "PARAM_TITLE";
    private static final String PARAM_CONTENT = "PARAM_CONTENT";

    public static Intent createIntent(Context context, String content, String orderId) {
        Intent intent = new Intent(context, MIntentService.class);
        intent.setAction(ACTION_SEND_NOTIFICATION);
        // The title always comes from the dialog_title string; only the content and the order id
        // vary per call.
        intent.putExtra(PARAM_TITLE, context.getResources().getString(R.string.dialog_title));
        intent.putExtra(PARAM_CONTENT, content);
        intent.putExtra("suggest_order_id", orderId);
        return intent;
    }

    public MIntentService() {
        super("MIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SEND_NOTIFICATION.equals(action)) {
                showNotification(intent);
            }
        }
    }

    private void showNotification(Intent intent) {
        Intent resultIntent = new Intent(this, MainActivity.class);
        // MainActivity.onNewIntent reads this extra and switches to tab 0.
        resultIntent.putExtra("FLAG_FRAGMENT_ID", 0);
        // The fixed request code with FLAG_UPDATE_CURRENT reuses one pending intent and replaces
        // its extras on each call.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, R.string.app_name, resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        String title = intent.getStringExtra(PARAM_TITLE);
        String msg = intent.getStringExtra(PARAM_CONTENT);
        NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id makes each new suggestion replace the previous notification instead of
        // adding another one.
        notificationManager.notify(R.layout.suggest_item, buildNotification(pendingIntent, title, msg));
        // the suggestion has been shown, so its pending entry is dropped
        String orderId = intent.getStringExtra("suggest_order_id");
        SharedPreferences prefs = this.getSharedPreferences("AppStartInfo", Context.MODE_PRIVATE);
        // commit writes synchronously, which is acceptable here because the service runs off the
        // main thread.
        prefs.edit().remove(orderId).commit();
    }

    /**
     * The big-text style shows the full content when expanded. DEFAULT_ALL uses the default sound,
     * vibration and lights. Auto-cancel removes the notification once it is tapped.
     */
    private Notification buildNotification(PendingIntent pendingIntent, String title, String contentText) {
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(contentText);
        bigStyle.setBigContentTitle(title);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        return builder
                .setContentTitle(title)
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL).setSmallIcon(R.drawable.logo)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                                R.drawable.logo)).setAutoCancel(true).setStyle(bigStyle).build()
                ;
    }
}
