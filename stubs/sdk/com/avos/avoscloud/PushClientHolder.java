// Stand-in for the LeanCloud (AVOS Cloud) Android SDK type com.avos.avoscloud.PushClientHolder,
// needed by SessionOpener.
package com.avos.avoscloud;

class PushClientHolder {
    PushClient client;
}
