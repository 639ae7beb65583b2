/*
 * Hosts the airplanes settings screen: it inflates a layout holding an AirplanesFragment, keeps a
 * reference to it and adds nothing to the base interface refresh.
 */
package com.mivavik.worldlw.ui;

import android.os.Bundle;

import com.mivavik.worldlw.R;

public class AirplanesActivity extends DefActivity {
	private AirplanesFragment fr;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.airplanes_activity);

		fr = (AirplanesFragment) getFragmentManager().findFragmentById(R.id.fragment);
	}

	@Override public void updateInterface() {
		super.updateInterface();
	}
}
