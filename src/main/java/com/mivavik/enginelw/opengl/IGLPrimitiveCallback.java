package com.mivavik.enginelw.opengl;

/**
 * Called by GLVertexBuffer.fill, only while that buffer is dirty.
 */
public interface IGLPrimitiveCallback {

	/*
	 * Callback for filling the primitive data to the shared global vertex array
	 */
	public void fillVertsBuffer();
}
