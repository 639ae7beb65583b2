package com.mivavik.worldlw.ui;

import android.os.Bundle;

import com.mivavik.worldlw.App;
import com.mivavik.worldlw.R;

/**
 * The settings screen: the launcher's and the wallpaper picker's start.
 */
public class SettingsActivity extends DefActivity {
	private PreferencesFragment fr;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_activity);

		fr = (PreferencesFragment) getFragmentManager().findFragmentById(R.id.fragment);

		// The Placed opt-in is offered while the app is neither pro nor placed.
		if (!App.isPro() && !App.getPlacedStatus()) {
			new PlacedDialog(this).show();
		}
	}

	@Override public void updateInterface() {
		fr.updateInterface();

		super.updateInterface();
	}
}
