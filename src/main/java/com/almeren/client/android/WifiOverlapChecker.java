package com.almeren.client.android;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Compares consecutive wifi scans by SSID to decide whether the device has moved.
 */
class WifiOverlapChecker {

    private static final String tag = WifiOverlapChecker.class.getSimpleName();

    public WifiOverlapChecker() {

    }

    /**
     * Reports the scanned wifi networks as an analytics event.
     *
     * @param networks to send
     */
    private void sendNetworks(List<WifiNetwork> networks) {
        JSONArray jsonNetworks = new JSONArray();
        // A null or empty list logs no event. Networks whose fields fail JSON conversion are
        // logged and left out.
        if (networks != null && !networks.isEmpty()) {
            for (int i = 0; i < networks.size(); i++) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("ssid", networks.get(i).getSsid());
                    jsonObj.put("strength", networks.get(i).getStrength());
                    jsonObj.put("bssid", networks.get(i).getBssid());
                    jsonNetworks.put(jsonObj);
                } catch (JSONException e) {
                    Logger.error(tag, "Error", e);
                }
            }
            Analytics.logEvent(
                    "network",
                    jsonNetworks.toString(),
                    true);
        }
    }

    public boolean isNewLocation(List<WifiNetwork> previous, List<WifiNetwork> current) {
        int commonCount = countOverlap(previous, current);

        // When either scan is null or empty the overlap is 0, so this reports a new location
        // whenever the threshold is above zero.
        return commonCount < Config.WIFI_OVERLAP_THRESHOLD;
    }

    public int countOverlap(List<WifiNetwork> previous, List<WifiNetwork> current) {
        int commonCount = 0;
        if ((previous == null) || previous.isEmpty()) {
            Logger.debug(tag, "no previous scan results");
        } else if ((current == null) || current.isEmpty()) {
            Logger.debug(tag, "no current scan results");
        } else {
            // Matches on SSID only, not BSSID. Duplicates in previous collapse, but each matching
            // current entry counts: previous {A, A, B} and current {A, A, C} give 2.
            Set<String> ssids = new HashSet<>();

            //fill in SSIDs from previous networks
            for (WifiNetwork net : previous) {
                ssids.add(net.getSsid());
            }

            /*
             * searching whether there is overlap in current scaned networks
             * with the networks from previous stage
             */
            for (WifiNetwork net : current) {
                String ssid = net.getSsid();
                if (ssids.contains(ssid)) {
                    commonCount++;
                    Logger.debug(tag, "Wifi Network Overlaps: ", ssid);
                }
            }

            Logger.debug(tag, "overlap count:  ", commonCount);

            // Logs an event only when the scans overlap enough to count as the same location.
            if (commonCount >= Config.WIFI_OVERLAP_THRESHOLD) {
                Analytics.logEvent("wifi_location", "overlap: " + commonCount, true);
            }

            // The current scan is reported only when both scans are non-empty.
            sendNetworks(current);
        }
        return commonCount;
    }

}
