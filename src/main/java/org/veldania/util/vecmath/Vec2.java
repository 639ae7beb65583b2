package org.veldania.util.vecmath;

/**
 * A 2D float vector. The setters return this, so calls can be chained.
 */
public class Vec2 {

	public float x;
	public float y;

	public Vec2 set(Vec2 v) {
		x = v.x;
		y = v.y;
		return this;
	}

	public Vec2 set(float x, float y) {
		this.x = x;
		this.y = y;
		return this;
	}

	/**
	 * Scales to length 1. A zero vector stays zero.
	 */
	public Vec2 normalize() {
		float len = (float) Math.sqrt(x * x + y * y);
		if (len > 0) {
			x /= len;
			y /= len;
		}
		return this;
	}
}
