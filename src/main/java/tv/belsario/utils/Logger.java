/*
 * Static wrappers that pass the tag and message straight to android.util.Log at verbose, debug,
 * info and warn level. There is no error level, and the private constructor prevents instances.
 */
package tv.belsario.utils;

import android.util.Log;

/**
 * The SDK's logging, over android.util.Log.
 */
public final class Logger {

    private Logger() {
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
