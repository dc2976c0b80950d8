// Stand-in for the LeanCloud (AVOS Cloud) Android SDK type com.avos.avoscloud.im.v2.Operations,
// needed by SessionOpener.
package com.avos.avoscloud.im.v2;

public class Operations {

    public enum Operation {
        CLIENT_OPEN(1);

        private final int code;

        Operation(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
