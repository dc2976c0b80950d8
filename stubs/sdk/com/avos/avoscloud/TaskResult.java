// Stand-in for the LeanCloud (AVOS Cloud) Android SDK type com.avos.avoscloud.TaskResult,
// needed by SessionOpener, UploadTask and UploadTaskRunner. error is null for a success.
package com.avos.avoscloud;

class TaskResult {
    final AVException error;

    TaskResult(AVException error) {
        this.error = error;
    }
}
