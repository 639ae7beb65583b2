/*
 * Runs the wallpaper through WallpaperHost in a scripted session and prints the scene after each
 * interval instead of asserting: free flight, a swipe, a touch held and released, a tilt, a minute
 * of waiting, then a settings change applied by hiding and showing. Before it starts, System.err
 * is filtered down to exception lines, and the two servers are started unless their ports are
 * taken. print() reads private fields of Airplane and Clouds by reflection. The finally block
 * stops whichever servers it created and puts System.err back.
 */
package com.mivavik.worldlw;

import android.hardware.Sensor;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.mivavik.enginelw.BaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.util.Locale;

import standin.ErrorCollectorStandIn;
import standin.ParseServerStandIn;

/**
 * README command 2: the wallpaper as the picker starts it, with Robolectric as its host and the
 * stand-in servers running. Prints once a second what the scene holds.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStart {

    private WallpaperHost host;
    /**
     * Seconds of frames run so far by run(), printed as t.
     */
    private float clock;

    @Test
    public void start() throws Exception {
        // the app prints a stack trace for each texture file it looks for and lacks (e.g. .pkm):
        // only their first lines are kept
        final PrintStream err = System.err;
        System.setErr(new PrintStream(new OutputStream() {
            final StringBuilder line = new StringBuilder();

            @Override
            public void write(int b) {
                if (b != '\n') {
                    line.append((char) b);
                } else {
                    if (!line.toString().startsWith("\tat ") && !line.toString().startsWith("\t...")) err.println(line);
                    line.setLength(0);
                }
            }
        }, true));
        ParseServerStandIn parse = null;
        ErrorCollectorStandIn errors = null;
        // A BindException leaves the failed server null, so finally stops only the ones that were
        // created.
        try {
            parse = new ParseServerStandIn(new File("stubs/parse-data"), 1337);
            parse.start();
            errors = new ErrorCollectorStandIn(1338);
        } catch (BindException e) {
            say("a stand-in server's port is taken: using the one that runs there");
        }
        try {
            host = new WallpaperHost();
            say("wallpaper started: " + WallpaperHost.WIDTH + "x" + WallpaperHost.HEIGHT + ", settings: air_count "
                    + App.getPrefs().air_count().get() + ", kinds " + host.engine.storage.prefAirs
                    + ", air_speed " + App.getPrefs().air_speed().get() + ", cumulus_count " + App.getPrefs().cumulus_count().get());
            run("flight", 5, 1);

            // xOffset 1 with step 0.25 is the last of five home screens.
            host.engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, 0, 0);
            run("swipe to the last home screen (offset 1.0)", 3, 1);

            long t = SystemClock.uptimeMillis();
            // Down and up share downTime t; the up's event time is taken later, so the press lasts
            // as long as the 3 s of frames between them.
            host.engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 900, 0));
            run("touch down", 3, 1);
            host.engine.onTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 500, 900, 0));
            run("touch up", 3, 1);

            // The accelerometer event goes straight to the renderer with the current
            // elapsedRealtime timestamp.
            host.render.onSensorChanged(SensorEventBuilder.newBuilder()
                    .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                    .setValues(new float[]{4f, -3f, 8f}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            run("tilt (accelerometer 4, -3, 8)", 2, 1);

            run("later: trails age out, planes start new flights", 60, 10);

            // The new prefs and needUpdate are written first, and hiding then showing the engine
            // applies them; show() also changes the surface once more.
            App.getPrefs().edit().air_count().put(2).air_fighter().put(true).air_propeller().put(true).apply();
            BaseApp.getSharedPrefs().edit().putBoolean("needUpdate", true).commit();
            host.engine.onVisibilityChanged(false);
            host.show();
            run("settings changed (air_count 2, fighters and propellers on), hidden and shown again", 3, 1);
            host.stop();
        } finally {
            if (parse != null) parse.stop();
            if (errors != null) errors.stop();
            System.setErr(err);
        }
    }

    private void run(String what, int seconds, int every) throws Exception {
        say("--- " + what);
        // One print per interval: run("…", 60, 10) prints six times, and clock goes up by 10 each
        // time.
        for (int s = 0; s < seconds; s += every) {
            host.frames(every);
            clock += every;
            print();
        }
    }

    private void print() throws Exception {
        AppGLManager gl = host.engine.glMan;
        ObjectsStorage st = host.engine.storage;
        say(String.format(Locale.US, "t=%.0fs map %s + %s (%s)", clock, gl.mapTex1.getPath(), gl.mapTex2.getPath(), Content.getAciveMapSource()));
        for (int i = 0; i < st.airplanes.length; i++) {
            Airplane a = st.airplanes[i];
            // flights is private; 0 means the plane has not yet started a flight, so it has no
            // position or trail worth printing.
            if ((Integer) field(a, "flights") == 0) {
                say("  plane " + i + ": mode " + a.curMode + ", waiting for its first flight");
                continue;
            }
            // Elements 12 and 13 of the column-major model matrix are its x and y translation, the
            // plane's position on the map.
            say(String.format(Locale.US, "  plane %d: %-9s skin %d mode %d at (%6.3f, %6.3f) trail %3d points, flights %d",
                    i, a.type, a.skin, a.curMode, a.modelShadowMatrix[12], a.modelShadowMatrix[13], a.totalTrails, field(a, "flights")));
        }
        say(String.format(Locale.US, "  clouds: %d cumulus drifted %.4f; cirrus opacity %.2f speed %.2f",
                st.cloudsSmall.clouds.length, field(st.cloudsSmall, "globalX"), st.prefCirrusOpacity, st.prefCirrusSpeed));
        say(String.format(Locale.US, "  camera: eyeX %.3f eyeZOffset %.3f sensor (%.3f, %.3f)",
                gl.slideView.eyeX, gl.slideView.eyeZOffset, gl.slideView.sensorOffsetX, gl.slideView.sensorOffsetY));
    }

    /**
     * getDeclaredField looks only at the object's own class, not its superclasses.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void say(String s) {
        System.out.println(s);
    }
}
