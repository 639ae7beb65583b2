// Stand-in for the bundled analytics library's Config: its settings that the bundled parts read.
package com.almeren.client.android;

class Config {
    /** Networks two scans must share to count as the same location. */
    static final int WIFI_OVERLAP_THRESHOLD = 3;
}
