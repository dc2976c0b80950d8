package com.jalrovex.adapter;

import android.content.DialogInterface;

/**
 * Confirm button of the reminder-cancelled dialog. It only dismisses, and host is not used.
 */
final class AlarmCancelDialogListener implements DialogInterface.OnClickListener {

    private final SuggestAdapter host;

    AlarmCancelDialogListener(SuggestAdapter host) {
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
