/*
 * Builds and registers the GL resources the wallpaper draws with: three shader programs, the map
 * and cloud textures, two sprite atlases, two vertex buffers with one shared layout, a
 * screen-sized framebuffer, and the projection and view objects. Each resource is created and
 * configured, then passed to an inherited registration helper, and the value that helper returns
 * is cast back and kept in a typed field. onPrefsHaveBeenChanged re-reads preferences: it may
 * switch to a random map, points the two map textures at the active map, and caches camera
 * settings in fields that drawing code reads.
 */
package com.mivavik.worldlw;

import android.opengl.GLES20;

import com.mivavik.enginelw.TexAtlas;
import com.mivavik.enginelw.opengl.GL20Renderer;
import com.mivavik.enginelw.opengl.GLFragmentShader;
import com.mivavik.enginelw.opengl.GLFrameBuffer;
import com.mivavik.enginelw.opengl.GLManager;
import com.mivavik.enginelw.opengl.GLShaderProgram;
import com.mivavik.enginelw.opengl.GLTexture;
import com.mivavik.enginelw.opengl.GLVertexBuffer;
import com.mivavik.enginelw.opengl.GLVertexShader;
import com.mivavik.enginelw.opengl.TexSource;

public class AppGLManager extends GLManager {
    /**
     * Built from GLManager rather than this class, so log lines from here carry the base class
     * name.
     */
    private static final String TAG = GLManager.class.getSimpleName();
    //programs
    protected final GLShaderProgram mapShaderProgram;
    protected final GLShaderProgram trailsShaderProgram;
    protected final GLShaderProgram objectsShaderProgram;
    //textures
    protected final GLTexture mapTex1;
    protected final GLTexture mapTex2;
    protected final GLTexture cloudsTex;
    protected final TexAtlas airplanesAtlas, cumulusAtlas;
    //vbo
    protected final GLVertexBuffer dynamicVBO;
    protected final GLVertexBuffer staticVBO;
    //fbo
    protected final GLFrameBuffer mapFBO;
    //proj+view, transitions cameras, etc
    protected final SlideProjection slideProj;
    protected final ScreenProjection screenProj;
    protected final SlideView slideView;
    //preferences
    protected int prefElevation;
    protected int prefParallax;
    protected float prefOscillation;
    protected boolean prefMaxDist;

