/*
 * Compiles a GLSL vertex shader whose source text is read from an Android raw resource, and keeps
 * the resulting GL shader name in handle. init must run on a thread with a current GL context, and
 * a handle of 0 afterwards means compilation failed.
 */
package com.mivavik.enginelw.opengl;

import android.opengl.GLES20;
import android.util.Log;

import com.mivavik.enginelw.BaseApp;
import com.mivavik.enginelw.utils.RawResourceReader;

public class GLVertexShader {

	private static final String TAG = GLVertexShader.class.getSimpleName();
	
	private int id = -1;
	protected int handle = 0;
	
	public GLVertexShader(int id){
		this.id = id;
	}
	
	/**
	 * Each call first deletes any earlier shader, so repeated calls leave at most one live shader.
	 */
	protected void init(){
		// Compile vertex shader
		if (handle != 0){
			GLES20.glDeleteShader(handle);
		}
		
		handle = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
		if (handle != 0) {
			GLES20.glShaderSource(handle, RawResourceReader.readTextFileFromRawResource(BaseApp.getContext(), id));
			GLES20.glCompileShader(handle);
			
			// Get the compilation status.
            final int[] compileStatus = new int[1];
            GLES20.glGetShaderiv(handle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
            
            // If the compilation failed, delete the shader.
            if (compileStatus[0] == 0)
            {
                Log.e(TAG, "Error compiling vs: " + GLES20.glGetShaderInfoLog(handle));
                GLES20.glDeleteShader(handle);
                handle = 0;
            }
            
            // glIsShader is false for name 0, so success is logged only when compilation passed.
            if ( GLES20.glIsShader( handle ) ) {
				Log.e(TAG, "Compile vertex shader: " + handle + " - OK");
			}
            
		}else{
			throw new RuntimeException("Error creating vertex shader.");
		}
	}
}
