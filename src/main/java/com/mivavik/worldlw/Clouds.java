/*
 * Draws a row of cloud sprites, each with an optional dark offset shadow, and drifts them sideways
 * by translating one shared model matrix. The constructor spreads the clouds across x from -1 to 1
 * with random size and height. draw sets the MVP from the matrix, then draws each shadow before
 * its cloud, cycling through four atlas cells. update moves the offset by speed and time and wraps
 * it from past 2 back to -2.
 */
package com.mivavik.worldlw;

import android.opengl.Matrix;

import com.mivavik.enginelw.TexAtlas;
import com.mivavik.enginelw.opengl.GL20Renderer;
import com.mivavik.enginelw.opengl.GL2DPlane;
import com.mivavik.enginelw.opengl.GLSprite;
import com.mivavik.enginelw.opengl.GLVertexBuffer;
import com.mivavik.enginelw.opengl.GLWallpaperService;

public class Clouds {
    private final String atlasPrefix;
    private final int numClouds;
    private final TexAtlas tex;
    GL2DPlane[] clouds, cloudsShadow;
    private float[] modelMatrix = new float[16];
    private float globalX;
    private float prefShadow;

    Clouds(GLVertexBuffer buff, TexAtlas tex, String atlasprefix, int numclouds) {
        this.atlasPrefix = atlasprefix;
        this.tex = tex;
        numClouds = numclouds;
        clouds = new GLSprite[numclouds];
        cloudsShadow = new GLSprite[numclouds];
        // Maps the 0–100 preference to 0–0.7, so 100 gives 0.7. At 0, no shadow sprites are built
        // and their array slots stay null; draw checks the same value before using them.
        prefShadow = App.getPrefs().cumulus_shadow().get() / 100F * 0.7f;
        for (int i = 0; i < numclouds; i++) {
            float scaley = 0.02f + (float) (Math.random() * 0.06f);
            // Spreads the clouds evenly with up to ±0.005 of jitter. With 4 clouds, i = 0..3 gives
            // x = -1, -0.5, 0, 0.5. Height runs from 0.02 to 0.08 with width twice the height, and
            // y falls in -0.25..0.25.
            float x = ((float) i / (float) numclouds) * 2f - 1f + (float) (Math.random() - 0.5f) / 100f;
            float y = ((float) (Math.random()) - 0.5f) / 2F;
            clouds[i] = new GLSprite(buff, scaley * 2f, scaley).pos(x, y, 0.8f);
            if (prefShadow > 0) {
                // The shadow sits 0.02 right of and 0.02 below its cloud, at z 0.021 against the
                // cloud's 0.8.
                cloudsShadow[i] = new GLSprite(buff, scaley * 2f, scaley).pos(x + 0.02f, y - 0.02f, 0.021f).color(0f, 0f, 0f, 0.7f * prefShadow);
            }
        }
        reset();
    }

    private void reset() {
        globalX = 0f;
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, globalX, 0f, 0f);
    }

    public void draw(GLWallpaperService.Engine eg) {
        eg.render.buildMatrix(modelMatrix).mvpMat();
        // ci cycles 1 to 4 across the clouds, so 6 clouds use cells 1, 2, 3, 4, 1, 2.
        int ci = 1;
        for (int i = 0; i < numClouds; i++) {
            tex.setAtlasArea(atlasPrefix + "_" + String.valueOf(ci), eg.render);
            if (prefShadow > 0f) {
                // The shadow is drawn in black with alpha prefShadow, and u_color is then reset to
                // opaque white for the cloud itself.
                eg.render.defShaderProgram.setUniform("u_color", 0, new float[]{0, 0, 0, prefShadow});
                eg.render.drawBufferObject(cloudsShadow[i].obj);
            }
            eg.render.defShaderProgram.setUniform("u_color", 0, new float[]{1f, 1f, 1f, 1f});
            eg.render.drawBufferObject(clouds[i].obj);
            ci++;
            if (ci > 4) ci = 1;
        }
    }

    public void update(float timedelta, GL20Renderer renderer, int speed) {
        // The step is speed/100 * 0.01 * timedelta, so speed 50 with timedelta 1 moves 0.005.
        // globalX and the incrementally translated matrix stay equal until the wrap, where the
        // matrix is rebuilt from identity at -2.
        this.globalX += ((float) speed / 100f) * 0.01f * timedelta;
        // wrap around once the clouds have drifted past the right edge
        if (this.globalX > 2f) {
            this.globalX = -2f;
            Matrix.setIdentityM(modelMatrix, 0);
            Matrix.translateM(modelMatrix, 0, globalX, 0f, 0f);
        } else Matrix.translateM(modelMatrix, 0, ((float) speed / 100f) * 0.01f * timedelta, 0f, 0f);
    }
}
