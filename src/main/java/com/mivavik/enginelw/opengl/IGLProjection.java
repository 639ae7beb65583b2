/*
 * Contract for building a projection from the surface width and height.
 */
package com.mivavik.enginelw.opengl;

public interface IGLProjection {

	void init(int width, int height);
	
}
