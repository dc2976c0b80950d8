package com.telnolix.openaccount;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalrovex.core.AppConfig;
import com.jalrovex.ui.PopTextDialog;
import com.telnolix.openaccount.stub.BackendServer;

import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the money screens' job tests. */
final class MoneyJobs {

    private MoneyJobs() {
    }

    /** A logged-in user with a verified name, as the user center stores it. */
    static BackendServer.User realUser(BackendServer server, String phone) {
        BackendServer.User user = TestBackend.logIn(server, phone, "abc123");
        user.realName = "张三";
        user.idCardNo = "11010519491231002X";
        AppConfig.saveUserName(user.realName);
        return user;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The class name of the next started activity, or null. */
    static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /** The message of the latest shown PopTextDialog. */
    static String popMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        return !(d instanceof PopTextDialog) || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.pop_content)).getText().toString();
    }
}
