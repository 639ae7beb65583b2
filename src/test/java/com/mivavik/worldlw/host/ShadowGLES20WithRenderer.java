package com.mivavik.worldlw.host;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * The GPU driver's part: Robolectric's GLES20 has no renderer string, which GLInfo.init reads.
 */
@Implements(GLES20.class)
public class ShadowGLES20WithRenderer extends ShadowGLES20 {

    @Implementation
    protected static String glGetString(int name) {
        return name == GLES20.GL_RENDERER ? "Robolectric host renderer" : "";
    }
}
