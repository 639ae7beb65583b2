// Stand-in for AdColony's ad-availability callback (see AdColony).
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {

    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
