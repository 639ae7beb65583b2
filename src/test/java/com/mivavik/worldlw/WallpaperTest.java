/*
 * Tests the engine through WallpaperHost with GLES20 shadowed by DrawLog, which logs every draw
 * call in order, tagged with its texture or its index count. The tests cover the order of draws in
 * a frame, how prefs choose airplane kind, count, speed and colour, cloud drift and wrapping,
 * swipe, touch, tilt, the frame timer while hidden, rebuilding after surface loss or a needUpdate,
 * and loading a random map. A pref meant to shape the scene is written before the host is built,
 * or is followed by a surface change or by a hide and show.
 */
package com.mivavik.worldlw;

import android.hardware.Sensor;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.mivavik.enginelw.BaseApp;
import com.mivavik.worldlw.host.ShadowGLES20WithRenderer;
import com.mivavik.worldlw.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.nio.Buffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

/**
 * The wallpaper as AppService and its engine run it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperTest.DrawLog.class)
public class WallpaperTest {

    /**
     * The GPU driver, logging each draw call with the texture bound at the time.
     */
    @Implements(GLES20.class)
    public static class DrawLog extends ShadowGLES20WithRenderer {
        /**
         * The last texture passed to glBindTexture, whatever the target; every glDrawArrays is
         * tagged with it.
         */
        static int bound;
        /**
         * Static and shared by every test run with this shadow, AirplaneTest included, so each
         * test clears it before the frame it inspects.
         */
        static final List<String> draws = new ArrayList<>();

        @Implementation
        protected static void glBindTexture(int target, int texture) {
            bound = texture;
        }

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            draws.add("tex" + bound);
        }

        @Implementation
        protected static void glDrawElements(int mode, int count, int type, Buffer indices) {
            // Logs the index count: a plane with n trail points logs "trail" + 2n, and one with
            // none logs "trail0".
            draws.add("trail" + count);
        }
    }

    private WallpaperHost host;

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /**
     * Booleans are stored as booleans and any other value is cast to Integer; commit writes before
     * returning, so a host built next reads the new value.
     */
    private void prefs(String key, Object value) {
        if (value instanceof Boolean) {
            BaseApp.getSharedPrefs().edit().putBoolean(key, (Boolean) value).commit();
        } else {
            BaseApp.getSharedPrefs().edit().putInt(key, (Integer) value).commit();
        }
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void eachFrameDrawsMapPlanesTrailsCumulusAndCirrus() throws Exception {
        host = new WallpaperHost();
        host.frames(3);
        DrawLog.draws.clear();
        host.frames(1f / 30);
        AppGLManager gl = host.engine.glMan;
        // Expected order in one frame: both map halves, 50 cumulus draws, two atlas draws for each
        // plane in mode 0, one trail draw for every plane even when its trail is empty, then the
        // cirrus texture.
        List<String> want = new ArrayList<>(Arrays.asList("tex" + gl.mapTex1.handle, "tex" + gl.mapTex2.handle));
        want.addAll(Collections.nCopies(50, "tex" + gl.cumulusAtlas.handle));
        for (Airplane a : host.engine.storage.airplanes) {
            if (a.curMode == 0) want.addAll(Collections.nCopies(2, "tex" + gl.airplanesAtlas.handle));
        }
        for (Airplane a : host.engine.storage.airplanes) {
            want.add("trail" + a.totalTrails * 2);
        }
        want.add("tex" + gl.cloudsTex.handle);
        assertEquals(want, DrawLog.draws);
        assertEquals("files/landscapes_01/landscapes_01_1", gl.mapTex1.getPath());

        // without plane shadows each plane is drawn once
        prefs("air_shadow", false);
        host.render.onSurfaceChanged(null, WallpaperHost.WIDTH, WallpaperHost.HEIGHT);
        DrawLog.draws.clear();
        host.frames(1f / 30);
        int planes = 0;
        for (Airplane a : host.engine.storage.airplanes) planes += a.curMode == 0 ? 1 : 0;
        assertEquals(planes, Collections.frequency(DrawLog.draws, "tex" + gl.airplanesAtlas.handle));
    }

    @Test
    public void planesOfTheEnabledKindFlyAtThePrefSpeedAndColour() throws Exception {
        prefs("air_jet", false);
        prefs("air_fighter", true);
        prefs("air_count", 2);
        prefs("air_speed", 4);
        prefs("air_fighter_color", 50);
        host = new WallpaperHost();
        host.frames(5);
        ObjectsStorage st = host.engine.storage;
        // air_count 2 gives 10 planes, five per count, as air_count 3 gives 15 in the needUpdate
        // test.
        assertEquals(10, st.airplanes.length);
        // Colour pref 50 must become the float colour of 0xFF00B3B3, to within 0.01 per channel.
        assertArrayEquals(Utils.getFloatColor(0xFF00B3B3), st.prefAirFighterColor, 0.01f);
        for (Airplane a : st.airplanes) {
            assertEquals(Airplane.AirplaneType.FIGHTER, a.type);
            assertTrue(a.totalTrails > 0);
            // Speed is measured only for a plane that flies for the whole second, since a plane
            // that changes mode during it would skew the distance.
            if (a.curMode == 0) {
                float x = a.modelShadowMatrix[12], y = a.modelShadowMatrix[13];
                host.frames(1);
                if (a.curMode == 0) {
                    // 0.08 map units a second at air_speed 2, 5/3 of it at 4
                    assertEquals(0.133, Math.hypot(a.modelShadowMatrix[12] - x, a.modelShadowMatrix[13] - y), 0.005);
                }
            }
        }
    }

    @Test
    public void cloudsDriftAndWrapAsThePrefsSay() throws Exception {
        prefs("cumulus_count", 1);
        prefs("cumulus_speed", 100);
        prefs("cumulus_shadow", 0);
        prefs("cirrus_opacity", 50);
        host = new WallpaperHost();
        Clouds clouds = host.engine.storage.cloudsSmall;
        // cumulus_count 1 gives 5 clouds; cumulus_shadow 0 leaves the shadow entries null;
        // cirrus_opacity 50 becomes 0.5.
        assertEquals(5, clouds.clouds.length);
        assertNull(clouds.cloudsShadow[0]);
        assertEquals(0.5f, host.engine.storage.prefCirrusOpacity, 0);
        host.frames(10);
        // Frames are 33 ms each, so 300 frames are 9.9 s, and 0.01 per second gives 0.099. After
        // another 5850 frames the total is 202.95 s, giving 2.0295, and the expected -1.97 is that
        // value minus 4.
        assertEquals(0.1f, (Float) field(clouds, "globalX"), 0.002f);
        host.frames(195);
        assertEquals(-1.97f, (Float) field(clouds, "globalX"), 0.005f);
    }

    @Test
    public void swipePansTheCameraAndIsIgnoredWithinThreeFrames() throws Exception {
        host = new WallpaperHost();
        host.engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, 0, 0);
        // Arrives within three frames of the first change and is ignored, so the camera pans for
        // offset 1: 0.5 * (2 - 1080/1920) = 0.71875.
        host.engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
        host.frames(6);
        // (offset - 0.5) * (map aspect 2 - screen aspect)
        assertEquals(0.5f * (2f - (float) WallpaperHost.WIDTH / WallpaperHost.HEIGHT), host.engine.glMan.slideView.eyeX, 0.005f);
    }

    @Test
    public void touchLowersAndRaisesTheCamera() throws Exception {
        host = new WallpaperHost();
        host.frames(5);
        SlideView view = host.engine.glMan.slideView;
        long t = SystemClock.uptimeMillis();
        host.engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        host.frames(6);
        // While the touch is held, the camera's z offset stays at 0.
        assertEquals(0f, view.eyeZOffset, 0.01f);
        // Released with an event time 9 s after the down; 6 s later the offset has settled at -3.
        host.engine.onTouchEvent(MotionEvent.obtain(t, t + 9000, MotionEvent.ACTION_UP, 10, 10, 0));
        host.frames(6);
        assertEquals(-3f, view.eyeZOffset, 0.01f);
    }

    @Test
    public void tiltMovesTheCamera() throws Exception {
        host = new WallpaperHost();
        host.frames(5);
        float[] before = host.engine.glMan.slideView.viewMatrix.clone();
        host.render.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{4f, -3f, 8f}).build());
        host.frames(1);
        // Worked values: x = 4/10 = 0.4 gives 0.08 + 0.08 * 0.4 = 0.112; y = -3/10 = -0.3 gives
        // -0.06 - 0.018 = -0.078.
        SlideView view = host.engine.glMan.slideView;
        // a tenth of the value, x/5 + |x/5| * x
        assertEquals(0.112f, view.sensorOffsetX, 0.001f);
        assertEquals(-0.078f, view.sensorOffsetY, 0.001f);
        assertNotEquals(before[12], view.viewMatrix[12], 0.01f);
    }

    @Test
    public void hiddenStopsTheTimerAndALostSurfaceRebuilds() throws Exception {
        host = new WallpaperHost();
        host.frames(2);
        float t = host.render.curTime;
        host.engine.onVisibilityChanged(false);
        // Hiding stops the timer at once, so the frames that follow still draw but leave curTime
        // where it was.
        assertFalse(host.render.isStarted);
        host.frames(3);
        assertEquals(t, host.render.curTime, 0);
        host.show();
        host.frames(1);
        // After show, 30 frames of 33 ms move curTime by 0.99 s.
        assertEquals(t + 1f, host.render.curTime, 0.1f);

        Airplane first = host.engine.storage.airplanes[0];
        int trailFloats = host.engine.glMan.dynamicVBO.buffer.capacity();
        // Losing and recreating the surface builds new airplane objects, yet the vertex buffer
        // keeps its capacity and needUpdate is left false in both the renderer and the prefs.
        host.render.onSurfaceDestroyed();
        host.render.onSurfaceCreated(null, null);
        host.render.onSurfaceChanged(null, WallpaperHost.WIDTH, WallpaperHost.HEIGHT);
        assertNotSame(first, host.engine.storage.airplanes[0]);
        // the rebuilt objects take the places of the old ones, not new places after them
        assertEquals(trailFloats, host.engine.glMan.dynamicVBO.buffer.capacity());
        assertFalse(host.render.needUpdate || BaseApp.getSharedPrefs().getBoolean("needUpdate", true));
    }

    @Test
    public void changedSettingsRebuildTheSceneAfterTheSurfaceChanges() throws Exception {
        host = new WallpaperHost();
        prefs("air_count", 3);
        prefs("air_jet", false);
        prefs("air_propeller", true);
        host.render.onSurfaceChanged(null, WallpaperHost.WIDTH, WallpaperHost.HEIGHT);
        // A surface change alone leaves 5 planes, so the new count is not applied this way.
        assertEquals(5, host.engine.storage.airplanes.length);

        // needUpdate plus a hide and show, followed by 8 s of frames, rebuilds the scene with 5 *
        // 3 = 15 propeller planes.
        BaseApp.getSharedPrefs().edit().putBoolean("needUpdate", true).commit();
        host.engine.onVisibilityChanged(false);
        host.show();
        host.frames(8);
        assertEquals(15, host.engine.storage.airplanes.length);
        for (Airplane a : host.engine.storage.airplanes) {
            assertEquals(Airplane.AirplaneType.PROPELLER, a.type);
        }
    }

    @Test
    public void randomMapIsLoadedWhenTheIntervalHasPassed() throws Exception {
        host = new WallpaperHost();
        prefs("map_random_interval", 1);
        // Each pass sets the start time to 0 so the one-unit interval has passed, and a surface
        // change lets the engine pick a map; the loop stops once the map id changes or after 30
        // passes.
        for (int i = 0; i < 30 && Content.getActiveMapId().equals("landscapes_01"); i++) {
            App.getPrefs().map_random_start_time().put(0L);
            host.render.onSurfaceChanged(null, WallpaperHost.WIDTH, WallpaperHost.HEIGHT);
        }
        assertEquals("mountains_02", Content.getActiveMapId());
        assertEquals("files/mountains_02/mountains_02_2", host.engine.glMan.mapTex2.getPath());
        // Loading the new map resets the start time to the present, within the last minute.
        assertTrue(System.currentTimeMillis() - App.getPrefs().map_random_start_time().get() < 60000);
    }
}
