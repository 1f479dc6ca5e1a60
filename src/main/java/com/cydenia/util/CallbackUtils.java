package com.cydenia.util;

import java.io.Closeable;
import java.util.Collection;
import java.util.Map;

/**
 * Null-safe release of streams, cursors and held collections.
 */
public final class CallbackUtils {

    private CallbackUtils() {
    }

    /**
     * A null collection or map is ignored rather than throwing.
     */
    public static void clear(Collection<?> collection) {
        if (collection != null) {
            collection.clear();
        }
    }

    public static void release(Collection<?> collection) {
        clear(collection);
    }

    public static void release(Map<?, ?> map) {
        if (map != null) {
            map.clear();
        }
    }

    /**
     * Any exception from close is swallowed, so a call in a finally never hides the caller's own
     * exception.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }

    public static void closeQuietly(Closeable closeable) {
        close(closeable);
    }
}
