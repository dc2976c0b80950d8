/*
 * Forwards clicks to the fragment's clickListener as it stands at click time, so a listener set
 * later still receives them, and a null listener makes the click do nothing.
 */
package com.telnolix.openaccount;

import android.view.View;

final class IntroFragmentClickListener implements android.view.View.OnClickListener {
    final IntroFragment fragment;

    IntroFragmentClickListener(IntroFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (fragment.clickListener != null) {
            fragment.clickListener.onClick(view);
        }
    }
}
