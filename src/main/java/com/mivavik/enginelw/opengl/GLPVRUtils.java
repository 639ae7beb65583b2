/*
 * JNI entry points for texture loading from an asset or a byte array, plus reload variants that
 * also take an existing texture id. The static block loads the native library "Utils" the first
 * time the class is used; if it is missing, that first use fails with UnsatisfiedLinkError. The
 * private constructor keeps the class static-only.
 */
package com.mivavik.enginelw.opengl;

import android.content.res.AssetManager;

//*****************************************************
//  GLPVRUtils class
//*****************************************************

public class GLPVRUtils
{
	private GLPVRUtils()
	{
	}

	static
	{
		System.loadLibrary("Utils");
	}

	//*****************************************************
	// JNI functions
	//*****************************************************
	public static native int loadTextureFromAsset(String fileName, AssetManager assetMngr);

	public static native int loadTextureFromData(byte[] data);

	public static native int reloadTextureFromAsset(String fileName, AssetManager assetMngr, int texId);

	public static native int reloadTextureFromData(byte[] data, int texId);
}
