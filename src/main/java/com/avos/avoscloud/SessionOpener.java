/*
 * Opens a push session. restoreSession picks the channel list, taken from the session store when
 * one is set and otherwise from the client. onOpen then sends an "open" control packet with that
 * list and reports a client-open event to the client's listener.
 */
package com.avos.avoscloud;

import com.avos.avoscloud.im.v2.Operations;
import com.avos.avospush.packets.SessionControlPacket;

import java.util.HashSet;
import java.util.List;

final class SessionOpener implements SessionHandler {
  /**
   * Filled by restoreSession and read by onOpen, so restoreSession must run first or the packet is
   * built with a null list.
   */
  List<String> subscriptions;
  final PushClientHolder owner;

  SessionOpener(PushClientHolder holder) {
    this.owner = holder;
  }

  @Override
  public final void onOpen(SessionInfo info, TaskResult result) {
    int requestId = SequenceGenerator.next();
    SessionControlPacket openRequest =
            SessionControlPacket.create(this.owner.client.getClientId(), subscriptions, "open", info);
    openRequest.prepare();
    PushService.send(openRequest);
    if (this.owner.client.listener != null) {
      this.owner.client.listener.onEvent(MessageFactory.Events.create(
              Operations.Operation.CLIENT_OPEN.getCode(),
              this.owner.client.getClientId(), null, requestId));
    }
  }

  @Override
  public final SessionInfo restoreSession() throws SessionStore.StoreException {
    // The client's channels are the fallback. A configured store overrides them with the saved
    // channels, which are also copied back into the client.
    this.subscriptions = this.owner.client.getChannels();
    SessionInfo info = null;
    if (PushClient.getSessionStore() != null) {
      SessionStore store = PushClient.getSessionStore();
      info = store.load();
      this.subscriptions = info.getChannels();
      this.owner.client.setSubscriptions(new HashSet<String>(this.subscriptions));
    }
    return info;
  }
}
