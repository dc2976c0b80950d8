// Stand-in for the LeanCloud (AVOS Cloud) Android SDK type com.avos.avoscloud.LogHelper,
// needed by UploadTask.
package com.avos.avoscloud;

import android.util.Log;

class LogHelper {
    static final Logger logger = new Logger();

    static final class Logger {

        void log(String message) {
            Log.d("AVOSCloud", message);
        }
    }
}