    public AppGLManager() {
        //init programs
        mapShaderProgram = program(vs(new GLVertexShader(R.raw.vs_map)), fs(new GLFragmentShader(R.raw.fs_map)));
        mapShaderProgram.registerAttribute("a_Position");
        mapShaderProgram.registerAttribute("a_Color");
        mapShaderProgram.registerAttribute("a_TexCoordinate");
        mapShaderProgram.registerUniform("mvpMatrix", GLShaderProgram.GLShaderUniformType.FLOAT_MATRIX);
        mapShaderProgram.registerUniform("u_mode", GLShaderProgram.GLShaderUniformType.FLOAT);
        mapShaderProgram.registerUniform("u_curTime", GLShaderProgram.GLShaderUniformType.FLOAT);
        //-------------------------------------------
        trailsShaderProgram = program(vs(new GLVertexShader(R.raw.vs_trails)), fs(new GLFragmentShader(R.raw.fs_map))); // same fragment shader as the map
        trailsShaderProgram.registerAttribute("a_Position");
        trailsShaderProgram.registerAttribute("a_Color");
        trailsShaderProgram.registerAttribute("a_TexCoordinate");
        trailsShaderProgram.registerUniform("mvpMatrix", GLShaderProgram.GLShaderUniformType.FLOAT_MATRIX);
        trailsShaderProgram.registerUniform("u_atlas", GLShaderProgram.GLShaderUniformType.FLOAT_VEC4);
        trailsShaderProgram.registerUniform("u_curTime", GLShaderProgram.GLShaderUniformType.FLOAT);
        trailsShaderProgram.registerUniform("u_trailsAge", GLShaderProgram.GLShaderUniformType.FLOAT);
        //-------------------------------------------
        objectsShaderProgram = program(vs(new GLVertexShader(R.raw.vs_objects)), fs(new GLFragmentShader(R.raw.fs_objects)));
        objectsShaderProgram.registerAttribute("a_Position");
        objectsShaderProgram.registerAttribute("a_Color");
        objectsShaderProgram.registerAttribute("a_TexCoordinate");
        objectsShaderProgram.registerUniform("mvpMatrix", GLShaderProgram.GLShaderUniformType.FLOAT_MATRIX);
        objectsShaderProgram.registerUniform("u_atlas", GLShaderProgram.GLShaderUniformType.FLOAT_VEC4);
        objectsShaderProgram.registerUniform("u_color", GLShaderProgram.GLShaderUniformType.FLOAT_VEC4);
        objectsShaderProgram.registerUniform("u_color1", GLShaderProgram.GLShaderUniformType.FLOAT_VEC4);
        //init textures
        mapTex1 = (GLTexture) texture(new GLTexture(Content.getActiveMapPath() + "_1", Content.getAciveMapSource(), true, true));
        mapTex2 = (GLTexture) texture(new GLTexture(Content.getActiveMapPath() + "_2", Content.getAciveMapSource(), true, true));
        cloudsTex = (GLTexture) texture(new GLTexture("clouds", TexSource.ASSET, false, true));
        airplanesAtlas = (TexAtlas) texture(new TexAtlas("airplanes_atlas", TexSource.ASSET, false));
        // The four floats read as two corners in 0..1 texture space. For example, air_jet_1 spans
        // u 0.25–0.5 and v 0–0.25, which is the cell just right of air_jet_0.
        airplanesAtlas.addElement("air_jet_0", 0f, 0f, 0.25f, 0.25f);
        airplanesAtlas.addElement("air_jet_1", 0.25f, 0f, 0.5f, 0.25f);
        airplanesAtlas.addElement("air_propeller_0", 0f, 0.25f, 0.25f, 0.5f);
        airplanesAtlas.addElement("air_propeller_1", 0.25f, 0.25f, 0.5f, 0.5f);
        airplanesAtlas.addElement("air_fighter_0", 0f, 0.5f, 0.25f, 0.75f);
        airplanesAtlas.addElement("air_fighter_1", 0.25f, 0.5f, 0.5f, 0.75f);
        airplanesAtlas.addElement("air_jet_trail", 0.5f, 0.01f, 0.803f, 0.187f);
        airplanesAtlas.addElement("air_special_trail", 0.5f, 0.25f, 0.803f, 0.5f);
        airplanesAtlas.addElement("air_fighter_trail", 0.5f, 0.5f, 0.803f, 0.688f);
        cumulusAtlas = (TexAtlas) texture(new TexAtlas("cumulus_atlas", TexSource.ASSET, false));
        // The chained calls show that addElement returns the atlas. Clouds.draw selects names
        // prefix_1 to prefix_4 in turn, so these four cells match a "cloud" prefix.
        cumulusAtlas.addElement("cloud_1", 0f, 0f, 0.5f, 0.25f)
                .addElement("cloud_2", 0.5f, 0f, 1f, 0.25f)
                .addElement("cloud_3", 0f, 0.25f, 0.5f, 0.5f)
                .addElement("cloud_4", 0.5f, 0.25f, 1f, 0.5f);
        //init vbo
        dynamicVBO = new GLVertexBuffer(GLVertexBuffer.GLBufferLocation.CPU, GLES20.GL_STREAM_DRAW);
        // Arguments are attribute, index, offset and component count. Position takes 3 at offset
        // 0, colour 4 at offset 3, and texcoord 2 at offset 7, so each interleaved vertex has
        // 3+4+2 = 9 components.
        dynamicVBO.registerAttribute(GLVertexBuffer.GLBufferAttribute.POSITION, 0, 0, 3);
        dynamicVBO.registerAttribute(GLVertexBuffer.GLBufferAttribute.COLOR, 1, 3, 4);
        dynamicVBO.registerAttribute(GLVertexBuffer.GLBufferAttribute.TEXCOORD, 2, 7, 2);
        vbo(dynamicVBO);
        staticVBO = new GLVertexBuffer(GLVertexBuffer.GLBufferLocation.GPU, GLES20.GL_STATIC_DRAW);
        staticVBO.registerAttribute(GLVertexBuffer.GLBufferAttribute.POSITION, 0, 0, 3);
        staticVBO.registerAttribute(GLVertexBuffer.GLBufferAttribute.COLOR, 1, 3, 4);
        staticVBO.registerAttribute(GLVertexBuffer.GLBufferAttribute.TEXCOORD, 2, 7, 2);
        vbo(staticVBO);
        //init fbo
        mapFBO = new GLFrameBuffer();
        // Flags the framebuffer to take the screen's size.
        mapFBO.isScreenSize(true);
        fbo(mapFBO);
        //proj & view
        slideProj = (SlideProjection) proj(new SlideProjection());
        screenProj = (ScreenProjection) proj(new ScreenProjection());
        slideView = (SlideView) view(new SlideView(this));

    }

    /**
     * Adds the framebuffer straight to the inherited frameBuffers list. Unlike the other helpers,
     * it returns nothing, so the caller keeps its own reference.
     */
    private void fbo(GLFrameBuffer fbo) {
        frameBuffers.add(fbo);
    }

    @Override
    public void onPrefsHaveBeenChanged(GL20Renderer render) {
        App.log(TAG, "reading shared preferences for draw...");
        // Runs only when the interval is positive and has elapsed since the stored start time. The
        // interval is in hours, so an interval of 2 gives 2*60*60*1000 = 7,200,000 ms.
        if (App.getPrefs().map_random_interval().get() > 0 && System.currentTimeMillis() - App.getPrefs().map_random_start_time().get() > (App.getPrefs().map_random_interval().get() * 60 * 60 * 1000)) {
            // Resets the start time so the next switch waits a full interval, then picks a random
            // map, notifies Content, and flags the renderer to update.
            App.getPrefs().map_random_start_time().put(System.currentTimeMillis());
            App.getContent().setActiveMapRandom();
            Content.onPrefsHasBeenChanged();
            render.needUpdate = true;
        }
        // Skipped while mapTex1 is null. Otherwise both halves are repointed, so a newly chosen
        // active map, including one picked just above, is loaded.
        if (mapTex1 != null) {
            mapTex1.setPath(Content.getActiveMapPath() + "_1", Content.getAciveMapSource());
            mapTex2.setPath(Content.getActiveMapPath() + "_2", Content.getAciveMapSource());
        }
        prefParallax = App.getPrefs().parallax().get();
        prefElevation = App.getPrefs().elevation().get();
        // Stored as a percentage and turned into a fraction, so 50 becomes 0.5.
        prefOscillation = App.getPrefs().oscillation().get() / 100F;
        prefMaxDist = App.getPrefs().cam_max_dist().get();
    }

}
