/*
 * Stand-in for com.wcc.wink.util.Streams of the private download library "wink" (no registry
 * serves it): closing streams without caring about errors.
 */
package com.wcc.wink.util;

import java.io.Closeable;
import java.io.IOException;

public final class Streams {
    private Streams() {
    }

    /**
     * Closes the stream if there is one; an error while closing is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing left to do with a stream that will not close
        }
    }
}
