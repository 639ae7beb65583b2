package com.mivavik.worldlw.host;

import android.Manifest;
import android.os.Environment;

import com.mivavik.worldlw.App;

import org.robolectric.shadows.ShadowEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the host installs it: network permissions granted, as a device grants them at
 * install, the card mounted, and Parse's statics from the previous run dropped before the app
 * initialises it again.
 */
public class HostApp extends App {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Host.resetParse();
        // one process, one reporter: the previous run's reporter is not kept as the previous handler
        Thread.setDefaultUncaughtExceptionHandler(null);
        super.onCreate();
    }
}
