package com.mivavik.enginelw.opengl;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.opengl.GLES20;

import com.mivavik.enginelw.BaseApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class GLPartsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A client-side buffer laid out as the app's: position 3, color 4, texcoord 2. */
    private static GLVertexBuffer appLayout() {
        return new GLVertexBuffer(GLVertexBuffer.GLBufferLocation.CPU, GLES20.GL_STATIC_DRAW)
                .registerAttribute(GLVertexBuffer.GLBufferAttribute.POSITION, 0, 0, 3)
                .registerAttribute(GLVertexBuffer.GLBufferAttribute.COLOR, 1, 3, 4)
                .registerAttribute(GLVertexBuffer.GLBufferAttribute.TEXCOORD, 2, 7, 2);
    }

    private static float[] filled(GLVertexBuffer vbo) {
        vbo.allocate();
        vbo.fill();
        float[] all = new float[vbo.buffer.capacity()];
        vbo.buffer.rewind();
        vbo.buffer.get(all);
        return all;
    }

    @Test
    public void objAssetBecomesScaledTrianglesWithVFlipped() throws Exception {
        // The model ships as an asset: here an asset package of its own behind the app's context.
        File apk = tmp.newFile("model.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/tri.obj"));
            zip.write(("# one triangle\nv 0 0 0\nv 1 0 0\nv 0 2 0\nvt 0 0.25\nvt 1 0.25\nvt 0 1\n"
                    + "vn 0 0 1\nf 1/1/1 2/2/1 3/3/1\n").getBytes(StandardCharsets.UTF_8));
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        Field context = BaseApp.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        });
        try {
            GLVertexBuffer vbo = appLayout();
            GLOBJ obj = new GLOBJ().load(vbo, "tri.obj", 2f);

            assertEquals(GLES20.GL_TRIANGLES, obj.obj.renderType);
            assertArrayEquals(new float[] {
                    0, 0, 0, 1, 1, 1, 1, 0, 0.75f,
                    2, 0, 0, 1, 1, 1, 1, 1, 0.75f,
                    0, 4, 0, 1, 1, 1, 1, 0, 0}, filled(vbo), 1e-6f);
        } finally {
            context.set(null, RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void particlesAndRectangleFillTheirVertices() {
        GLVertexBuffer vbo = appLayout();
        GLParticles parts = new GLParticles(2).scale(2, 2).color(1, 0, 0, 1);
        parts.pos(0, 0, 0, 5).pos(1, 3, 3, 5);
        parts.allocate(vbo);
        new GLRectangle(vbo, -1, 1, 1, -1);

        assertArrayEquals(new float[] {
                -1, 1, 5, 1, 0, 0, 1, 0, 0,
                2, 4, 5, 1, 0, 0, 1, 0, 0,
                -1, 1, 10.1f, 1, 1, 1, 1, 0, 0,
                -1, -1, 10.1f, 1, 1, 1, 1, 0, 1,
                1, 1, 10.1f, 1, 1, 1, 1, 1, 0,
                1, -1, 10.1f, 1, 1, 1, 1, 1, 1}, filled(vbo), 1e-6f);
    }

    @Test
    public void cubeMapLoadsSixFacesOrOne() throws Exception {
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
        for (String face : new String[] {"sky_xn", "sky_x", "sky_yn", "sky_y", "sky_zn", "sky_z", "one"}) {
            ImageIO.write(image, "png", tmp.newFile(face + ".png"));
        }
        String dir = tmp.getRoot().getPath() + "/";

        GLCubeMap six = new GLCubeMap(dir + "sky", TexSource.MEMORY_CARD, false, false);
        six.load();
        for (GLTexture face : six.texArray) {
            assertEquals(TexFormat.PNG, face.format);
            assertFalse(face.isNeedUpdate);
        }

        GLCubeMap one = new GLCubeMap(dir + "one", TexSource.MEMORY_CARD, false, true);
        one.load();
        assertEquals(TexFormat.PNG, one.texArray[0].format);
        assertFalse(one.texArray[0].isNeedUpdate);
        assertNull(one.texArray[1]);
    }
}
