/*
 * Builds debug-log text by appending a value to a message and writes it at debug level to
 * android.util.Log under the caller's tag. logFlag and logNumber only forward to logBoolean and
 * logInt, so every log line comes from two Log.d calls.
 */
package app.logging;

import android.util.Log;

/**
 * Small debug-log helpers: a message followed by a value, logged under a tag.
 */
public final class LogUtils {

    private LogUtils() {
    }

    /** prefix + value */
    public static String concat(String prefix, int value) {
        return prefix + value;
    }

    /**
     * Appends in argument order, so the text reads a then b then c; the builder is returned
     * unfinished so the caller can keep appending.
     */
    public static StringBuilder buildMessage(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }

    public static void logBoolean(String msg, String tag, boolean value) {
        Log.d(tag, msg + value);
    }

    public static void logFlag(String msg, String tag, boolean value) {
        logBoolean(msg, tag, value);
    }

    public static void logInt(int value, String msg, String tag) {
        Log.d(tag, msg + value);
    }

    public static void logNumber(int value, String msg, String tag) {
        logInt(value, msg, tag);
    }
}
