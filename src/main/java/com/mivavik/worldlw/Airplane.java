package com.mivavik.worldlw;

import android.opengl.Matrix;

import com.mivavik.enginelw.opengl.GLBufferObject;

import org.veldania.util.vecmath.Vec2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * One airplane. It crosses the map from one edge to the opposite one (mode 0), dropping trail
 * points on its way. Once off the map its sprite is hidden while the trail ages out (mode 3), then
 * a new flight starts with a type drawn from the enabled kinds. With no kind enabled it stays off
 * (mode 4).
 */
public class Airplane {

    public enum AirplaneType {JET, FIGHTER, PROPELLER}

    /**
     * Sprite size multiplier, indexed by the air_size pref (0..4).
     */
    public static final float[] MULTS_BY_PREF = new float[]{0.5f, 0.75f, 1f, 1.25f, 1.5f};
    /**
     * Flight height by type: jets and fighters fly above the cumulus (z 0.8), propellers under it.
     */
    public static final float[] HEIGHTS_BY_TYPE = new float[]{1.2f, 1.0f, 0.5f};
    /**
     * Seconds a trail point lives, by type.
     */
    public static final float[] TRAIL_AGE_BY_TYPE = new float[]{12f, 6f, 2f};
    /**
     * Map units per second at air_speed 2.
     */
    private static final float[] SPEEDS_BY_TYPE = new float[]{0.04f, 0.08f, 0.025f};

    private static final int MODE_FLY = 0;
    static final int MODE_HIDDEN = 3;
    static final int MODE_OFF = 4;

    // The map spans x -1..1 and y -0.5..0.5; a plane is off it once past the margin.
    private static final float MAP_X = 1f;
    private static final float MAP_Y = 0.5f;
    private static final float MARGIN = 0.05f;
    private static final float TURN_RATE = 0.15f;
    private static final float START_DELAY = 0.5f;

    public int curMode = MODE_OFF;
    public AirplaneType type = AirplaneType.JET;
    public int skin;
    public float[] modelShadowMatrix = new float[16];
    public int totalTrails;
    public ShortBuffer trailIndicesBuffer;

    private final GLBufferObject obj;
    private final int index;
    private final int order;
    private final TrailPoint[] trail = new TrailPoint[ObjectsStorage.TRAILS_COUNT];
    private int oldest;
    private int flights;
    private boolean firstFlight;
    private float wait;
    private float sinceTrail;
    private float texTime;
    private float speed;
    private float heading;
    private final Vec2 pos = new Vec2();
    private final Vec2 lastTrailPos = new Vec2();
    private final Vec2 target = new Vec2();

