// Stand-in for an AdColony video ad (see AdColony): showing it plays nothing.
package com.jirbo.adcolony;

public class AdColonyVideoAd {

    public void show() {
    }
}
