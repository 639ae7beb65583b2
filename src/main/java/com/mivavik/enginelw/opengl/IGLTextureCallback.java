package com.mivavik.enginelw.opengl;

/**
 * Calls run in the order gen, load, fineTune. destroy comes after the window is gone.
 */
public interface IGLTextureCallback {
	
	// creates empty texture and bind to a dummy texture name.
	// update tex obj (update)
	abstract void gen();
	
	// load an image from somewhere and puts it into an texture buffer
	// stops generating
	// don't touch tex here
	abstract void load();

	// Uploads and allocates the metioned texture buffer
	// from begin to end of this method this name must be bound.
	// enable mipmap and rendering here
	abstract void fineTune();

	// after the window gets destroyed
	abstract void destroy();
}
