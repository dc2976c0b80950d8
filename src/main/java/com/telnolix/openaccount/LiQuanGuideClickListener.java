/*
 * Hides the coupon guide overlay and records LIQUAN_GUIDE as true in preferences; commit writes it
 * synchronously before returning.
 */
package com.telnolix.openaccount;

import android.view.View;

final class LiQuanGuideClickListener implements android.view.View.OnClickListener {
    final LiQuanActivity activity;
    final View guideView;

    LiQuanGuideClickListener(LiQuanActivity activity, View view) {
        this.activity = activity;
        guideView = view;
    }

    @Override
    public final void onClick(View view) {
        guideView.setVisibility(View.GONE);
        activity.prefs.edit().putBoolean("LIQUAN_GUIDE", true).commit();
    }
}