    /**
     * @param obj   this plane's part of the dynamic VBO, two vertices per trail point
     * @param index skins alternate with it from plane to plane
     * @param order place in the start queue: the first flight waits order * START_DELAY seconds
     */
    public Airplane(GLBufferObject obj, int index, int order) {
        this.obj = obj;
        this.index = index;
        this.order = order;
        for (int i = 0; i < trail.length; i++) {
            trail[i] = new TrailPoint();
        }
        trailIndicesBuffer = ByteBuffer.allocateDirect(trail.length * 2 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        Matrix.setIdentityM(modelShadowMatrix, 0);
    }

    public void reset(AppService.AppEngine eg) {
        clear();
        curMode = eg.storage.prefAirs.isEmpty() ? MODE_OFF : MODE_HIDDEN;
        wait = order * START_DELAY;
        firstFlight = true;
    }

    public void clear() {
        curMode = MODE_OFF;
        for (TrailPoint tp : trail) {
            tp.isAlive = false;
        }
        oldest = 0;
        totalTrails = 0;
        trailIndicesBuffer.clear();
    }

    public void update(float dt, AppService.AppEngine eg) {
        float maxAge = TRAIL_AGE_BY_TYPE[type.ordinal()];
        for (int k = 0; k < totalTrails; k++) {
            trail[(oldest + k) % trail.length].update(dt);
        }
        // points die oldest first
        while (totalTrails > 0 && trail[oldest].age >= maxAge) {
            trail[oldest].isAlive = false;
            oldest = (oldest + 1) % trail.length;
            totalTrails--;
        }

        if (curMode == MODE_FLY) {
            fly(dt);
            if (Math.abs(pos.x) > MAP_X + MARGIN || Math.abs(pos.y) > MAP_Y + MARGIN) {
                curMode = MODE_HIDDEN;
            } else {
                sinceTrail += dt;
                // 150 points cover a whole trail age, which leaves room in the TRAILS_COUNT ring
                if (sinceTrail >= maxAge / (ObjectsStorage.TRAILS_COUNT - 2)) {
                    sinceTrail = 0;
                    addTrailPoint(eg.render.curTime);
                }
            }
        } else if (curMode == MODE_HIDDEN) {
            wait -= dt;
            if (wait <= 0 && totalTrails == 0) {
                start(eg);
            }
        }

        trailIndicesBuffer.clear();
        for (int k = 0; k < totalTrails; k++) {
            short ind = trail[(oldest + k) % trail.length].index;
            trailIndicesBuffer.put(ind).put((short) (ind + 1));
        }
        trailIndicesBuffer.position(0);

        Matrix.setIdentityM(modelShadowMatrix, 0);
        Matrix.translateM(modelShadowMatrix, 0, pos.x, pos.y, 0f);
        // sprites point up (+y) at heading 90 degrees
        Matrix.rotateM(modelShadowMatrix, 0, (float) Math.toDegrees(heading) - 90f, 0f, 0f, 1f);
    }

    /**
     * A new flight from one edge of the map toward the opposite one. The first flight after a reset
     * starts somewhere along its route, so the sky is not empty when the wallpaper opens.
     */
    private void start(AppService.AppEngine eg) {
        if (eg.storage.prefAirs.isEmpty()) {
            curMode = MODE_OFF;
            return;
        }
        type = eg.storage.prefAirs.get((int) (Math.random() * eg.storage.prefAirs.size()));
        skin = (index + flights) % 2;
        flights++;
        speed = SPEEDS_BY_TYPE[type.ordinal()] * (eg.storage.prefAirSpeed + 1) / 3f;

        float side = Math.random() < 0.5 ? -1f : 1f;
        if (Math.random() < 0.7) {
            pos.set(side * MAP_X, rand(MAP_Y * 0.8f));
            target.set(-side * (MAP_X + 2 * MARGIN), rand(MAP_Y * 0.8f));
        } else {
            pos.set(rand(MAP_X * 0.9f), side * MAP_Y);
            target.set(rand(MAP_X * 0.9f), -side * (MAP_Y + 2 * MARGIN));
        }
        if (firstFlight) {
            float p = (float) Math.random();
            pos.set(pos.x + (target.x - pos.x) * p, pos.y + (target.y - pos.y) * p);
            firstFlight = false;
        }
        heading = (float) Math.atan2(target.y - pos.y, target.x - pos.x) + rand(0.3f);
        lastTrailPos.set(pos.x - (float) Math.cos(heading) * 0.001f, pos.y - (float) Math.sin(heading) * 0.001f);
        sinceTrail = 0;
        curMode = MODE_FLY;
    }

    /**
     * Turns toward the target at TURN_RATE at most, then moves along the heading.
     */
    private void fly(float dt) {
        float diff = (float) Math.atan2(target.y - pos.y, target.x - pos.x) - heading;
        while (diff > Math.PI) diff -= 2 * Math.PI;
        while (diff < -Math.PI) diff += 2 * Math.PI;
        heading += Math.max(-TURN_RATE * dt, Math.min(TURN_RATE * dt, diff));
        pos.set(pos.x + (float) Math.cos(heading) * speed * dt, pos.y + (float) Math.sin(heading) * speed * dt);
        texTime += speed * dt * 10f;
    }

    private void addTrailPoint(float birthTime) {
        int slot = (oldest + totalTrails) % trail.length;
        trail[slot].set(obj, slot, (short) (obj.offset + slot * 2), pos, HEIGHTS_BY_TYPE[type.ordinal()], lastTrailPos, texTime, birthTime);
        lastTrailPos.set(pos);
        totalTrails++;
    }

    private static float rand(float range) {
        return (float) (Math.random() * 2 - 1) * range;
    }
}
