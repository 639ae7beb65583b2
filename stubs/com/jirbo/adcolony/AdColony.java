// Stand-in for the AdColony video-ad SDK, an outside ad network that can't be had here: once
// configured with a zone, an ad is available, and every availability listener is told so on the
// main thread.
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AdColony {
    private static final List<AdColonyAdAvailabilityListener> listeners = new ArrayList<>();
    private static String zone;

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        zone = zoneIds.length > 0 ? zoneIds[0] : null;
        for (AdColonyAdAvailabilityListener listener : listeners) {
            tell(listener);
        }
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            tell(listener);
        }
    }

    public static void resume(Activity activity) {
    }

    public static void pause() {
    }

    private static void tell(final AdColonyAdAvailabilityListener listener) {
        if (zone != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdColonyAdAvailabilityChange(true, zone));
        }
    }
}
