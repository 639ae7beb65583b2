package com.mivavik.enginelw.opengl;

/**
 * NO_FORMAT stands for no known texture format.
 */
public enum TexFormat {
	PVRTC,	// precompressed for iOS
	PNG,	// lossless	runtime for android
	ETC,	// precompressed for android
	PR,		// lossless	runtime general purpose
	JPG, 	// NO alpha	runtime general purpose
	NO_FORMAT;
}
