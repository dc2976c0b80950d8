/*
 * Runnable that starts the total view's counting animation when posted; the end listener later
 * restores the exact text.
 */
package com.telnolix.openaccount;

final class FragmentPropertyStartTask implements Runnable {
    final FragmentProperty property;

    FragmentPropertyStartTask(FragmentProperty fragmentProperty) {
        property = fragmentProperty;
    }

    @Override
    public final void run() {
        property.totalView.start();
    }
}
