// Stand-in for the LeanCloud (AVOS Cloud) Android SDK type com.avos.avoscloud.SessionStore,
// needed by SessionOpener. It keeps at most one session in memory.
package com.avos.avoscloud;

class SessionStore {
    SessionInfo saved;

    static class StoreException extends Exception {
        StoreException(String message) {
            super(message);
        }
    }

    SessionInfo load() throws StoreException {
        if (saved == null) {
            throw new StoreException("no stored session");
        }
        return saved;
    }
}
