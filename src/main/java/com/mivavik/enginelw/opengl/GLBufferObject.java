/*
 * Describes a run of vertices inside a GLVertexBuffer. GL20Renderer.drawBufferObject passes offset
 * and count to glDrawArrays with renderType, which starts as GL_TRIANGLE_STRIP.
 */
package com.mivavik.enginelw.opengl;

import android.opengl.GLES20;

public class GLBufferObject {
	public GLVertexBuffer host;
	public int offset;
    public int rawOffset;
	public int count;
	protected IGLPrimitiveCallback primCallback = null;
	public int renderType = GLES20.GL_TRIANGLE_STRIP;

    /**
     * Package-private; code outside the package uses the constructor that takes a callback.
     */
    GLBufferObject(GLVertexBuffer host, int offset, int rawOffset,  int count) {
        this.host = host;
		this.offset = offset;
        this.rawOffset = rawOffset;
		this.count = count;
	}

    public GLBufferObject(GLVertexBuffer host, int offset, int rawOffset, int count,
                          IGLPrimitiveCallback callback) {
        this(host, offset, rawOffset, count);
		primCallback = callback;
	}
}
