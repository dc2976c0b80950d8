// Stand-in for the LeanCloud (AVOS Cloud) Android SDK class com.avos.avoscloud.AVObject.
// Values are kept in memory; with no server, saveInBackground sends nothing.
package com.avos.avoscloud;

import java.util.HashMap;
import java.util.Map;

public class AVObject {
    final String className;
    final Map<String, Object> values = new HashMap<String, Object>();

    public AVObject(String className) {
        this.className = className;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public void saveInBackground() {
    }
}
