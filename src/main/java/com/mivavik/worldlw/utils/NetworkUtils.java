package com.mivavik.worldlw.utils;

import android.content.Context;
import android.net.ConnectivityManager;

import com.mivavik.worldlw.App;

public class NetworkUtils {

	/**
	 * Returns true while a network is connected or still connecting, and false when there is no
	 * active network. App.getContext() must be available.
	 */
	public static boolean isConnectionExist() {
		ConnectivityManager cm =
		        (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// test for connection
		if (cm.getActiveNetworkInfo() != null
		        && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
		    return true;
		} else {
			return false;
		}
		
	}
}
