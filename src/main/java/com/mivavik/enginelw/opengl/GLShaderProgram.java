/*
 * Collects attribute and uniform names, then links two already-compiled shaders into a program and
 * looks up each name's location. Register every name before init, because init binds attribute
 * indices in registration order and reads locations only for names already present. The setUniform
 * methods use the stored locations, so they need init to have run and this program to be in use.
 */
package com.mivavik.enginelw.opengl;

import android.opengl.GLES20;
import android.util.Log;

import java.util.LinkedHashMap;

import static android.opengl.GLES20.*;

public class GLShaderProgram {
    private static final String TAG = "GLShaderProgram";
    public int handle;

    /**
     * Insertion order matters: init passes the keys in this order, so the first registered
     * attribute is bound to index 0, the second to 1. Values hold 0 until init stores the real
     * location.
     */
    LinkedHashMap<String, Integer> attributes = new LinkedHashMap<>();
    LinkedHashMap<String, GLShaderUniform> uniforms = new LinkedHashMap<>();
    // Shaders
    private GLVertexShader vertexShader;
    private GLFragmentShader fragmentShader;

    public enum GLShaderUniformType{
        INT, FLOAT_VEC4, FLOAT_MATRIX, FLOAT, FLOAT_VEC3, FLOAT_ARRAY
    }

    public void registerAttribute(String name){
        attributes.put(name, 0);
    }

    public void registerUniform(String name, GLShaderUniformType t){
        uniforms.put(name, new GLShaderUniform(0, t));
    }

    /**
     * val is unboxed only for INT (Integer) and FLOAT (Float); other types read data from index 0.
     * FLOAT_VEC3 takes 3 floats, FLOAT_VEC4 takes 4, FLOAT_MATRIX takes 16 untransposed,
     * FLOAT_ARRAY takes all of data.length. The name must be registered, or un is null.
     */
    public void setUniform(String name, Object val, float[] data){
        GLShaderUniform un = uniforms.get(name);
        switch (un.type){
            case INT:
                glUniform1i(un.handle, (Integer)val);
                break;
            case FLOAT:
                glUniform1f(un.handle, (Float)val);
                break;
            case FLOAT_VEC3:
                glUniform3fv(un.handle, 1, data, 0);
                break;
            case FLOAT_VEC4:
                glUniform4fv(un.handle, 1, data, 0);
                break;
            case FLOAT_ARRAY:
                glUniform1fv(un.handle, data.length, data, 0);
                break;
            case FLOAT_MATRIX:
                glUniformMatrix4fv(un.handle, 1, false, data, 0);
                break;
        }
    }

    /**
     * A uniform registered with any other type is silently left unchanged.
     */
    public void setUniform1i(String name, int val){
        GLShaderUniform un = uniforms.get(name);
        if(un.type == GLShaderUniformType.INT)
            glUniform1i(un.handle, val);
    }

    private class GLShaderUniform {
        private final GLShaderUniformType type;
        private int handle;
        public GLShaderUniform(int loc, GLShaderUniformType typ){
            handle = loc;
            type   = typ;
        }
    }

    public GLShaderProgram(GLVertexShader vs, GLFragmentShader fs){
        vertexShader   = vs;
        fragmentShader = fs;

    }

    /**
     * Helper function to compile and link a program.
     *
     * @param vertexShaderHandle   An OpenGL handle to an already-compiled vertex shader.
     * @param fragmentShaderHandle An OpenGL handle to an already-compiled fragment shader.
     * @param attributes           Attributes that need to be bound to the program.
     * @return An OpenGL handle to the program.
     */
    public int createAndLinkProgram(int vertexShaderHandle, int fragmentShaderHandle, String[] attributes) {
        int programHandle = glCreateProgram();

        if (programHandle != 0) {
            // Bind the vertex shader to the program.
            glAttachShader(programHandle, vertexShaderHandle);

            // Bind the fragment shader to the program.
            glAttachShader(programHandle, fragmentShaderHandle);

            // Bind attributes
            if (attributes != null) {
                final int size = attributes.length;
                for (int i = 0; i < size; i++) {
                    // Index equals array position, e.g. names {"a", "b"} bind "a" to 0 and "b" to
                    // 1, before linking so they take effect.
                    glBindAttribLocation(programHandle, i, attributes[i]);
                }
            }

            glLinkProgram(programHandle);

            // Get the link status.
            final int[] linkStatus = new int[1];
            glGetProgramiv(programHandle, GL_LINK_STATUS, linkStatus, 0);

            // A failed link logs the info log, deletes the program and zeroes the handle, so the
            // check below throws.
            if (linkStatus[0] == 0) {
                // If the link failed, delete the program.
                Log.e(TAG, "Error compiling program: " + glGetProgramInfoLog(programHandle));
                glDeleteProgram(programHandle);
                programHandle = 0;
            }
        }

        // Runs on both success and failure, before the exception.
        glReleaseShaderCompiler();

        if (programHandle == 0) {
            throw new RuntimeException("Error creating program.");
        }

        boolean success = glIsProgram(programHandle);
        if (success) {
            Log.e(TAG, "Compile program: " + programHandle + " - OK");
        }
        return programHandle;
    }

    protected int createShaderProgram(String[] attrs){
        return createAndLinkProgram(vertexShader.handle, fragmentShader.handle, attrs);
    }

    /**
     * Calling again deletes the previous program first, then refreshes all stored locations
     * against the new handle. glGetAttribLocation yields -1 for a name the linked program does not
     * use.
     */
    public void init() {
        if (handle != 0) {
            glDeleteProgram(handle);
        }
        String[] attrs = attributes.keySet().toArray(new String[attributes.size()]);
        handle = createShaderProgram(attrs);
        for(String key : attributes.keySet()) {
            attributes.put(key, glGetAttribLocation(handle, key));
        }

        for(String key : uniforms.keySet()) {
            GLShaderUniform uniform = uniforms.get(key);
            uniform.handle = glGetUniformLocation(handle, key);
        }
    }
}
