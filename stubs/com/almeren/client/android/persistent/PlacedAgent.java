// Stand-in for the Placed agent, an outside analytics service that can't be had here: it never
// registers the app, so the opt-in never unlocks anything.
package com.almeren.client.android.persistent;

import android.content.Context;

public class PlacedAgent {

    public static void registerAppWithDialog(Context context, String appId) {
    }

    public static void setRestrictDeviceIds(Context context, boolean restrict) {
    }

    public static boolean isRegistered(Context context) {
        return false;
    }
}
