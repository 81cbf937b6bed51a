/*
 * Keeps a process-wide map from any object key to a long token, with get, put and remove
 * synchronized on the class so every thread sees one consistent map.
 */
package com.raltenex.messaging.util;

import java.util.HashMap;

public class SendingProgressTokenManager {
    private static final String TAG = "SendingProgressTokenManager";

    private static long lastToken = -1;
    private static final HashMap<Object, Long> tokens = new HashMap<Object, Long>();

    private static final boolean DEBUG = false;
    private static final boolean TRACE = false;

    /**
     * Absent keys yield -1 instead of null.
     */
    public static synchronized long get(Object key) {
        Long token = tokens.get(key);

        return (token != null) ? token : -1;
    }

    public static synchronized void put(Object key, long id) {
        tokens.put(key, id);
    }

    public static synchronized void remove(Object key) {
        tokens.remove(key);
    }
}
