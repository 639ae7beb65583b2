/*
 * Receives setup by size and offset, per-frame updates, touch, sensor and offset input.
 */
package com.mivavik.enginelw.opengl;

public interface IGLView {
	
	public void init(int w, int h, float offset);
	public void update(float timeDelta);
	public void touch(int event);
	public void sensor(float[] data);
	public void offset(float xOff);
}
