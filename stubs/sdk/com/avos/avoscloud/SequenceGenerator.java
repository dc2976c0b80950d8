// Stand-in for the LeanCloud (AVOS Cloud) Android SDK type com.avos.avoscloud.SequenceGenerator,
// needed by SessionOpener: request ids 1, 2, 3 ... for this process.
package com.avos.avoscloud;

import java.util.concurrent.atomic.AtomicInteger;

class SequenceGenerator {
    private static final AtomicInteger last = new AtomicInteger();

    static int next() {
        return last.incrementAndGet();
    }
}
