// Stand-in for the LeanCloud (AVOS Cloud) Android SDK type com.avos.avoscloud.ProgressCallback,
// needed by UploadTask.
package com.avos.avoscloud;

interface ProgressCallback {

    void onProgress(Integer percentage, AVException e);
}
