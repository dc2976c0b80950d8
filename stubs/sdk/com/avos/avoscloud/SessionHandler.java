// Stand-in for the LeanCloud (AVOS Cloud) Android SDK type com.avos.avoscloud.SessionHandler,
// needed by SessionOpener.
package com.avos.avoscloud;

interface SessionHandler {

    void onOpen(SessionInfo info, TaskResult result);

    SessionInfo restoreSession() throws SessionStore.StoreException;
}
