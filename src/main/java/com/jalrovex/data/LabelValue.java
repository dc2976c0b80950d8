/*
 * Serializable triple of label, value and hint strings, all null until set. Implementing
 * Serializable lets an instance be put into an Intent extra or a Bundle.
 */
package com.jalrovex.data;

import java.io.Serializable;

public final class LabelValue implements Serializable {

    private String label;
    private String value;
    private String hint;

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final String getValue() {
        return value;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    public final String getHint() {
        return hint;
    }

    public final void setHint(String hint) {
        this.hint = hint;
    }
}
