package com.mivavik.worldlw;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import com.mivavik.enginelw.opengl.GL20Renderer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Hosts AppService's engine the way the wallpaper picker and the GL thread would (ANDROID.md,
 * "Driving the wallpaper engine by hand"). Frames run on Robolectric's clock.
 */
class WallpaperHost {

    static final int WIDTH = 1080, HEIGHT = 1920;

    final AppService.AppEngine engine;
    final GL20Renderer render;

    WallpaperHost() throws InterruptedException {
        AppService service = Robolectric.setupService(AppService.class);
        // the host device has OpenGL ES 2.0
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        engine = (AppService.AppEngine) service.onCreateEngine();
        render = engine.render;
        engine.onCreate(engine.getSurfaceHolder());
        render.onSurfaceCreated(null, null);
        render.onSurfaceChanged(null, WIDTH, HEIGHT);
        show();
    }

    /**
     * Made visible: the frame timer starts, its first tick sets isStarted, and the GL surface is
     * changed once more as a device does.
     */
    void show() throws InterruptedException {
        engine.onVisibilityChanged(true);
        for (int i = 0; i < 500 && !render.isStarted; i++) {
            Thread.sleep(10);
        }
        render.onSurfaceChanged(null, WIDTH, HEIGHT);
    }

    /**
     * Frames of 1/30 s for the given seconds of the clock.
     */
    void frames(float seconds) {
        for (int i = 0; i < Math.round(seconds * 30); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(33));
            render.onDrawFrame(null);
        }
    }

    void stop() {
        engine.onVisibilityChanged(false);
        engine.onDestroy();
    }
}
