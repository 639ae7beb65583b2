// Stand-in for the bundled analytics library's Logger: writes to the Android log.
package com.almeren.client.android;

import android.util.Log;

class Logger {

    /** The values follow the message, each after a space. */
    static void debug(String tag, String message, Object... values) {
        StringBuilder text = new StringBuilder(message);
        for (Object value : values) {
            text.append(' ').append(value);
        }
        Log.d(tag, text.toString());
    }

    static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
