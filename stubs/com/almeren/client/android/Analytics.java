// Stand-in for the bundled analytics library's Analytics: events go to the Android log instead of
// the analytics service.
package com.almeren.client.android;

import android.util.Log;

class Analytics {

    static void logEvent(String name, String value, boolean immediate) {
        Log.i("Analytics", name + ": " + value + (immediate ? " (immediate)" : ""));
    }
}
