/*
 * On message 1001, decides between showing the intro pages and moving straight on. A first run
 * adds an IntroFragment over the content with a skip listener attached; otherwise openNextScreen
 * runs.
 */
package com.telnolix.openaccount;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class IntroHandler extends Handler {
    final IntroActivity activity;

    IntroHandler(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 1001:
                if (activity.firstRun) {
                    activity.introFragment = new IntroFragment();
                    activity.introFragment.setClickListener(new IntroSkipClickListener(this));
                    // Skips the transaction and the hiding of the root view when the activity is
                    // already finishing, so nothing is added to a closing screen.
                    if (!activity.isFinishing()) {
                        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, activity.introFragment).commit();
                        activity.rootView.setVisibility(View.GONE);
                    }

                } else {
                    activity.openNextScreen();
                }
                break;
        }
    }
}
