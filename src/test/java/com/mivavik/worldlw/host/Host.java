package com.mivavik.worldlw.host;

import android.os.Looper;

import com.parse.Parse;

import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the host does between runs: Parse keeps its state in statics that outlive a Robolectric
 * application, so HostApp drops it before the app initialises it again.
 */
public class Host {

    public static void resetParse() {
        try {
            Method destroy = Parse.class.getDeclaredMethod("destroy");
            destroy.setAccessible(true);
            destroy.invoke(null);
        } catch (ReflectiveOperationException e) {
            // not initialised yet
        }
    }

    /** Runs the main looper until cond holds or timeoutMs passes; returns cond's last value. */
    public static boolean idleMainUntil(java.util.function.BooleanSupplier cond, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return cond.getAsBoolean();
    }
}
