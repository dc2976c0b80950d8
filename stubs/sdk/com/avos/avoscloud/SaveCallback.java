// Stand-in for the LeanCloud (AVOS Cloud) Android SDK class com.avos.avoscloud.SaveCallback.
package com.avos.avoscloud;

public abstract class SaveCallback {

    /** e is null when the save succeeded. */
    public abstract void done(AVException e);
}
