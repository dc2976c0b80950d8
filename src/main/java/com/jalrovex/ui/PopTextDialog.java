/*
 * The Builder collects title, message, button texts and listeners, then create() builds the
 * dialog, fills its views and binds both buttons. Every click goes through one onClick that
 * chooses by view id between calling a listener and dismissing. The constructor is
 * package-private, so outside this package dialogs come only from the Builder.
 */
package com.jalrovex.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.telnolix.openaccount.R;

/**
 * Text dialog with a title, a centred message and up to two buttons. A button calls its listener
 * with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE and leaves dismissing to the listener; a
 * button without a listener, and pop_close, just dismiss. A button whose text was never set is
 * hidden.
 */
public class PopTextDialog extends Dialog implements View.OnClickListener {

    /**
     * Copied in by create(); a null listener makes its button only dismiss.
     */
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    PopTextDialog(Context context) {
        super(context, R.style.PopDialog);
        setContentView(R.layout.pop_text_dialog);
        // Only the close view is bound here; the two text buttons are bound by bindButton during
        // create().
        findViewById(R.id.pop_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        boolean positive = v.getId() == R.id.pop_positive;
        // The close view, or any id other than the two buttons, gives l = null and so only
        // dismisses.
        DialogInterface.OnClickListener l = positive ? positiveListener
                : v.getId() == R.id.pop_negative ? negativeListener : null;
        if (l == null) {
            dismiss();
        } else {
            // The dialog stays open here; the listener has to dismiss it itself if it should
            // close.
            l.onClick(this, positive ? BUTTON_POSITIVE : BUTTON_NEGATIVE);
        }
    }

    private void bindButton(int id, String text) {
        TextView button = (TextView) findViewById(id);
        button.setText(text);
        // Only null hides the button; an empty string leaves it visible with no text.
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        button.setOnClickListener(this);
    }

    public static class Builder {
        private final Context context;
        /**
         * Title, message and button texts stay null unless set; a null title or message shows
         * empty text.
         */
        private String title;
        private CharSequence message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int resId) {
            return setTitle(context.getString(resId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * A null text hides this button even when a listener is given.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(resId), listener);
        }

        /** The content view is set here, so findViewById works before show(). */
        public PopTextDialog create() {
            PopTextDialog dialog = new PopTextDialog(context);
            ((TextView) dialog.findViewById(R.id.pop_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.pop_content)).setText(message);
            // The listeners are copied into the dialog before the buttons are bound; onClick reads
            // them only when a click arrives.
            dialog.positiveListener = positiveListener;
            dialog.negativeListener = negativeListener;
            dialog.bindButton(R.id.pop_positive, positiveText);
            dialog.bindButton(R.id.pop_negative, negativeText);
            return dialog;
        }
    }
}
