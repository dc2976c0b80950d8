// Stand-in for the LeanCloud (AVOS Cloud) Android SDK type com.avos.avospush.packets.SessionControlPacket,
// needed by SessionOpener. PushService.send drops it, so there is nothing to encode.
package com.avos.avospush.packets;

import com.avos.avoscloud.SessionInfo;

import java.util.List;

public class SessionControlPacket {
    final String clientId;
    final List<String> subscriptions;
    final String op;
    final SessionInfo session;

    private SessionControlPacket(String clientId, List<String> subscriptions, String op, SessionInfo session) {
        this.clientId = clientId;
        this.subscriptions = subscriptions;
        this.op = op;
        this.session = session;
    }

    public static SessionControlPacket create(String clientId, List<String> subscriptions, String op,
            SessionInfo session) {
        return new SessionControlPacket(clientId, subscriptions, op, session);
    }

    public void prepare() {
    }
}
