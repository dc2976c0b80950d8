// Stand-in for the LeanCloud (AVOS Cloud) Android SDK type com.avos.avoscloud.ErrorFactory,
// needed by UploadTaskRunner.
package com.avos.avoscloud;

class ErrorFactory {

    static TaskResult create(int code, String message) {
        return new TaskResult(new AVException(code, message));
    }
}
