/*
 * On process start it installs the ErrorReporter, then creates the process-wide Prefs_ and Content
 * in static fields, then configures the Parse client from two string resources. The static getters
 * hand out those objects and return null until onCreate has run. getPlacedStatus asks PlacedAgent
 * using BaseApp's static context.
 */
package com.mivavik.worldlw;

import com.almeren.client.android.persistent.PlacedAgent;
import com.mivavik.enginelw.BaseApp;
import com.mivavik.worldlw.exception.ErrorReporter;
import com.parse.Parse;

/**
 * The application: one Prefs_ and one Content for the process, and the Parse backend.
 */
public class App extends BaseApp {

	private static Prefs_ prefs;
	private static Content content;

	@Override
	public void onCreate() {
		super.onCreate();
		new ErrorReporter().install();
		prefs = new Prefs_(this);
		content = new Content();
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(getString(R.string.parse_app_id))
				.server(getString(R.string.parse_server_url))
				.build());
	}

	public static Prefs_ getPrefs() {
		return prefs;
	}

	public static Content getContent() {
		return content;
	}

	public static boolean getPlacedStatus() {
		return PlacedAgent.isRegistered(context);
	}

	public static void setXDataError(String error) {
		// Needs onCreate to have run first; before that prefs is null and this throws a
		// NullPointerException.
		prefs.xDataError().put(error);
	}
}
