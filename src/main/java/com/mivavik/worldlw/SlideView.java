/*
 * Drives a camera: offset() slides the eye along x, touch events ease the eye toward or away from
 * the scene, and sensor readings tilt it through tweened offsets. update() must run every frame,
 * because it advances every tween and rebuilds viewMatrix in place. Settings on glMan are read on
 * each call, not cached. The optional oscillation bobs the eye along z.
 */
package com.mivavik.worldlw;

import android.annotation.SuppressLint;
import android.opengl.Matrix;
import android.view.MotionEvent;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Expo;

import com.mivavik.enginelw.opengl.IGLView;
import com.mivavik.worldlw.utils.Easer;

public class SlideView implements IGLView {

	private float screenAspect;
	private AppGLManager glMan;
	final float upX = 0.0f;
	final float upY = 1.0f;
	final float upZ = 0.0f;
	TweenManager manager;

	Tween slideTweenX;
	public float eyeX = 0;
	public float[] viewMatrix = new float[16];
	Tween sensorTweenX;
	Tween sensorTweenY;
	float eyeY = 0;
	float eyeZ = 10;
	/**
	 * Ranges from CAM_MAX_ELEVATION (-3) to 0 and is written by easeZ; together with eyeZ = 10 it
	 * puts the eye between 7 and 10 units out.
	 */
	public float eyeZOffset = CAM_MAX_ELEVATION;
	final float lookZ = -1f;
	final float lookY = 0f;
	Easer easeZ = new Easer();
	public float sensorOffsetX = 0;
	public float sensorOffsetY = 0;
	float sinus = 0;

	SlideView(AppGLManager glMan) {
		manager = new TweenManager();
		this.glMan = glMan;
		// The accessor is registered globally for SlideView, so every Tween.to(this, ...) below
		// depends on this registration having happened first.
		Tween.registerAccessor(SlideView.class, new CameraTweenAccessor());
		Tween.ensurePoolCapacity(200);
		manager.ensureCapacity(200);
		// easeZ reports each eased value through this callback, so eyeZOffset changes only while
		// easeZ.update() runs inside update().
		easeZ.setTweenAccessor(new Easer.TweenAccessor() {
			@Override
			public void onUpdateValue(float val) {
				eyeZOffset = val;
			}
		});

	}

	@Override
	public void init(int width, int height, float offset) {
		sensorOffsetX = 0;
		sensorOffsetY = 0;
		final float ratio = (float) width / (float) height;
		// Only a new aspect ratio, such as the first init (screenAspect starts at 0) or a
		// rotation, snaps eyeX to the offset and restarts the elevation ease; otherwise the camera
		// keeps its current position.
		if (screenAspect != ratio) {
			screenAspect = ratio;
			if (slideTweenX != null) {
				slideTweenX.kill();
			}
			eyeX = offset;
			endOffset();
		} else {
			screenAspect = ratio;
		}
	}

	@Override
	public void update(float timedelta) {
		manager.update(timedelta);
		easeZ.update(timedelta);
		float factor = 0;
		if (!glMan.prefMaxDist) {
			// Maps eyeZOffset from -3..0 to a tilt factor of 1..0 and scales it by the parallax
			// setting. Example: offset -3 with parallax 60 gives 0.6; offset 0 gives 0, so sensor
			// tilt fades as the eye pulls back.
			factor = 1 - ((eyeZOffset - CAM_MAX_ELEVATION) / (0 - CAM_MAX_ELEVATION));
			factor *= (float) glMan.prefParallax / 100.0f;
			if (glMan.prefOscillation != 0) {
				// Sweeps eyeZ between 10 and 10 - 2*prefOscillation as the sine goes from -1 to 1.
				eyeZ = 10 - (float) ((Math.sin(sinus) + 1) * glMan.prefOscillation);
			}
		} else {
			// Pinning the offset to 0 every frame overrides any easeZ value, and the tilt factor
			// stays 0.
			eyeZOffset = 0;
			if (glMan.prefOscillation != 0) {
				eyeZ = 10 - (float) ((Math.sin(sinus) + 1) * glMan.prefOscillation * 2);
			}
		}
		if (glMan.prefOscillation != 0) {
			// At 0.1 radians per time unit, one full oscillation takes about 62.8 units; the wrap
			// keeps the phase small.
			sinus += 0.1f * timedelta;
			if (sinus > 2 * Math.PI){
				sinus -= 2 * Math.PI;
			}
		}
		// The eye moves with the sensor offset while the look target moves half as far the
		// opposite way, so the camera swings around the scene rather than just translating.
		Matrix.setLookAtM(viewMatrix, 0, 
				eyeX  + sensorOffsetX * factor,
				eyeY  + sensorOffsetY * factor,
				eyeZ + eyeZOffset,
				
				eyeX - sensorOffsetX/2 * factor, 
				0 - sensorOffsetY/2 * factor, 
				lookZ, 
				
				upX, upY, upZ);
	}

