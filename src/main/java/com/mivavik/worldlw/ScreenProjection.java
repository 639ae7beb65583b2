/*
 * Builds a fixed orthographic projection over the square -0.5..0.5, with y flipped so +0.5 lies at
 * the bottom edge; the width and height passed in are ignored.
 */
package com.mivavik.worldlw;

import android.opengl.Matrix;

import com.mivavik.enginelw.opengl.IGLProjection;

public class ScreenProjection implements IGLProjection {

	private float[] projMatrix = new float[16];

	@Override
	public void init(int width, int height) {
		Matrix.orthoM(projMatrix, 0, -0.5f, 0.5f, 0.5f, -0.5f, 1, -1);
	}

	public float[] getMatrix() {
		return projMatrix;
	}

}
