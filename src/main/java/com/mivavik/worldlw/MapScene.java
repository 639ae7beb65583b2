/*
 * Renders one frame of the world map scene with OpenGL ES 2.0 and advances its moving objects.
 * update moves the cumulus clouds and every airplane that is not switched off. draw paints in a
 * fixed back-to-front order: the two map halves, propeller planes, cumulus clouds, jets and
 * fighters, the planes' trails, and last the cirrus layer. All objects, counts and colors come
 * from the engine's storage, and all shaders, textures and vertex buffers come from its GL
 * manager, so both must be set up before the first frame. Each pass binds its own program, blend
 * mode, texture atlas and buffer, so a pass that is moved must take that setup with it.
 */
package com.mivavik.worldlw;

import android.opengl.GLES20;

import com.mivavik.enginelw.ISceneCallback;
import com.mivavik.enginelw.opengl.GL20Renderer;
import com.mivavik.enginelw.opengl.GLBufferObject;
import com.mivavik.enginelw.opengl.GLVertexBuffer;

public class MapScene implements ISceneCallback {

    private final static String TAG = MapScene.class.getSimpleName();

    /**
     * Engine handle set once in the constructor. It gives access to storage (scene objects and
     * preferences), render (matrices, shaders, blending) and glMan (buffers, textures, shader
     * programs).
     */
    private AppService.AppEngine eg;

    public MapScene(AppService.AppEngine engine) {
        this.eg = engine;
    }

    @Override
    public void onPrefsHaveBeenChanged() {
    }

    @Override
    public void update(float dt) {
        // The guard is needed because ObjectsStorage first sets cloudsSmall to null and then
        // creates it only when the cumulus count is above zero.
        if (eg.storage.prefCumulusCount > 0) {
            eg.storage.cloudsSmall.update(dt, eg.render, eg.storage.prefCumulusSpeed);
        }

        // ObjectsStorage allocates the airplanes array only when the count is above zero, so this
        // guard keeps the loop away from it otherwise.
        if (eg.storage.prefAirplanesCount > 0) {
            for (int a = 0; a < eg.storage.airplanes.length; a++) {
                Airplane air = eg.storage.airplanes[a];
                // Planes that are off are skipped here and in every draw pass. Hidden planes are still
                // updated and keep drawing trails, but their sprites are hidden.
                if (air.curMode != Airplane.MODE_OFF) {
                    air.update(dt, eg);
                }
            }
        }
    }

    @Override
    public void destroy() {

    }

    private void reset() {

    }

