/*
 * Robolectric tests for the engine's GL helpers: OBJ model loading, vertex filling by particles,
 * rectangles and cubes, cube map and texture loading from files, and array uniforms. Geometry
 * tests write into a CPU-side GLVertexBuffer and read its float buffer back. The GL call tests
 * swap in RecordingGLES20, which records a few calls in a static list. Images are written with
 * ImageIO into a TemporaryFolder.
 */
package com.mivavik.enginelw.opengl;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.opengl.GLES20;

import com.mivavik.enginelw.BaseApp;
import com.mivavik.worldlw.host.ShadowGLES20WithRenderer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class GLPartsTest {
    /** The host's GPU driver, also noting the texture and uniform calls that reach it. */
    @Implements(GLES20.class)
    public static class RecordingGLES20 extends ShadowGLES20WithRenderer {
        /**
         * Static and shared by every test, so each recording test clears it right before the steps
         * it checks. Only these three calls are recorded, and only by target or count.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation protected static void glBindTexture(int target, int texture) {
            calls.add("bind " + target);
        }

        @Implementation protected static void glTexParameteri(int target, int pname, int param) {
            calls.add("param " + target);
        }

        @Implementation protected static void glUniform1fv(int location, int count, float[] v, int offset) {
            calls.add("uniform1fv " + count);
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A client-side buffer laid out as the app's: position 3, color 4, texcoord 2. */
    private static GLVertexBuffer appLayout() {
        // Each vertex takes 9 floats: position 3, color 4, texcoord 2, as the expected arrays
        // below show.
        return new GLVertexBuffer(GLVertexBuffer.GLBufferLocation.CPU, GLES20.GL_STATIC_DRAW)
                .registerAttribute(GLVertexBuffer.GLBufferAttribute.POSITION, 0, 0, 3)
                .registerAttribute(GLVertexBuffer.GLBufferAttribute.COLOR, 1, 3, 4)
                .registerAttribute(GLVertexBuffer.GLBufferAttribute.TEXCOORD, 2, 7, 2);
    }

    private static float[] filled(GLVertexBuffer vbo) {
        vbo.allocate();
        vbo.fill();
        // Reads the whole capacity, so the expected arrays must cover every allocated vertex. The
        // rewind is needed because filling leaves the position at the end.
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
            // The entry sits under "assets/" as in an app package, so addAssetPath finds it as
            // "tri.obj".
            zip.putNextEntry(new ZipEntry("assets/tri.obj"));
            zip.write(("# one triangle\nv 0 0 0\nv 1 0 0\nv 0 2 0\nvt 0 0.25\nvt 1 0.25\nvt 0 1\n"
                    + "vn 0 0 1\nf 1/1/1 2/2/1 3/3/1\n").getBytes(StandardCharsets.UTF_8));
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        Field context = BaseApp.class.getDeclaredField("context");
        context.setAccessible(true);
        // BaseApp's static context is replaced through reflection by a wrapper that returns this
        // AssetManager. The finally block puts back the application so later tests are unaffected.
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
            // Traced with scale 2: vertex (1,0,0) becomes (2,0,0) and (0,2,0) becomes (0,4,0). A
            // vt of 0.25 becomes 0.75 and 1 becomes 0, and the color defaults to white.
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

        // Each particle gives one red vertex with texcoord 0,0, shifted -1 in x and +1 in y (half
        // of scale 2), so (0,0) gives (-1,1) and (3,3) gives (2,4). The rectangle follows as four
        // white vertices at z 10.1 with texcoords 0 or 1.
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

        // With the last flag false, the six suffixed files load one per face; with it true, one
        // file fills texArray[0] and texArray[1] stays null.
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

    @Test
    public void cubeIsWrittenIntoItsBufferObject() {
        GLVertexBuffer vbo = new GLVertexBuffer(GLVertexBuffer.GLBufferLocation.CPU, GLES20.GL_STATIC_DRAW)
                .registerAttribute(GLVertexBuffer.GLBufferAttribute.POSITION, 0, 0, 3)
                .registerAttribute(GLVertexBuffer.GLBufferAttribute.TEXCOORD, 1, 3, 2);
        GLBufferObject obj = vbo.registerObject(36);
        vbo.allocate();
        new GLCube(obj, 2f);

        // 36 vertices of 5 floats each give position 180 after writing.
        assertEquals(180, vbo.buffer.position());
        float[] front = new float[10];
        vbo.buffer.rewind();
        vbo.buffer.get(front);
        // The first two vertices: (-2,2,2) with texcoord 0,0 and (-2,-2,2) with texcoord 0,1, so
        // size 2 puts each face at distance 2.
        assertArrayEquals(new float[] {-2, 2, 2, 0, 0, -2, -2, 2, 0, 1}, front, 1e-6f);
    }

    @Test
    @Config(shadows = RecordingGLES20.class)
    public void cubeMapTextureIsBoundAndTunedAsACubeMap() throws Exception {
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", tmp.newFile("sky.png"));
        GLTexture sky = new GLTexture(tmp.getRoot().getPath() + "/sky", TexSource.MEMORY_CARD, true, false,
                GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_X, true);
        RecordingGLES20.calls.clear();
        sky.gen();
        sky.load();
        sky.fineTune();

        String cube = " " + GLES20.GL_TEXTURE_CUBE_MAP;
        // The texture is made for the face target NEGATIVE_X, yet the bind and all four parameter
        // calls use GL_TEXTURE_CUBE_MAP.
        assertEquals(Arrays.asList("bind" + cube, "param" + cube, "param" + cube, "param" + cube, "param" + cube),
                RecordingGLES20.calls);
    }

    @Test
    public void textureLoadSurvivesAMissingOrUndecodableFile() throws Exception {
        String dir = tmp.getRoot().getPath() + "/";
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", tmp.newFile("land.png"));
        Files.write(tmp.newFile("broken.png").toPath(), "not an image".getBytes(StandardCharsets.UTF_8));
        GLTexture tex = new GLTexture(dir + "land", TexSource.MEMORY_CARD, false, false);
        tex.load();
        assertEquals(TexFormat.PNG, tex.format);

        tex.setPath(dir + "missing", TexSource.MEMORY_CARD);
        tex.load();
        // The same object is reused through setPath; a missing file leaves NO_FORMAT and no
        // pending update.
        assertEquals(TexFormat.NO_FORMAT, tex.format);
        assertFalse(tex.isNeedUpdate);

        // as a device's decoder: no bitmap for data that is not an image
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        tex.setPath(dir + "broken", TexSource.MEMORY_CARD);
        tex.load();
        assertFalse(tex.isNeedUpdate);
    }

    @Test
    @Config(shadows = RecordingGLES20.class)
    public void floatArrayUniformUploadsEveryValue() {
        GLShaderProgram program = new GLShaderProgram(null, null);
        program.registerUniform("u_weights", GLShaderProgram.GLShaderUniformType.FLOAT_ARRAY);
        RecordingGLES20.calls.clear();
        program.setUniform("u_weights", null, new float[] {0.25f, 0.5f, 0.25f});
        // All three values go up in a single glUniform1fv call with count 3.
        assertEquals(Arrays.asList("uniform1fv 3"), RecordingGLES20.calls);
    }
}
