/*
 * Runs a live wallpaper drawn with OpenGL ES 2.0 through a GLSurfaceView that is redirected onto
 * the wallpaper's own surface. Each Engine needs init, which builds the GL20Renderer from the
 * GLManager, the storage callback and the scene list, before onCreate runs, because onCreate hands
 * render to the view without a null check. Touches go to the GLManager and to a double-tap
 * detector. Home-screen scrolling reaches the renderer as an x offset, and visibility changes
 * pause or resume the GL thread.
 */
package com.mivavik.enginelw.opengl;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.mivavik.enginelw.BaseApp;
import com.mivavik.enginelw.ISceneCallback;
import com.mivavik.enginelw.IStorageCallback;

import java.util.ArrayList;

public class GLWallpaperService extends WallpaperService {

	public class Engine extends WallpaperService.Engine {

		private final String TAG = GLWallpaperService.Engine.class.getSimpleName();

		private GLManager glMan;
		private GL20SurfaceView glSurfaceView;
		public GL20Renderer render;
		private boolean rendererHasBeenSet;
		private IStorageCallback storageCallback;

		public ArrayList<ISceneCallback> scenes = new ArrayList<>();

		private GestureDetector gestureDetector;

		public Engine(boolean multisampling) {
			BaseApp.log(TAG, "creating com.mivavik.engine...");

			gestureDetector = new GestureDetector(BaseApp.getContext(), new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDoubleTap(MotionEvent e) {
					storageCallback.doubleClick();
					return true;
				}
			});
		}

		protected void init(GLManager glman, IStorageCallback storagecallback) {
			this.glMan = glman;
			this.storageCallback = storagecallback;
			render = new GL20Renderer(glMan, storageCallback, scenes);
		}

		@Override
		public void onOffsetsChanged(float x, float y, float xs, float ys, int i, int j) {
			super.onOffsetsChanged(x, y, xs, ys, i, j);
			if (render != null) {
				// Only the horizontal scroll fraction is forwarded; y and the step and pixel
				// offsets are dropped.
				render.Offset(x);
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			glMan.touch(event.getAction());
			gestureDetector.onTouchEvent(event);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			BaseApp.log(TAG, "init com.mivavik.engine...");

			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			ConfigurationInfo info = am.getDeviceConfigurationInfo();
			// emulator builds are treated as supporting ES 2.0
			int glEsVersion = (info != null) ? info.reqGlEsVersion : 0;
			// reqGlEsVersion packs the major version in the upper 16 bits, so 0x20000 means ES
			// 2.0; a missing configuration counts as 0.
			boolean ES2Supported = glEsVersion >= 0x20000 || Build.FINGERPRINT.contains("generic");

			if (ES2Supported) {
				BaseApp.log(TAG, "system support OpenGL ES 2.0. It`s nice day!");

				glSurfaceView = new GL20SurfaceView(BaseApp.getContext());
				glSurfaceView.setEGLContextClientVersion(2);
				// Asks to keep the EGL context, and with it the uploaded buffers and textures,
				// while the wallpaper is hidden.
				glSurfaceView.setPreserveEGLContextOnPause(true);
				GLMultisampleConfigChooser chooser = new GLMultisampleConfigChooser();
				glSurfaceView.setEGLConfigChooser(chooser);

				render.setPreview(isPreview());

				render.setSurfaceView(glSurfaceView);
				glSurfaceView.setRenderer(render);
				// Frames are drawn only when a render is requested or the surface changes, not in
				// a continuous loop.
				glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
				setTouchEventsEnabled(true);

				rendererHasBeenSet = true;

			} else {
				BaseApp.log(TAG, "system do not support OpenGL ES 2.0. Very sad!");
			}
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);

			if (render != null) {
				// glSurfaceView exists only when the ES 2.0 check passed, so this flag guards the
				// view calls below.
				if (rendererHasBeenSet) {
					if (visible) {
						glSurfaceView.onResume();
					} else {
						glSurfaceView.onPause();
					}

					render.onVisibilityChanged(visible);
				}
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			if (glSurfaceView != null) {
				glSurfaceView.onDestroy();
			}
		}

		public class GL20SurfaceView extends GLSurfaceView {

			GL20SurfaceView(Context context) {
				super(context);
			}

			// renders into the wallpaper's surface instead of a window surface
			@Override
			public SurfaceHolder getHolder() {
				return getSurfaceHolder();
			}

			public void onDestroy() {
				Log.e("lw", "destroying surfaceView...");
				// The renderer is told first; onDetachedFromWindow then stops the view's GL
				// thread.
				render.onSurfaceDestroyed();
				super.onDetachedFromWindow();
			}
		}
	}

	@Override
	public WallpaperService.Engine onCreateEngine() {
		return new Engine(true);
	}
}
