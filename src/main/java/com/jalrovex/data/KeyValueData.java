/*
 * Mutable pair of strings. Both start as empty strings, so the getters return "" rather than null
 * unless a setter is given null.
 */
package com.jalrovex.data;

public final class KeyValueData {
    private String key = "";
    private String value = "";

    public final void setKey(String key) {
        this.key = key;
    }

    public final String getKey() {
        return this.key;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
