/*
 * Holds the scene's preference values and builds the OpenGL objects that MapScene draws.
 * onPrefsHaveBeenChanged reads the preferences into fields, turning list indices into counts and
 * slider values into colors and fractions, then flags the static buffer for update.
 * onInitGLObjects rebuilds the map halves, plane sprites and shadows, the cirrus and cumulus
 * clouds and the airplanes from those fields, and onInitObjects then resets each airplane. So the
 * preferences must be read before the GL objects are built, and the GL objects must be built
 * before the airplanes are reset.
 */
package com.mivavik.worldlw;

import android.graphics.Color;
import android.graphics.RectF;

import com.mivavik.enginelw.IStorageCallback;
import com.mivavik.enginelw.opengl.GL2DPlane;
import com.mivavik.enginelw.opengl.GLBufferObject;
import com.mivavik.enginelw.opengl.GLMap;
import com.mivavik.enginelw.opengl.GLRect;
import com.mivavik.enginelw.opengl.GLSprite;
import com.mivavik.worldlw.Airplane.AirplaneType;
import com.mivavik.worldlw.utils.Utils;

import java.util.ArrayList;

public class ObjectsStorage implements IStorageCallback {

    private final static String TAG = ObjectsStorage.class.getSimpleName();

    /**
     * Trail points per airplane. Each airplane registers TRAILS_COUNT * 2 = 304 vertices in the
     * dynamic buffer, two per point.
     */
    public static final int TRAILS_COUNT = 150 + 2;

    /**
     * These tables map the count preference index 0..3 to an actual count. For example, the
     * default air_count of 1 gives 5 airplanes, and the default cumulus_count of 3 gives 25
     * clouds. An index outside 0..3 throws.
     */
    private final static int[] AIRPLANES_COUNT_PREF_ARRAY = new int[]{0, 5, 10, 15};
    private final static int[] CLOUDS_COUNT_PREF_ARRAY = new int[]{0, 5, 15, 25};

    private AppService.AppEngine eg;

    public ObjectsStorage(AppService.AppEngine engine) {
        eg = engine;
    }

    /**
     * Pref params
     */
    public int prefAirSpeed;
    /**
     * Index into Airplane.MULTS_BY_PREF, which scales every plane sprite and shadow.
     */
    private int prefAirSize;
    protected int prefAirplanesCount;
    public boolean prefAirShadow;
    public float prefAirJetColor[];
    public float prefAirFighterColor[];
    public float prefAirPropellerColor[];
    /**
     * Airplane types weighted by repetition: with all three enabled it holds three JET, one
     * FIGHTER and two PROPELLER entries. It is empty when none is enabled.
     */
    protected ArrayList<AirplaneType> prefAirs = new ArrayList<AirplaneType>();

    protected int prefCumulusCount;
    protected int prefCumulusSpeed;
    protected float prefCirrusSpeed;
    protected float prefCirrusOpacity;

    /**
     * OpenGL elements
     */
    protected GLMap screen;

    GLRect map1, map2;
    public GLSprite airJet, airFighter, airPropeller;
    public GL2DPlane airJetShadow;
    protected GL2DPlane airFighterShadow, airPropellerShadow;
    protected Airplane airplanes[];

    GL2DPlane clouds;
    protected Clouds cloudsSmall;

    @Override
    public void doubleClick() {
    }

