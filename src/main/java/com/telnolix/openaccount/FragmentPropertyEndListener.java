/*
 * When the total's counting animation finishes, puts the exact totalText string back into the
 * total view, replacing the animated figure.
 */
package com.telnolix.openaccount;

final class FragmentPropertyEndListener implements com.jalrovex.ui.RiseNumberTextView.EndListener {
    final FragmentProperty property;

    FragmentPropertyEndListener(FragmentProperty fragmentProperty) {
        property = fragmentProperty;
    }

    @Override
    public final void onEndFinish() {
        property.totalView.setText(property.totalText);
    }
}
