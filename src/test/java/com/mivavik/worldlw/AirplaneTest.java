/*
 * Drives the engine through WallpaperHost frame by frame and checks each Airplane's trail against
 * the dynamic vertex buffer, where each vertex takes 9 floats and its birth time sits at float 3.
 * One test follows a plane in mode 3 until its trail has aged out and it flies again in mode 0.
 * Another turns air_jet off and expects every plane in mode 4, with DrawLog logging no atlas draw
 * and no trail draw. Each test builds its own host, and tearDown stops it.
 */
package com.mivavik.worldlw;

import com.mivavik.enginelw.BaseApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.FloatBuffer;

import static org.junit.Assert.*;

/**
 * Airplane's rules, as the wallpaper's engine runs them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperTest.DrawLog.class)
public class AirplaneTest {

    /**
     * Jet trail lifetime in the renderer's seconds, read from the per-type table at the JET
     * ordinal; both timing tests measure against it.
     */
    private static final float JET_TRAIL_AGE = Airplane.TRAIL_AGE_BY_TYPE[Airplane.AirplaneType.JET.ordinal()];

    private WallpaperHost host;

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void trailStripRunsOldestToNewestThroughTheRingAndAgesOut() throws Exception {
        host = new WallpaperHost();
        // more points than the ring holds have been dropped by now
        host.frames(20);
        FloatBuffer vbo = host.engine.glMan.dynamicVBO.buffer;
        for (Airplane a : host.engine.storage.airplanes) {
            float last = -1;
            // Indices come in pairs, one pair per trail point: vertex i and vertex i+1, 9 floats
            // further on, which must share one birth time.
            for (int k = 0; k < a.totalTrails * 2; k += 2) {
                int i = a.trailIndicesBuffer.get(k);
                assertEquals(i + 1, a.trailIndicesBuffer.get(k + 1));
                // a_Color.x of the vertex: its birth time, in the renderer's seconds
                float birth = vbo.get(i * 9 + 3);
                assertEquals(birth, vbo.get(i * 9 + 9 + 3), 0);
                // Birth times rise strictly along the index list, so the list runs oldest to
                // newest even where the ring wraps, and no point has reached JET_TRAIL_AGE.
                assertTrue(birth > last);
                assertTrue(host.render.curTime - birth < JET_TRAIL_AGE);
                last = birth;
            }
        }
    }

    @Test
    public void offTheMapThePlaneHidesUntilItsTrailAgedOutThenStartsAgain() throws Exception {
        host = new WallpaperHost();
        Airplane a = null;
        // Up to 240 half-second steps, 120 s of frames, to find a plane in mode 3 with more than
        // 100 points; it entered mode 3 at most half a second before gone.
        for (int i = 0; i < 240 && a == null; i++) {
            host.frames(0.5f);
            for (Airplane p : host.engine.storage.airplanes) {
                if (p.curMode == 3 && p.totalTrails > 100) a = p;
            }
        }
        float gone = host.render.curTime;
        int trail = a.totalTrails;
        // Two seconds short of the trail age, the plane is still hidden and its trail has shrunk
        // but is not yet empty.
        host.frames(JET_TRAIL_AGE - 2);
        assertEquals(3, a.curMode);
        assertTrue(a.totalTrails > 0 && a.totalTrails < trail);
        // (JET_TRAIL_AGE - 2) + 2.5 puts the clock at gone + JET_TRAIL_AGE + 0.5, past the age of
        // the last old point, so the plane must be flying again.
        host.frames(2.5f);
        assertEquals(0, a.curMode);
        // the new strip holds only the new flight's points
        int i = a.trailIndicesBuffer.get(0);
        assertTrue(host.engine.glMan.dynamicVBO.buffer.get(i * 9 + 3) > gone + JET_TRAIL_AGE - 1);
    }

    @Test
    public void withNoKindEnabledThePlanesStayOffAndDrawNothing() throws Exception {
        BaseApp.getSharedPrefs().edit().putBoolean("air_jet", false).commit();
        host = new WallpaperHost();
        host.frames(3);
        // The 3 s warm-up is cleared from the log so that only the next single frame is checked.
        WallpaperTest.DrawLog.draws.clear();
        host.frames(1f / 30);
        for (Airplane a : host.engine.storage.airplanes) {
            assertEquals(4, a.curMode);
            assertEquals(0, a.totalTrails);
        }
        assertFalse(WallpaperTest.DrawLog.draws.contains("tex" + host.engine.glMan.airplanesAtlas.handle));
        assertFalse(WallpaperTest.DrawLog.draws.toString().contains("trail"));
    }
}
