/*
 * Reformats an identity number field as the user types, keeping only digits and X and grouping
 * them with spaces.
 */
package com.telnolix.openaccount;

import android.text.Editable;
import android.text.TextWatcher;

final class IdCardNumberWatcher implements TextWatcher {
    final IdentityActivity activity;

    IdCardNumberWatcher(IdentityActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        StringBuilder builder = new StringBuilder();
        char chars[] = editable.toString().toCharArray();
        for (char c : chars) {
            // Spaces go in when the builder reaches lengths 6, 11 and 16, which counts the earlier
            // spaces, giving groups of 6, 4, 4 and the rest. For example, 123456789012345678
            // becomes "123456 7890 1234 5678".
            int i = builder.length();
            if (i == 6 || i == 11 || i == 16) {
                builder.append(' ');
            }
            if (c >= '0' && c <= '9' || c == 'x' || c == 'X') {
                if (c == 'x') {
                    builder.append('X');
                } else {
                    builder.append(c);
                }
            }
        }
        // A trailing space appears when an invalid character comes right after a full group; it is
        // dropped here.
        if (builder.length() > 0 && builder.charAt(builder.length() - 1) == ' ') {
            builder.deleteCharAt(builder.length() - 1);
        }
        // Replacing only when the text differs stops the replace from triggering this watcher
        // again without end, because the second pass produces the same string.
        if (!editable.toString().equals(builder.toString())) {
            editable.replace(0, editable.length(), builder);
        }
    }
}
