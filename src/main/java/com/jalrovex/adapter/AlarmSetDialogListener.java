/*
 * Positive-button handler for the reminder-set dialog shown by SuggestAdapter.toggleAlarm; it only
 * dismisses the dialog.
 */
package com.jalrovex.adapter;

import android.content.DialogInterface;

final class AlarmSetDialogListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
