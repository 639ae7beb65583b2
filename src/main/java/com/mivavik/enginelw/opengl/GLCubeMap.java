/*
 * Builds a cube-map texture either from one source or from six per-face textures named by the
 * prefix plus a suffix (_xn, _x, _yn, _y, _zn, _z), each tied to its negative or positive X, Y or
 * Z face target. As an IGLTextureCallback it is driven in the order gen, load, fineTune, which
 * GLManager.init follows for every registered texture. gen makes a new GL name only when face 0
 * asks for an update, deleting the previous name first, and leaves the new one bound to
 * GL_TEXTURE_CUBE_MAP before load runs. fineTune sets filtering and clamping only once a name
 * exists.
 */
package com.mivavik.enginelw.opengl;

import android.opengl.GLES20;

//*****************************************************
//  GLCubeMap class
//*****************************************************

public class GLCubeMap implements IGLTextureCallback
{
	public int handle = 0;
	/**
	 * Six slots, one per face; in one-texture mode only slot 0 is filled and the rest stay null,
	 * which destroy skips.
	 */
	GLTexture[] texArray = new GLTexture[] {null,null,null,null,null,null};
	private final boolean isOneTexture;

	public GLCubeMap(String pvPrefix, TexSource pvSource, boolean isactres, boolean isoneasset)
	{
		isOneTexture = isoneasset;

		// One asset holds the whole cube, so a single GLTexture is made on the negative-X target
		// with its last flag true; the six-face path passes false.
		if (isoneasset)
			texArray[0] = new GLTexture(pvPrefix,pvSource,false,isactres,GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_X,true);
		else
		{
			texArray[0] = new GLTexture(pvPrefix+"_xn",pvSource,false,isactres,GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_X,false);
			texArray[1] = new GLTexture(pvPrefix+"_x",pvSource,false,isactres,GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_X,false);
			texArray[2] = new GLTexture(pvPrefix+"_yn",pvSource,false,isactres,GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_Y,false);
			texArray[3] = new GLTexture(pvPrefix+"_y",pvSource,false,isactres,GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_Y,false);
			texArray[4] = new GLTexture(pvPrefix+"_zn",pvSource,false,isactres,GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_Z,false);
			texArray[5] = new GLTexture(pvPrefix+"_z",pvSource,false,isactres,GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_Z,false);
		}
	}

	public void setPath(String pvPrefix, TexSource pvSource)
	{
		if (isOneTexture)
			texArray[0].setPath(pvPrefix,pvSource);
		else
		{
			texArray[0].setPath(pvPrefix+"_xn",pvSource);
			texArray[1].setPath(pvPrefix+"_x",pvSource);
			texArray[2].setPath(pvPrefix+"_yn",pvSource);
			texArray[3].setPath(pvPrefix+"_y",pvSource);
			texArray[4].setPath(pvPrefix+"_zn",pvSource);
			texArray[5].setPath(pvPrefix+"_z",pvSource);
		}
	}

	@Override
	public void load()
	{
		// Loads all six faces in six-texture mode, only slot 0 otherwise, so setPath and load must
		// use the same mode as the constructor.
		if (!isOneTexture)
			for (int i = 0; i < 6; i++)
				texArray[i].load();
		else
			texArray[0].load();
	}

	@Override
	public void destroy()
	{
		// As GLTexture: the window's GL names are gone, so only the number and the faces' data go.
		handle = 0;
		for (GLTexture tex : texArray)
			if (tex != null)
				tex.destroy();
	}

	@Override
	public void gen()
	{
		// Only face 0's update flag decides whether a new GL name is made, even in six-texture
		// mode.
		if (texArray[0].isNeedUpdate)
		{
			int[] tmpTex = new int[1];

			if (handle != 0)
				GLES20.glDeleteTextures(1, new int[] {handle}, 0);

			//*****************************************************
			// generate GL textures
			//*****************************************************
			GLES20.glGenTextures(1, tmpTex, 0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, tmpTex[0]);

			handle = tmpTex[0];
		}
	}

	@Override
	public void fineTune()
	{
		if (handle != 0)
		{
			// Nearest filtering when minifying, linear when magnifying, and edge clamping on S and
			// T so face borders do not wrap.
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			GL20Renderer.checkGLError("");
		}
	}
}
