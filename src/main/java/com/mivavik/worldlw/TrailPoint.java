package com.mivavik.worldlw;

import com.mivavik.enginelw.opengl.GLBufferObject;

import java.nio.Buffer;

import org.veldania.util.vecmath.Vec2;

/**
 * A single point of a trail. It stores the point's data and, when a buffer
 * is given, writes its two vertices into that GLBufferObject.
 */
public class TrailPoint {

	public static final float MAX_AGE = 30;
	
	/** Position of the point. */
	public Vec2 pos; 
	/** Normalized direction from the previous position to this one. */
	protected Vec2 dir;
	/** The "age" of the point. */
	protected float age = 0;
	/** Whether the point is in use. */
	boolean isAlive = false;
	/** Index to this point. Set from outside. */
	short index = 0;
	protected float birthTime;
	public float texOffset;
	
	public TrailPoint() {}
	
	/**
	 * Sets this point to the given parameters.
	 * Also these points will be set in the given GLBufferObject.
	 * 
	 * @param buffplain The GLBufferObject to fill, may be null.
	 * @param vertindex Index in the vertice array, where to place the point.
	 * @param ind Index of this point. Set from outside.
	 * @param pos Position of this GL-point.
	 * @param height Height of the point.
	 * @param lastpos Previous position, used to obtain the direction.
	 * @param texTime Texture offset of the point.
	 * @param birthTime When the point is created.
	 */
	public void set(GLBufferObject buffplain, int vertindex, short ind, Vec2 pos, float height, Vec2 lastpos, float texTime, float birthTime) {
		// Copied, so the caller may reuse or change its Vec2 afterwards.
		this.pos = new Vec2().set(pos);
		this.dir = new Vec2()
			.set(pos.x - lastpos.x, pos.y - lastpos.y)
			.normalize();
		// Reset so that a reused point starts young again.
		this.age = 0;
		this.index = ind;
		this.isAlive = true;
		this.birthTime = birthTime;
		texOffset = texTime;
		if (buffplain!=null) {
			// small random height offset
			float rand = (float) (Math.random() / 100f - 0.005f);
			((Buffer) buffplain.host.buffer).position(buffplain.rawOffset + (vertindex * 2) * buffplain.host.elementLen);
			// Nine floats per vertex. The pair differs only in the signs of the direction and in
			// the 0/1 side markers, which tell the two edges apart.
			buffplain.host.buffer.put(new float[] {
					pos.x, pos.y, height + rand, birthTime, dir.x, -dir.y, 0, texTime, 0,
			});
			((Buffer) buffplain.host.buffer).position(buffplain.rawOffset + (vertindex * 2 + 1) * buffplain.host.elementLen);
			buffplain.host.buffer.put(new float[] {
					pos.x, pos.y, height + rand, birthTime, -dir.x, dir.y, 1, texTime, 1,
			});
		}
	}

	/**
	 * Updates the trail point. Mostly it just increases it's age.
	 * @param delta Time since the last update.
	 */
	public void update(float delta) {
		age += delta;
	}
	
}
