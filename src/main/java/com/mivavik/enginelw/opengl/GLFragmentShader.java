/*
 * Compiles a fragment shader whose source is read from the raw resource given at construction.
 * init can be called again, for example after the GL context is rebuilt, and deletes the earlier
 * shader first. If compiling fails the info log is written and handle is reset to 0, so callers
 * find 0 rather than a broken shader.
 */
package com.mivavik.enginelw.opengl;

import android.opengl.GLES20;
import android.util.Log;

import com.mivavik.enginelw.BaseApp;
import com.mivavik.enginelw.utils.RawResourceReader;

public class GLFragmentShader
{
    private static final String TAG = "GLFragmentShader";

    private int id;
    protected int handle;

    public GLFragmentShader(int srcId)
    {
        id = srcId;
    }

    protected void init()
    {
        if (handle != 0)
        {
            GLES20.glDeleteShader(handle);
        }

        handle = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        if (handle == 0) throw new RuntimeException("Error creating fragment shader.");

        GLES20.glShaderSource(handle, RawResourceReader.readTextFileFromRawResource(BaseApp.getContext(), id));
        GLES20.glCompileShader(handle);

        final int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(handle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

        if (compileStatus[0] == 0)
        {
            Log.e(TAG, "Error compiling fs: " + GLES20.glGetShaderInfoLog(handle));
            GLES20.glDeleteShader(handle);
            handle = 0;
        }

        // glIsShader is false for 0, so the OK line is only logged after a successful compile.
        if (GLES20.glIsShader(handle))
        {
            Log.e(TAG, "Compile fragment shader: " + handle + " - OK");
        }
    }
}
