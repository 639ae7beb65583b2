package com.mivavik.enginelw.opengl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses an OpenGL ES 2.0 RGB565 config with a 16-bit depth buffer and 4x multisampling. When the
 * device has none, the same config without multisampling is used.
 */
public class GLMultisampleConfigChooser implements GLSurfaceView.EGLConfigChooser {

	private static final int EGL_OPENGL_ES2_BIT = 4;

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] value = new int[1];
		int[] spec = {
				EGL10.EGL_RED_SIZE, 5,
				EGL10.EGL_GREEN_SIZE, 6,
				EGL10.EGL_BLUE_SIZE, 5,
				EGL10.EGL_DEPTH_SIZE, 16,
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
				EGL10.EGL_SAMPLE_BUFFERS, 1,
				EGL10.EGL_SAMPLES, 4,
				EGL10.EGL_NONE
		};
		if (!egl.eglChooseConfig(display, spec, null, 0, value)) {
			throw new IllegalArgumentException("eglChooseConfig failed");
		}
		if (value[0] <= 0) {
			// no multisampling: the plain config
			spec = new int[]{
					EGL10.EGL_RED_SIZE, 5,
					EGL10.EGL_GREEN_SIZE, 6,
					EGL10.EGL_BLUE_SIZE, 5,
					EGL10.EGL_DEPTH_SIZE, 16,
					EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
					EGL10.EGL_NONE
			};
			if (!egl.eglChooseConfig(display, spec, null, 0, value)) {
				throw new IllegalArgumentException("eglChooseConfig failed");
			}
			if (value[0] <= 0) {
				throw new IllegalArgumentException("No OpenGL ES 2.0 config found");
			}
		}
		EGLConfig[] configs = new EGLConfig[value[0]];
		egl.eglChooseConfig(display, spec, configs, value[0], value);
		return configs[0];
	}
}
