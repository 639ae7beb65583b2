/*
 * Tracks whether an AdColony video ad can be shown and passes each change to the content screen.
 * ContentActivity registers itself through setActivity, which configures AdColony and adds the
 * availability listener. From then on the listener stores the flag and calls the fragment's
 * setAdvBlock. The resume and pause hooks are forwarded to AdColony, and show plays a new video
 * ad.
 */
package com.mivavik.worldlw.ui;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyVideoAd;

public class Adv {
	// AdColony
	protected static boolean isAdColonyAvaliable = false;
	private final static AdColonyAdAvailabilityListener adColonyListener = new AdColonyAdAvailabilityListener() {
		@Override
		public void onAdColonyAdAvailabilityChange(boolean availability, String arg1) {
			isAdColonyAvaliable = availability;
			// Availability can change before any activity is registered; the flag is still stored,
			// so checkAvaliableAdv reports it later.
			if (act != null) {
				act.fr.setAdvBlock(isAdColonyAvaliable);
			}
		}
	};

	private static ContentActivity act = null;

	public static boolean checkAvaliableAdv() {
		return isAdColonyAvaliable;
	}

	public static void onStart() {
	}

	public static void onStop() {
	}

	public static void onResume() {
		AdColony.resume(act);
	}

	public static void onPause() {
		AdColony.pause();
	}

	public static void setActivity(ContentActivity activity) {
		act = activity;
		
		AdColony.configure(act, "store:google", "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID");
		AdColony.addAdAvailabilityListener(adColonyListener);
	}

	public static void show() {
		AdColonyVideoAd ad = new AdColonyVideoAd();
		ad.show();
	}
}
