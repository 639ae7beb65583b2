/*
 * Off-screen render target: a 16-bit RGB 5_6_5 colour texture and a 16-bit depth renderbuffer
 * attached to one framebuffer. Size is set through the chained setSize and isScreenSize before
 * init; GLManager.initFBO replaces the size of screen-sized buffers with the surface size and then
 * calls init. init deletes any earlier names, so calling it again on a size change replaces the
 * buffers. bind switches drawing and the viewport to this buffer's size, and the static unbind
 * returns to the default framebuffer at the renderer's size.
 */
package com.mivavik.enginelw.opengl;

import android.opengl.GLES20;

public class GLFrameBuffer
{
	protected int width;
	protected int height;
	public int fbHandler;
	public int depthRbHandle;
	public int renderTexHandle;
	protected boolean isScreenSize;

	public GLFrameBuffer setSize(int w, int h)
	{
		width = w;
		height = h;

		return this;
	}

	public GLFrameBuffer isScreenSize(boolean isscreensize)
	{
		isScreenSize = isscreensize;

		return this;
	}

	public void init()
	{
		if (fbHandler != 0)
			GLES20.glDeleteFramebuffers(1, new int[] {fbHandler}, 0);
		if (depthRbHandle != 0)
			GLES20.glDeleteRenderbuffers(1, new int[] {depthRbHandle}, 0);
		if (renderTexHandle != 0)
			GLES20.glDeleteTextures(1, new int[] {renderTexHandle}, 0);

		int[] fb = new int[1];
		int[] depthRb = new int[1];
		int[] renderTex = new int[1];

		//Generate FBO
		GLES20.glGenFramebuffers(1, fb, 0);
		GLES20.glGenRenderbuffers(1, depthRb, 0);
		GLES20.glGenTextures(1, renderTex, 0);

		// Names are stored before use so the next init can delete them.
		depthRbHandle = depthRb[0];
		renderTexHandle = renderTex[0];
		fbHandler = fb[0];

		//Set renderTex settings
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderTex[0]);
		// Null data only reserves storage of width by height texels; with size still 0 the texture
		// has no storage.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB,
			width, height, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, null);

		//Set texture clamp
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

		//Set texture filtering
		setFileringOn();

		//Set depth RB settings
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthRb[0]);
		GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER,
			GLES20.GL_DEPTH_COMPONENT16, width, height);

		//Set frame buffer settings
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb[0]);
		// Colour goes to the texture so later passes can sample the result; depth uses a
		// renderbuffer because it is never sampled.
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
			GLES20.GL_TEXTURE_2D, renderTex[0], 0);
		GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
			GLES20.GL_RENDERBUFFER, depthRb[0]);

		//Clean up
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}

	void setFileringOff()
	{
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
	}

	public void setFileringOn()
	{
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
	}

	public void bind()
	{
		// Sets filtering on whatever texture is bound to GL_TEXTURE_2D on the active unit at this
		// moment.
		setFileringOn();

		GLES20.glViewport(0, 0, width, height);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbHandler);
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthRbHandle);
	}

	/**
	 * Uses the renderer's width and height, so the screen viewport comes back after drawing into a
	 * buffer of another size.
	 */
	public static void unbind(GL20Renderer render)
	{
		GLES20.glViewport(0, 0, render.width, render.height);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}
}
