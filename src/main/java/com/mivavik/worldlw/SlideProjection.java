/*
 * Builds a perspective frustum scaled to the viewport's aspect ratio, with the near plane at 1 and
 * the far plane at 150.01. Example: 1920x1080 gives a ratio of 1.778 and horizontal bounds of
 * ±0.0889.
 */
package com.mivavik.worldlw;

import android.opengl.Matrix;

import com.mivavik.enginelw.opengl.IGLProjection;

public class SlideProjection implements IGLProjection {

	private float[] projMatrix = new float[16];
	
	public void init(int width, int height) {
		float ratio = (float) width / height;
		float left = -ratio / 2.0f;
		float right = ratio / 2.0f;
		Matrix.frustumM(projMatrix, 0, left * 0.1f, right * 0.1f,
				-0.05f, 0.05f, 1.0f, 150.01f);
	}
	
	public float[] getMatrix() {
		return projMatrix;
	}
	
}
