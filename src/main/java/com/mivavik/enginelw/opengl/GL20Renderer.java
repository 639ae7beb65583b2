/*
 * Drives an OpenGL ES 2.0 wallpaper surface. A single-thread scheduled timer asks the
 * GLSurfaceView for a frame about every 16 ms, and onDrawFrame then updates every scene, lets
 * GLManager advance the views, and draws every scene. onSurfaceChanged rebuilds GL objects only
 * while the needUpdate flag, stored in memory and in prefs, is set; onSurfaceDestroyed sets it
 * again. Wallpaper scroll offsets and accelerometer readings reach GLManager at most once every
 * three frames. Callers build matrices with buildMatrix, then upload the ones they need through
 * the chained matrix methods to defShaderProgram.
 */
package com.mivavik.enginelw.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.os.SystemClock;

import com.mivavik.enginelw.BaseApp;
import com.mivavik.enginelw.ISceneCallback;
import com.mivavik.enginelw.IStorageCallback;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@SuppressWarnings("ResourceType")
public class GL20Renderer
		implements GLSurfaceView.Renderer, SensorEventListener {
	/**
	 * Sets the pan range in wallpaperOffsetToScreenOffset, which is this value minus the screen
	 * aspect.
	 */
	public static final float MAP_ASPECT = 2f;
	private static final String TAG = GL20Renderer.class.getSimpleName();
	/**
	 * The timer period is 1000 / 60 = 16 ms after integer division, so renders are requested about
	 * 62 times a second.
	 */
	static final int FRAMERATE = 60;
	public static final String VMAT = "viewMatrix";
	public static final String PMAT = "projectionMatrix";
	public static final String MVMAT = "modelViewMatrix";
	public static final String MMAT = "modelMatrix";
	public static final String VPMAT = "vpMatrix";
	public static final String MVPMAT = "mvpMatrix";

	/**
	 * Frames that must pass between accepted offset or sensor updates; both tween counters grow by
	 * one per drawn frame.
	 */
	static final float MINIMUM_OFFSET_INTERVAL = 3f;
	public float[] viewMatrix = new float[16];
	public float[] projMatrix = new float[16];
	public float[] vpMatrix = new float[16];
	public float[] mvpMatrix = new float[16];
	private float[] mvMatrix = new float[16];
	private float[] mMatrix = new float[16];
	/**
	 * Starts above the minimum, so the first sensor reading is accepted.
	 */
	float sensorTweenInterval = 4.0f;
	private float slideTweenInterval = 4.0f;
	/**
	 * Set by the timer task on its first tick and cleared by stopRendering; drawing, offsets and
	 * sensor input are ignored while it is false.
	 */
	public boolean isStarted = false;
	/**
	 * While true, the next onSurfaceChanged rebuilds all GL objects; it is mirrored in shared
	 * prefs under the key needUpdate.
	 */
	public boolean needUpdate = true;
	private boolean isPreview;
	public float curTime;
	/**
	 * Code of the last error thrown, so the same code is thrown only once until a clean check
	 * resets this to zero.
	 */
	private static int lastReportedGLError = 0;

	/**
	 * Uptime in ms of the last drawn frame; RequestRenderTask uses it to keep paused time out of
	 * curTime.
	 */
	private long lastTime;
	private long startTime;
	private final GLManager glMan;
	private final IStorageCallback storage;
	private final ArrayList<ISceneCallback> scenes;

	public GLShaderProgram defShaderProgram;
	protected int width;
	protected int height;
	private final SensorManager sensorManager;
	private final Sensor sensor;

	protected GLSurfaceView surfaceView;

	// Shared timer for fixed-interval rendering
	protected ScheduledExecutorService sheduleTimer;

	public GL20Renderer(GLManager glMan, IStorageCallback storage,
			ArrayList<ISceneCallback> scenes) {
		BaseApp.log(TAG, "creating GL20 init...");
		this.glMan = glMan;
		this.storage = storage;
		this.scenes = scenes;

		// BaseApp.getContext must already be set here, which BaseApp.onCreate does.
		sensorManager = (SensorManager) BaseApp.getContext().getSystemService(
				Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	@SuppressWarnings("JniMissingFunction")
	public void setBlendMode(int src, int dst) {
		// GL_ZERO for both factors turns blending off instead of setting that blend function.
		if (src == GLES20.GL_ZERO && dst == GLES20.GL_ZERO)
			GLES20.glDisable(GLES20.GL_BLEND);
		else {
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(src, dst);
		}
	}

	public void onVisibilityChanged(boolean visible) {

		if (!visible) {
			BaseApp.log(TAG, "GL surface has been unvisible");
			stopRendering();
		} else {
			BaseApp.log(TAG, "GL surface has been visible");
			startRendering();
		}

	}

	/**
	 * Starts a new timer when none exists or when the stored needUpdate flag is set. In the second
	 * case any old timer is shut down first, and the field is refreshed from prefs so the next
	 * surface change rebuilds objects. With a running timer and a clear flag the call does
	 * nothing, so the sensor listener is not registered twice.
	 */
	public void startRendering() {
		boolean _needUpdate = BaseApp.getSharedPrefs().getBoolean(
				"needUpdate",
				false
		);
		if (sheduleTimer == null ||
				_needUpdate) { // if timer not present or current needs to be updated
			if (sheduleTimer != null) {
				sheduleTimer.shutdownNow();
				sheduleTimer = null;
			}
			BaseApp.log(TAG, "starting init...");

			if (_needUpdate) {
				needUpdate = BaseApp.getSharedPrefs().getBoolean("needUpdate",
						false
				);
			}
			BaseApp.updatePreferences();

			sheduleTimer = Executors.newScheduledThreadPool(1);
			sheduleTimer.scheduleAtFixedRate(
					new RequestRenderTask(), 0,
					1000 / FRAMERATE,
					TimeUnit.MILLISECONDS
			);
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_UI
			);
		}
	}

	/**
	 * Returns false when no timer was running; otherwise it also clears isStarted and unregisters
	 * the sensor.
	 */
	protected boolean stopRendering() {
		if (sheduleTimer != null) {
			BaseApp.log(TAG, "stoping init...");
			sheduleTimer.shutdownNow();
			// A tick already running finishes first, so it can't set isStarted again after this.
			try {
				sheduleTimer.awaitTermination(1, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			sheduleTimer = null;
			isStarted = false;
			sensorManager.unregisterListener(this);
			return true;
		}
		return false;
	}

	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		BaseApp.log(TAG, "surface created");
		// Runs on the GL thread for each new context, so the shaders are set up again every time.
		GLInfo.init();
		GLES20.glDisable(GLES20.GL_CULL_FACE);
		glMan.initShaders();
	}

	public void onSurfaceChanged(GL10 unused, int width, int height) {
		this.width = width;
		this.height = height;
		//noinspection ConstantConditions
		if (surfaceView.isEnabled()) {
			BaseApp.log(TAG, "surface changed");
			storage.onPrefsHaveBeenChanged();
			glMan.onPrefsHaveBeenChanged(this);
			glMan.initFBO(width, height);
			// The storage callback creates its GL objects between clearVBO and initVBO, and
			// onInitObjects runs only after initVBO. Clearing the flag in prefs keeps a later
			// startRendering from forcing another rebuild.
			if (needUpdate) {
				glMan.init();
				glMan.clearVBO();
				storage.onInitGLObjects();
				glMan.initVBO();
				storage.onInitObjects();

				for (ISceneCallback sc : scenes) {
					sc.onPrefsHaveBeenChanged();
				}

				SharedPreferences.Editor editor = BaseApp.getSharedPrefs()
						.edit();
				editor.putBoolean("needUpdate", false);
				editor.apply();
				needUpdate = false;
			}
			// Skipped before the timer's first tick. A 1080x1920 surface gives a screenAspect of
			// 0.5625, and the stored lwOffset is converted again for the new aspect.
			if (isStarted) {
				GLES20.glViewport(0, 0, width, height);
				screenAspect = (float) width / height;

				glMan.initProjections(width, height);
				glMan.initViews(
						width, height,
						wallpaperOffsetToScreenOffset(lwOffset)
				);
			}

		}
	}

	public void drawBufferObject(GLBufferObject obj){
		// Draws count vertices starting at offset, using the object's primitive type.
		GLES20.glDrawArrays(
				obj.renderType,
				obj.offset, obj.count
		);
	}
	public void onDrawFrame(GL10 unused) {
		//noinspection ConstantConditions
		if (isStarted && surfaceView.isEnabled()) {
			long curTimeMilisec = SystemClock.uptimeMillis();
			curTime = (float) (curTimeMilisec - startTime) / 1000.0f;
			float deltaTime = 0f;
			// The delta stays zero while no previous frame time is known.
			if (lastTime > 0) {
				deltaTime = (float) (curTimeMilisec - lastTime) / 1000.0f;
			}
			slideTweenInterval += 1;
			sensorTweenInterval += 1;

			for (ISceneCallback sc : scenes) {
				sc.update(deltaTime);
			}
			glMan.updateViews(deltaTime);
			for (ISceneCallback sc : scenes) {
				sc.draw(lastTime, startTime, curTime, deltaTime);
			}

			lastTime = curTimeMilisec;
			checkGLError("");
		}
	}

	public void clear() {
		GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT
				| GLES20.GL_COLOR_BUFFER_BIT);
	}

	public static void checkGLError(String error) {
		int glError = 0;
		// Any pending error throws unless it matches the code thrown last time. A clean check
		// clears that memory, so a recurring error throws again after a clean frame.
		if ((glError = GLES20.glGetError()) > GLES20.GL_NO_ERROR) {
			if (glError != lastReportedGLError) {
				lastReportedGLError = glError;

				throw new RuntimeException(
						"OpenGL Error: " + GLU.gluErrorString(glError)
								+ " " + glError + "info: " + error
				);
			}
		} else {
			lastReportedGLError = 0;
		}
	}

	public void identityModelMatrix(float[] modelmatrix) {
		Matrix.setIdentityM(modelmatrix, 0);
	}

	/**
	 * Keeps the caller's array itself as mMatrix and computes view*model, proj*view and
	 * proj*view*model. Call it before the upload methods so they send current values.
	 */
	public GL20Renderer buildMatrix(float[] modelmatrix) {
		mMatrix = modelmatrix;
		Matrix.multiplyMM(mvMatrix, 0, viewMatrix, 0, modelmatrix, 0);
		Matrix.multiplyMM(vpMatrix, 0, projMatrix, 0, viewMatrix, 0);
		Matrix.multiplyMM(mvpMatrix, 0, vpMatrix, 0, modelmatrix, 0);
		return this;
	}

	/**
	 * Uses an identity model, so mvMatrix equals viewMatrix, mvpMatrix equals vpMatrix and mMatrix
	 * keeps its old value.
	 */
	public GL20Renderer buildMatrix() {
		float[] _mMatrix = new float[16];
		identityModelMatrix(_mMatrix);
		Matrix.multiplyMM(mvMatrix, 0, viewMatrix, 0, _mMatrix, 0);
		Matrix.multiplyMM(vpMatrix, 0, projMatrix, 0, viewMatrix, 0);
		Matrix.multiplyMM(mvpMatrix, 0, projMatrix, 0, viewMatrix, 0);
		return this;
	}

	/**
	 * Each upload method sends one matrix to defShaderProgram and returns this, so calls chain, as
	 * in buildMatrix(m).mvpMat().
	 */
	public GL20Renderer vMat() {
		if (viewMatrix != null)
			defShaderProgram.setUniform(VMAT, null, viewMatrix);
		return this;
	}

	public GL20Renderer vpMat() {
		if (vpMatrix != null)
			defShaderProgram.setUniform(VPMAT, null, vpMatrix);
		return this;
	}

	public GL20Renderer mMat() {
		if (mMatrix != null)
			defShaderProgram.setUniform(MMAT, null, mMatrix);
		return this;
	}

	public GL20Renderer pMat() {
		if (projMatrix != null)
			defShaderProgram.setUniform(PMAT, null, projMatrix);
		return this;
	}

	public GL20Renderer mvMat() {
		if (mvMatrix != null)
			defShaderProgram.setUniform(MVMAT, null, mvMatrix);
		return this;
	}

	public GL20Renderer mvpMat() {
		if (mvpMatrix != null)
			defShaderProgram.setUniform(MVPMAT, null, mvpMatrix);
		return this;
	}

	public void useProgram(GLShaderProgram program){
		// The matrix and atlas uniform calls that follow go to this program.
		defShaderProgram=program;
		GLES20.glUseProgram(program.handle);
	}
	/**
	 * Stores the caller's arrays by reference, and buildMatrix reads them from then on.
	 */
	public void setMatrices(float[] projMatrix, float[] modelViewMatrix) {
		this.projMatrix = projMatrix;
		this.viewMatrix = modelViewMatrix;
	}

	/**
	 * On the first tick after a start or stop, startTime moves forward by the time since the last
	 * frame, so the pause is left out of curTime. For example, startTime 1000 and lastTime 5000
	 * resumed at 8000 give startTime 4000, and curTime is again 4 s. On the very first tick both
	 * are zero, so startTime becomes the current uptime and curTime starts at 0.
	 */
	private class RequestRenderTask implements Runnable {
		@Override
		public void run() {
			if (surfaceView != null) {
				if (!isStarted) {
					startTime = startTime + SystemClock.uptimeMillis()
							- lastTime;
					lastTime = SystemClock.uptimeMillis();
					isStarted = true;
				}
				surfaceView.requestRender();
			}
		}
	}

	public float screenCenterOffset;
	/**
	 * Raw wallpaper offset, kept so onSurfaceChanged can convert it again for a new aspect.
	 */
	private float lwOffset;
	private float screenAspect;

	public void Offset(float offset) {
		// Ignored before rendering starts, in preview, and when fewer than three frames have
		// passed since the last accepted offset.
		if (!isStarted)
			return;

		if (slideTweenInterval < MINIMUM_OFFSET_INTERVAL) {
			return;
		}
		if (!isPreview) {
			lwOffset = offset;
			screenCenterOffset = wallpaperOffsetToScreenOffset(offset);
			glMan.offset(screenCenterOffset);
			slideTweenInterval = 0;
		}
	}

	@SuppressWarnings("SuspiciousNameCombination")
	public float wallpaperOffsetToScreenOffset(float offset) {
		return (offset - 0.5f) * (MAP_ASPECT - screenAspect);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Readings go to GLManager only while rendering, and at most once every three frames.
			if (isStarted && sensorTweenInterval >= MINIMUM_OFFSET_INTERVAL) {
				glMan.sensor(event.values);
				sensorTweenInterval = 0;
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}


	public void setPreview(boolean isPreview) {
		this.isPreview = isPreview;
	}

	public void onSurfaceDestroyed() { //store it
		// Sets the flag in memory and in prefs, so the next surface change rebuilds all GL
		// objects.
		needUpdate = true;
		SharedPreferences.Editor editor = BaseApp.getSharedPrefs()
				.edit();
		editor.putBoolean("needUpdate", true);
        editor.apply();
	}

	public void setSurfaceView(GLSurfaceView surfaceView){
		this.surfaceView=surfaceView;
	}
}