	@Override
	public void offset(float val) {
		if (slideTweenX != null) {
			slideTweenX.kill();
		}
		// The running slide is killed first so that two tweens never drive eyeX at once.
		slideTweenX = Tween.to(this, CameraTweenAccessor.POSITION_X, 5.0f);
		// The slide runs for 5 time units with Expo.OUT easing, so most of the movement happens
		// early.
		if (slideTweenX != null) {
			slideTweenX.target(val).ease(Expo.OUT).start(manager);
		}
	}

	@Override
	public void touch(int val) {
		// In max-distance mode touches are ignored. Otherwise a press eases the eye back to offset
		// 0 and a release eases it toward -3.
		if (!glMan.prefMaxDist) {
			if (val == MotionEvent.ACTION_UP) {
				endOffset();
			}
			if (val == MotionEvent.ACTION_DOWN) {
				startOffset();
			}
		}
	}

	@SuppressLint("FloatMath")
	@Override
	public void sensor(float[] val) {

		final float alpha = 0.1f;

		// gravity starts at zero on every call, so the result is always 0.1 of the reading: val[0]
		// = 5 gives gravity 4.5 and linear_acceleration 0.5.
		final float[] gravity = new float[3];

		gravity[0] = alpha * gravity[0] + (1 - alpha) * val[0];
		gravity[1] = alpha * gravity[1] + (1 - alpha) * val[1];

		final float[] linear_acceleration = new float[3];

		linear_acceleration[0] = val[0] - gravity[0];
		linear_acceleration[1] = val[1] - gravity[1];

		float x = linear_acceleration[0];
		float y = linear_acceleration[1];
		// The clamp limits each axis to ±0.75 before shaping, so a sharp shake cannot push the
		// camera far.
		final float boundary = 0.75f;
		if (x > boundary) {
			x = boundary;
		} else if (x < -boundary) {
			x = -boundary;
		}
		if (y > boundary) {
			y = boundary;
		} else if (y < -boundary) {
			y = -boundary;
		}
		if (x <= boundary && x >= -boundary) {
			// Adds a signed quadratic term to the linear term: 0.75 becomes 0.15 + 0.15*0.75 =
			// 0.2625, and -0.75 becomes -0.2625.
			x = (x / 5) + Math.abs((x / 5)) * (x);
			if (sensorTweenX != null) {
				sensorTweenX.kill();
			}
			// The previous sensor tween is killed first, so a new reading retargets smoothly over
			// 0.7 time units.
			sensorTweenX = Tween.to(this, CameraTweenAccessor.SENSOR_X, 0.7f);
			if (sensorTweenX != null) {
				sensorTweenX.target(x).ease(Expo.OUT).start(manager);
			}
		}
		if (y <= boundary && y >= -boundary) {
			y = (y / 5) + Math.abs((y / 5)) * (y);
			if (sensorTweenY != null) {
				sensorTweenY.kill();
			}
			sensorTweenY = Tween.to(this, CameraTweenAccessor.SENSOR_Y, 0.7f);
			if (sensorTweenY != null) {
				sensorTweenY.target(y).ease(Expo.OUT).start(manager);
			}
		}

	}

	private final static float CAM_MAX_ELEVATION = -3f;

	public void endOffset() {
		if (glMan.prefElevation != 0 && !glMan.prefMaxDist) {
			// The duration shortens as the elevation setting rises: 80 gives 2 + 4 = 6 time units
			// and 100 gives 2. A setting of 0 skips the ease entirely.
			easeZ.tween(eyeZOffset, CAM_MAX_ELEVATION, 2.0f + (100 - glMan.prefElevation) / 5.0f);
		}
	}

	public void startOffset() {
		if (glMan.prefElevation != 0 && !glMan.prefMaxDist) {
			easeZ.tween(eyeZOffset, 0, 2.0f + (100 - glMan.prefElevation) / 5.0f);
		}
	}

	public float[] getMatrix() {
		return viewMatrix;
	}

}
