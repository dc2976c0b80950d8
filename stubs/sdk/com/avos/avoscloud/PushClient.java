// Stand-in for the LeanCloud (AVOS Cloud) Android SDK type com.avos.avoscloud.PushClient,
// needed by SessionOpener.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class PushClient {
    private static SessionStore sessionStore;

    String clientId;
    List<String> channels = new ArrayList<String>();
    Set<String> subscriptions;
    EventListener listener;

    interface EventListener {
        void onEvent(MessageFactory.Event event);
    }

    static SessionStore getSessionStore() {
        return sessionStore;
    }

    String getClientId() {
        return clientId;
    }

    List<String> getChannels() {
        return channels;
    }

    void setSubscriptions(Set<String> subscriptions) {
        this.subscriptions = subscriptions;
    }
}
