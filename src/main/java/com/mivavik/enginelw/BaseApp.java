/*
 * Application subclass that keeps the application context in a static field from onCreate and
 * offers static helpers for shared preferences, debug and error logging and short toasts. It also
 * caches one Analytics Tracker per TrackerName and holds two process-wide flags that other code
 * sets and reads. onCreate must run before any helper that reads the context, because log and ex
 * call getPackageName on it.
 */
package com.mivavik.enginelw;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.mivavik.enginelw.opengl.GLInfo;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

@SuppressWarnings("unused")
public class BaseApp extends Application {
	private final String TAG = getClass().getSimpleName();
	/**
	 * Filled lazily, one tracker per key; this class reads and writes it only inside the
	 * synchronized getTracker methods.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();
	protected static Context context;
	private static boolean isPremium;
	private static boolean isXDataAccess;

	public static void updatePreferences() {
	}

	/**
	 * The id is used only when the key has no tracker yet, so a later call with a different id
	 * still returns the first tracker made for that key.
	 */
	synchronized Tracker getTracker(TrackerName trackerId, String id) {
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker tracker = analytics.newTracker(id);
			mTrackers.put(trackerId, tracker);
		}
		return mTrackers.get(trackerId);
	}

	protected synchronized Tracker getTracker(TrackerName trackerId, int resId) {
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker tracker = analytics.newTracker(resId);
			mTrackers.put(trackerId, tracker);
		}
		return mTrackers.get(trackerId);
	}

	public static SharedPreferences getSharedPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static Context getContext() {
		return context;
	}

	public static void log(String tag, String str) {
		Log.d(getContext().getPackageName(), tag + ": " + str);
	}

	public static void ex(String string) {
		// A new Exception is attached so the log shows the caller's stack at the point of the
		// error.
		Log.e(getContext().getPackageName(), string, new Exception(string));
	}

	/**
	 * Shows the message as a short toast first, then logs it with a stack trace.
	 */
	public static void ex(Context ctx, String string) {
		t(ctx, string);
		ex(string);
	}

	public static void t(Context ctx, String string) {
		Toast.makeText(ctx, string, Toast.LENGTH_SHORT).show();
	}

	public static void setPro(boolean isProVersionInstalled) {
		BaseApp.isPremium = isProVersionInstalled;
	}

	public static boolean isPro() {
		return isPremium;
	}

	public static void setXDataAccess(boolean b) {
		isXDataAccess = b;
	}

	public static boolean isXDataAvaliable() {
		return isXDataAccess;
	}

	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before GLInfo.gatherInfo so that any static helper used from then on has a context.
		context = getApplicationContext();
		GLInfo.gatherInfo();
	}
}
