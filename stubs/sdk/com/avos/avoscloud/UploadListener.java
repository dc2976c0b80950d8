// Stand-in for the LeanCloud (AVOS Cloud) Android SDK type com.avos.avoscloud.UploadListener,
// needed by UploadTask.
package com.avos.avoscloud;

interface UploadListener {

    void onResult(TaskResult result);
}