    @Override
    public void onInitGLObjects() {
        App.log(TAG, "reseting scene...");
        map1 = null;
        airJet = null;
        cloudsSmall = null;
        clouds = null;

        // Old airplanes are cleared and dropped before new ones are built. The array itself is
        // replaced only when the new count is above zero.
        if (airplanes != null) {
            for (int a = 0; a < airplanes.length; a++) {
                if (airplanes[a] != null) {
                    airplanes[a].clear();
                }
                airplanes[a] = null;
            }
        }

        // Jet sprites are twice the width and height of fighter and propeller sprites (0.03
        // against 0.015, each times the size multiplier). Each sprite sits at its type's height.
        airJet = new GLSprite(eg.glMan.staticVBO, Airplane.MULTS_BY_PREF[prefAirSize] * 0.03f, Airplane.MULTS_BY_PREF[prefAirSize] * 0.03f).pos(0.f, 0.f, Airplane.HEIGHTS_BY_TYPE[0]);
        airFighter = new GLSprite(eg.glMan.staticVBO, Airplane.MULTS_BY_PREF[prefAirSize] * 0.015f, Airplane.MULTS_BY_PREF[prefAirSize] * 0.015f).pos(0.f, 0.f, Airplane.HEIGHTS_BY_TYPE[1]);
        airPropeller = new GLSprite(eg.glMan.staticVBO, Airplane.MULTS_BY_PREF[prefAirSize] * 0.015f, Airplane.MULTS_BY_PREF[prefAirSize] * 0.015f).pos(0.f, 0.f, Airplane.HEIGHTS_BY_TYPE[2]);

        // Shadows match their planes' size but sit at z 0.5, or 0.2 for propellers, with a black,
        // half-transparent color. MapScene draws each shadow with its plane's model matrix.
        airJetShadow = new GLSprite(eg.glMan.staticVBO, Airplane.MULTS_BY_PREF[prefAirSize] * 0.03f, Airplane.MULTS_BY_PREF[prefAirSize] * 0.03f).pos(0.f, 0.f, 0.5f).color(0.f, 0.f, 0.f, 0.5f);
        airFighterShadow = new GLSprite(eg.glMan.staticVBO, Airplane.MULTS_BY_PREF[prefAirSize] * 0.015f, Airplane.MULTS_BY_PREF[prefAirSize] * 0.015f).pos(0.f, 0.f, 0.5f).color(0.f, 0.f, 0.f, 0.5f);
        airPropellerShadow = new GLSprite(eg.glMan.staticVBO, Airplane.MULTS_BY_PREF[prefAirSize] * 0.015f, Airplane.MULTS_BY_PREF[prefAirSize] * 0.015f).pos(0.f, 0.f, 0.2f).color(0.f, 0.f, 0.f, 0.5f);

        screen = new GLMap(eg.glMan.staticVBO).bounds(1.f, 1.f, 0.f);

        // The map is split into a left half (x -1..0) and a right half (x 0..1), each spanning y
        // 0.5 to -0.5 at z -0.001, so MapScene can bind a separate texture for each.
        map1 = new GLRect(eg.glMan.staticVBO).bounds(new RectF(-1.f, 0.5f, 0.f, -0.5f), -0.001f);
        map2 = new GLRect(eg.glMan.staticVBO).bounds(new RectF(0.f, 0.5f, 1.f, -0.5f), -0.001f);

        // Cirrus layer, tinted with the opacity fraction, which is 0.8 for the default.
        clouds = new GLMap(eg.glMan.staticVBO).bounds(0.79f, 2.4f, 2.f).color(prefCirrusOpacity);

        if (prefCumulusCount > 0) {
            // Stays null when the count is 0; MapScene checks the count before it uses the field.
            cloudsSmall = new Clouds(eg.glMan.staticVBO, eg.glMan.cumulusAtlas, "cloud", prefCumulusCount);
        }

        if (prefAirplanesCount > 0) {
            airplanes = new Airplane[prefAirplanesCount];
            for (int a = 0; a < airplanes.length; a++) {
                // Each airplane gets its own part of the dynamic buffer for its trail. The index a
                // is passed as both constructor arguments.
                GLBufferObject obj = eg.glMan.dynamicVBO.registerObject(TRAILS_COUNT * 2);
                airplanes[a] = new Airplane(obj, a, a);
            }
        }
    }

    @Override
    public void onInitObjects() {
        if (prefAirplanesCount > 0) {
            for (int a = 0; a < airplanes.length; a++) {
                // Requires onInitGLObjects to have built the array with the current count.
                airplanes[a].reset(eg);
            }
        }
    }

    @Override
    public void onPrefsHaveBeenChanged() {
        Content.onPrefsHasBeenChanged();

        prefAirSpeed = App.getPrefs().air_speed().get();
        prefAirSize = App.getPrefs().air_size().get();
        prefAirplanesCount = AIRPLANES_COUNT_PREF_ARRAY[App.getPrefs().air_count().get()];
        prefAirShadow = App.getPrefs().air_shadow().get();
        // The hue slider 0..100 times 3.6 gives 0..360 degrees, and brightness times 0.01 gives
        // 0..1, at full saturation. For example, the jet defaults of 70 and 70 give hue 252 and
        // value 0.7. The color is then turned into the float array passed as u_color1.
        prefAirJetColor = Utils.getFloatColor(Color.HSVToColor(new float[]{3.6f * App.getPrefs().air_jet_color().get(), 1f, 0.01f * App.getPrefs().air_jet_brightness().get()}));
        prefAirFighterColor = Utils.getFloatColor(Color.HSVToColor(new float[]{3.6f * App.getPrefs().air_fighter_color().get(), 1f, 0.01f * App.getPrefs().air_fighter_brightness().get()}));
        prefAirPropellerColor = Utils.getFloatColor(Color.HSVToColor(new float[]{3.6f * App.getPrefs().air_propeller_color().get(), 1f, 0.01f * App.getPrefs().air_propeller_brightness().get()}));

        prefAirs.clear();
        if (App.getPrefs().air_jet().get()) {
            prefAirs.add(AirplaneType.JET);
            prefAirs.add(AirplaneType.JET);
            prefAirs.add(AirplaneType.JET);
        }
        if (App.getPrefs().air_fighter().get()) {
            prefAirs.add(AirplaneType.FIGHTER);
        }
        if (App.getPrefs().air_propeller().get()) {
            prefAirs.add(AirplaneType.PROPELLER);
            prefAirs.add(AirplaneType.PROPELLER);
        }

        prefCumulusCount = CLOUDS_COUNT_PREF_ARRAY[App.getPrefs().cumulus_count().get()];
        prefCumulusSpeed = App.getPrefs().cumulus_speed().get();
        // Percent sliders become fractions, e.g. 80 gives an opacity of 0.8.
        prefCirrusOpacity = App.getPrefs().cirrus_opacity().get() / 100.f;
        prefCirrusSpeed = App.getPrefs().cirrus_speed().get() / 100.f;

        // Flags the static buffer to be rebuilt with the new settings.
        eg.glMan.staticVBO.needUpdate = true;
    }
}
