// Stand-in for the bundled analytics library's WifiNetwork: one network of a wifi scan.
package com.almeren.client.android;

class WifiNetwork {
    private final String ssid;
    private final String bssid;
    private final int strength;

    WifiNetwork(String ssid, String bssid, int strength) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.strength = strength;
    }

    String getSsid() {
        return ssid;
    }

    String getBssid() {
        return bssid;
    }

    int getStrength() {
        return strength;
    }
}
