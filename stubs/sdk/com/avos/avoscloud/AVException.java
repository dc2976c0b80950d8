// Stand-in for the LeanCloud (AVOS Cloud) Android SDK class com.avos.avoscloud.AVException.
package com.avos.avoscloud;

public class AVException extends Exception {
    final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }
}
