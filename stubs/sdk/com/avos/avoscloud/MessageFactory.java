// Stand-in for the LeanCloud (AVOS Cloud) Android SDK type com.avos.avoscloud.MessageFactory,
// needed by SessionOpener.
package com.avos.avoscloud;

class MessageFactory {

    static final class Event {
        final int operationCode;
        final String clientId;
        final String conversationId;
        final int requestId;

        Event(int operationCode, String clientId, String conversationId, int requestId) {
            this.operationCode = operationCode;
            this.clientId = clientId;
            this.conversationId = conversationId;
            this.requestId = requestId;
        }
    }

    static final class Events {

        static Event create(int operationCode, String clientId, String conversationId, int requestId) {
            return new Event(operationCode, clientId, conversationId, requestId);
        }
    }
}
