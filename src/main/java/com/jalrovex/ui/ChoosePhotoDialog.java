/*
 * A bottom-anchored dialog whose three buttons share one click handler set up in the constructor.
 */
package com.jalrovex.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.telnolix.openaccount.R;

/**
 * Asks for the photo source. Camera and album dismiss and hand their view id
 * (R.id.choose_photo_camero / R.id.choose_photo_pic) to the callback; cancel only dismisses.
 */
public class ChoosePhotoDialog extends Dialog implements View.OnClickListener {

    public interface ChoosePhotoInf {
        void choosePhotoCallBack(int id);
    }

    private final ChoosePhotoInf callback;

    public ChoosePhotoDialog(Context context, ChoosePhotoInf callback) {
        super(context, R.style.PopDialog);
        this.callback = callback;
        setContentView(R.layout.choose_photo_dialog);
        // Anchors the window to the bottom of the screen, so the choices appear as a bottom sheet.
        getWindow().setGravity(Gravity.BOTTOM);
        findViewById(R.id.choose_photo_camero).setOnClickListener(this);
        findViewById(R.id.choose_photo_pic).setOnClickListener(this);
        findViewById(R.id.choose_photo_cancel).setOnClickListener(this);
    }

    public void showDialog() {
        show();
    }

    @Override
    public void onClick(View v) {
        // Every button dismisses first, so the dialog is already closing when the callback runs.
        dismiss();
        // Any clicked id other than cancel reaches the callback; the callback is used without a
        // null check, so a null one fails on camera or album.
        if (v.getId() != R.id.choose_photo_cancel) {
            callback.choosePhotoCallBack(v.getId());
        }
    }
}
