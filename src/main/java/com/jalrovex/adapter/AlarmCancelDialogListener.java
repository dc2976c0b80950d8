package com.jalrovex.adapter;

import android.content.DialogInterface;

/**
 * Confirm button of the reminder-cancelled dialog. It only dismisses.
 */
final class AlarmCancelDialogListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
