package com.avos.avoscloud;

import java.util.HashSet;
import java.util.List;

final class SessionOpener implements SessionHandler {
  List<String> subscriptions;
  final PushClientHolder owner;

  SessionOpener(PushClientHolder holder) {
    this.owner = holder;
  }

  @Override
  public final void onOpen(SessionInfo info, TaskResult result) {
    // The same id goes into the CLIENT_OPEN event below, so the listener can match it to this open
    // request.
    int requestId = SequenceGenerator.next();
    com.avos.avospush.packets.SessionControlPacket openRequest =
            com.avos.avospush.packets.SessionControlPacket.create(this.owner.client.getClientId(), subscriptions, "open", info);
    openRequest.prepare();
    PushService.send(openRequest);
    // The listener hears of the open as soon as the packet is sent, not when a reply arrives.
    if (this.owner.client.listener != null) {
      this.owner.client.listener.onEvent(MessageFactory.Events.create(
              com.avos.avoscloud.im.v2.Operations.Operation.CLIENT_OPEN.getCode(),
              this.owner.client.getClientId(), null, requestId));
    }
  }

  @Override
  public final SessionInfo restoreSession() throws SessionStore.StoreException {
    // With no session store these client channels stay the subscriptions and null is returned.
    this.subscriptions = this.owner.client.getChannels();
    PushClient client = this.owner.client;
    SessionInfo info = null;
    if (PushClient.getSessionStore() != null) {
      PushClient client2 = this.owner.client;
      SessionStore store = PushClient.getSessionStore();
      this.owner.client.getClientId();
      this.owner.client.getChannels();

      info = store.load();
      this.subscriptions = info.getChannels();
      // The client gets its own set copied from the restored channels.
      this.owner.client.setSubscriptions(new HashSet<String>(this.subscriptions));
    }
    return info;
  }
}
