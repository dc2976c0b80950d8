// Stand-in for the LeanCloud (AVOS Cloud) Android SDK type com.avos.avoscloud.SessionInfo,
// needed by SessionOpener.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.List;

public class SessionInfo {
    List<String> channels = new ArrayList<String>();

    List<String> getChannels() {
        return channels;
    }
}
