/*
 * Keeps its own copy of the rows and builds a fresh AlertDialog on every showPop, so a setData
 * call shows on the next showPop. This object is the click listener of each dialog it builds.
 */
package com.jalrovex.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of strings in a dialog; tapping row i dismisses it and calls listPopCallBack(i).
 */
public class ListPopDialog implements DialogInterface.OnClickListener {

    public interface ListPopIntf {
        void listPopCallBack(int position);
    }

    private final Context context;
    private final ListPopIntf callback;
    /**
     * A private copy: later changes to the caller's list do not reach the rows until setData is
     * called again.
     */
    private final List<String> data = new ArrayList<String>();

    public ListPopDialog(Context context, ListPopIntf callback) {
        this.context = context;
        this.callback = callback;
    }

    public void setData(List<String> data) {
        this.data.clear();
        this.data.addAll(data);
    }

    public void showPop() {
        // Rows are taken from the list as it is now; an empty list still shows a dialog, just with
        // no rows.
        new AlertDialog.Builder(context)
                .setItems(data.toArray(new String[data.size()]), this)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the row index in data, passed to the callback after the dialog is dismissed.
        dialog.dismiss();
        callback.listPopCallBack(which);
    }
}