    @Override
    public void draw(long lastTime, long startTime, float timeSec, float deltaTime) {
        // Setup shared by every pass: clear the frame, load the slide projection and view matrices
        // used by the later mvpMat calls, and bind the static buffer that holds the maps, plane
        // sprites, shadows and clouds.
        eg.render.clear();
        eg.render.setMatrices(eg.glMan.slideProj.getMatrix(), eg.glMan.slideView.getMatrix());
        GL20Renderer.checkGLError("");

        eg.glMan.staticVBO.bind();
        GL20Renderer.checkGLError("");

        GLES20.glUseProgram(0);
        GL20Renderer.checkGLError("");

        // Draw map background
        eg.render.useProgram(eg.glMan.mapShaderProgram);
        // The map shader runs with u_mode 0 for the flat map. The cirrus pass at the end reuses
        // this same program with u_mode set to the cirrus speed instead.
        eg.render.defShaderProgram.setUniform("u_mode", 0.f, null);
        eg.render.setBlendMode(GLES20.GL_FALSE, 0);
        eg.render.buildMatrix().mvpMat();
        GL20Renderer.checkGLError("");

        // Draw Maps
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, eg.glMan.mapTex1.handle);
        // The map is split into two rectangles, the left half at x -1..0 and the right half at
        // 0..1 as built in ObjectsStorage. Each has its own texture, so a texture must be bound
        // before each of the two draws.
        eg.render.drawBufferObject(eg.storage.map1.obj);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, eg.glMan.mapTex2.handle);
        eg.render.drawBufferObject(eg.storage.map2.obj);

        // Draw airplane elements

        eg.render.useProgram(eg.glMan.objectsShaderProgram);
        // Standard alpha blending for plane sprites and shadows, so the shadow's 0.6 alpha darkens
        // the map beneath it instead of covering it.
        eg.render.setBlendMode(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        boolean curAir = false;

        // Propeller planes are drawn before the cumulus clouds, so clouds can pass over them. Jets
        // and fighters are drawn after the clouds and stay on top.
        if (eg.storage.prefAirplanesCount > 0) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, eg.glMan.airplanesAtlas.handle);
            curAir = false;
            for (int a = 0; a < eg.storage.airplanes.length; a++) {
                Airplane air = eg.storage.airplanes[a];
                if (air.curMode != Airplane.MODE_HIDDEN && air.curMode != Airplane.MODE_OFF && air.type == Airplane.AirplaneType.PROPELLER) {
                    // The atlas area is chosen by a name built from the skin, e.g. a skin of 2
                    // gives "air_propeller_2". It has to be set before the draw because it applies
                    // to the airplanes atlas bound above.
                    eg.glMan.airplanesAtlas.setAtlasArea("air_propeller_" + air.skin, eg.render);

                    eg.render.defShaderProgram.setUniform("u_color1", 0, eg.storage.prefAirPropellerColor);
                    // One model matrix serves both the shadow and the sprite. ObjectsStorage built
                    // the propeller shadow at z 0.2 and the sprite at the propeller's type height,
                    // which is what separates the two on screen.
                    eg.render.buildMatrix(air.modelShadowMatrix).mvpMat();
                    if (eg.storage.prefAirShadow) {
                        // The shadow is tinted black at 60% alpha. The whole shadow draw is
                        // skipped when shadows are turned off in preferences.
                        eg.render.defShaderProgram.setUniform("u_color", 0, new float[]{0.f, 0.f, 0.f, 0.6f});
                        eg.render.drawBufferObject(eg.storage.airPropellerShadow.obj);
                        GL20Renderer.checkGLError("");
                    }

                    // u_color must be set back to opaque white here, because the shadow draw left
                    // it black.
                    eg.render.defShaderProgram.setUniform("u_color", 0, new float[]{1.f, 1.f, 1.f, 1.f});
                    eg.render.drawBufferObject(eg.storage.airPropeller.obj);
                    GL20Renderer.checkGLError("");
                }

                if (!curAir) {
                    curAir = true;
                } else {
                    curAir = false;
                }
            }
        }

        // Draw clouds

        if (eg.storage.prefCumulusCount > 0) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, eg.glMan.cumulusAtlas.handle);
            eg.storage.cloudsSmall.draw(eg);
        }

        // Draw airplanes jet+fighters

        if (eg.storage.prefAirplanesCount > 0) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, eg.glMan.airplanesAtlas.handle);
            curAir = false;
            for (int a = 0; a < eg.storage.airplanes.length; a++) {
                Airplane air = eg.storage.airplanes[a];
                if (air.curMode != Airplane.MODE_HIDDEN && air.curMode != Airplane.MODE_OFF && air.type != Airplane.AirplaneType.PROPELLER) {
                    // Only the JET and FIGHTER branches assign these; propellers are already
                    // excluded by the condition above.
                    GLBufferObject obj = null;
                    GLBufferObject objShadow = null;

                    if (air.type == Airplane.AirplaneType.JET) {
                        eg.glMan.airplanesAtlas.setAtlasArea("air_jet_" + air.skin, eg.render);
                        eg.render.defShaderProgram.setUniform("u_color1", 0, eg.storage.prefAirJetColor);
                        obj = eg.storage.airJet.obj;
                        objShadow = eg.storage.airJetShadow.obj;
                    } else if (air.type == Airplane.AirplaneType.FIGHTER) {
                        eg.glMan.airplanesAtlas.setAtlasArea("air_fighter_" + air.skin, eg.render);
                        eg.render.defShaderProgram.setUniform("u_color1", 0, eg.storage.prefAirFighterColor);
                        obj = eg.storage.airFighter.obj;
                        objShadow = eg.storage.airFighterShadow.obj;
                    }
                    eg.render.buildMatrix(air.modelShadowMatrix).mvpMat();
                    if (eg.storage.prefAirShadow) {
                        eg.render.defShaderProgram.setUniform("u_color", 0, new float[]{0.f, 0.f, 0.f, 0.6f});
                        eg.render.drawBufferObject(objShadow);
                        GL20Renderer.checkGLError("");
                    }

                    eg.render.defShaderProgram.setUniform("u_color", 0, new float[]{1.f, 1.f, 1.f, 1.f});
                    eg.render.drawBufferObject(obj);
                    GL20Renderer.checkGLError("");
                }
                if (!curAir) {
                    curAir = true;
                } else {
                    curAir = false;
                }
            }
        }

        // The static buffer's attributes are released before the dynamic trail buffer is bound, so
        // the trail draws read their vertices from the right buffer.
        eg.glMan.staticVBO.unbindVertsAttrs();
        GLVertexBuffer.unbind();
        GL20Renderer.checkGLError("");

        // Draw airplane trails
        eg.glMan.dynamicVBO.bindGLBufferLocally();
        eg.render.useProgram(eg.glMan.trailsShaderProgram);
        eg.render.mvpMat();
        // Elapsed time in seconds since the scene start, e.g. a lastTime 12500 ms after startTime
        // gives 12.5. The cirrus pass sets the same value on the map shader.
        eg.render.defShaderProgram.setUniform("u_curTime", (lastTime - startTime) / 1000.f, null);
        GL20Renderer.checkGLError("");

        eg.render.buildMatrix().mvpMat();
        GL20Renderer.checkGLError("");
        // Additive blending (source alpha, one), so overlapping trail segments brighten each other
        // instead of covering each other.
        eg.render.setBlendMode(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        if (eg.storage.prefAirplanesCount > 0) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, eg.glMan.airplanesAtlas.handle);

            for (int a = 0; a < eg.storage.airplanes.length; a++) {
                Airplane air = eg.storage.airplanes[a];

                // Set for every plane, including planes that are off, to the type's trail age
                // minus one. The table is indexed by the type's ordinal, so it needs one entry per
                // AirplaneType.
                eg.render.defShaderProgram.setUniform("u_trailsAge", Airplane.TRAIL_AGE_BY_TYPE[air.type.ordinal()] - 1.f, null);

                if (air.curMode != Airplane.MODE_OFF) {
                    if (air.type == Airplane.AirplaneType.FIGHTER) {
                        eg.glMan.airplanesAtlas.setAtlasArea("air_fighter_trail", eg.render);
                        // Each trail point has two vertices, so totalTrails points make a strip of
                        // totalTrails * 2 indices read from the plane's own index buffer. The
                        // plane's buffer object holds TRAILS_COUNT * 2 vertices. Propeller planes
                        // draw no trail.
                        GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, air.totalTrails * 2, GLES20.GL_UNSIGNED_SHORT, air.trailIndicesBuffer);
                    } else if (air.type == Airplane.AirplaneType.JET) {
                        eg.glMan.airplanesAtlas.setAtlasArea("air_jet_trail", eg.render);
                        GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, air.totalTrails * 2, GLES20.GL_UNSIGNED_SHORT, air.trailIndicesBuffer);
                    }
                }
            }
        }

        GLVertexBuffer.unbind();
        eg.glMan.dynamicVBO.unbindVertsAttrs();
        GL20Renderer.checkGLError("");

        // Draw cirrus clouds (static model)
        eg.render.useProgram(eg.glMan.mapShaderProgram);
        // The cirrus layer is drawn last, on top of everything, and is skipped when its opacity
        // preference is 0. The static buffer is bound again because it was released before the
        // trails.
        if (eg.storage.prefCirrusOpacity > 0) {
            eg.glMan.staticVBO.bind();
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, eg.glMan.cloudsTex.handle);
            // u_mode carries the cirrus speed, which is the preference divided by 100 (e.g. 70
            // gives 0.7), and u_curTime carries the elapsed seconds.
            eg.render.defShaderProgram.setUniform("u_mode", eg.storage.prefCirrusSpeed, null);
            eg.render.defShaderProgram.setUniform("u_curTime", (lastTime - startTime) / 1000.f, null);
            GL20Renderer.checkGLError("");

            eg.render.drawBufferObject(eg.storage.clouds.obj);

            eg.glMan.staticVBO.unbindVertsAttrs();
            GLVertexBuffer.unbind();
            GL20Renderer.checkGLError("");
        }
    }
}
