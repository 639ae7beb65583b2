package com.mivavik.worldlw.utils;

import android.graphics.Color;
import android.os.Build;

public class Utils {

    /**
     * Splits an ARGB color into r, g, b, a floats in 0..1, for example 0xFF0000FF gives 0, 0, 1, 1.
     */
    public static float[] getFloatColor(int color) {
        return new float[]{Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f};
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
