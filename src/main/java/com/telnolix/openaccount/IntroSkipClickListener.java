package com.telnolix.openaccount;

import android.view.View;

/**
 * Opens the next screen and stores false under userintroinfo_01 before closing. commit() writes
 * synchronously, so the value is saved before finish().
 */
final class IntroSkipClickListener implements android.view.View.OnClickListener {
    final IntroHandler handler;

    IntroSkipClickListener(IntroHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(View view) {
        handler.activity.openNextScreen();
        handler.activity.introEditor.putBoolean("userintroinfo_01", false);
        handler.activity.introEditor.commit();
        handler.activity.finish();
    }
}
