/*
 * Hosts the map list fragment and ties the ad helper to this activity's lifecycle. onCreate
 * registers the activity with Adv so that availability changes reach the fragment. Resume and
 * pause go to AdColony before the base class runs. updateInterface redraws the list before the
 * base refresh.
 */
package com.mivavik.worldlw.ui;

import android.os.Bundle;

import com.mivavik.worldlw.R;

public class ContentActivity extends DefActivity {
	protected ContentFragment fr;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.content_activity);

		fr = (ContentFragment) getFragmentManager().findFragmentById(R.id.fragment);

		Adv.setActivity(this);
	}

	@Override protected void onStart() {
		super.onStart();
		Adv.onStart();
	}

	@Override protected void onStop() {
		super.onStop();
		Adv.onStop();
	}

	@Override protected void onResume() {
		Adv.onResume();
		super.onResume();
	}

	@Override protected void onPause() {
		Adv.onPause();
		super.onPause();
	}

	@Override public void updateInterface() {
		fr.adapter.notifyDataSetChanged();

		super.updateInterface();
	}
}
