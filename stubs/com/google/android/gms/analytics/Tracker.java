// Stand-in for Google Analytics' Tracker (see GoogleAnalytics): nothing calls a member of it.
package com.google.android.gms.analytics;

public class Tracker {
}
