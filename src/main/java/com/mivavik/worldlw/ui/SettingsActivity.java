package com.mivavik.worldlw.ui;

import android.os.Bundle;

import com.mivavik.worldlw.App;
import com.mivavik.worldlw.R;
import com.mivavik.worldlw.exception.ErrorReporter;

/**
 * The settings screen: the launcher's and the wallpaper picker's start.
 */
public class SettingsActivity extends DefActivity {
	private PreferencesFragment fr;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_activity);

		fr = (PreferencesFragment) getFragmentManager().findFragmentById(R.id.fragment);

		// Crash reports stored by an earlier run are offered: send or delete.
		ErrorReporter reporter = new ErrorReporter();
		reporter.init(this);
		reporter.CheckErrorAndSendMail(this);
	}

	/** The Placed opt-in is offered while the app is neither pro nor placed. */
	@Override protected void onBillingAnswered() {
		if (!App.isPro() && !App.getPlacedStatus()) {
			new PlacedDialog(this).show();
		}
	}

	@Override public void updateInterface() {
		fr.updateInterface();

		super.updateInterface();
	}
}
