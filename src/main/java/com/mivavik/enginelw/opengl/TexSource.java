/*
 * Places a texture can be loaded from, plus a NOT_FOUND value.
 */
package com.mivavik.enginelw.opengl;

public enum TexSource {
	NOT_FOUND,
	ASSET,
	ONLINE,
    MEMORY_CARD;
}
