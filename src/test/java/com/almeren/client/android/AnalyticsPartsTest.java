/*
 * Robolectric tests for two analytics pieces. One builds a DemographicInfo from a string map and
 * serializes it to JSON. The other compares two Wi-Fi scans with WifiOverlapChecker.
 */
package com.almeren.client.android;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsPartsTest {

    @Test
    public void demographicsKeepKnownKeysAndSkipBadOnes() {
        HashMap<String, String> map = new HashMap<>();
        map.put("provider", "survey");
        map.put("age", "30");
        map.put("gender", "FEMALE");
        map.put("zip", "12345");
        map.put("attribute", "pets:dog,sport:golf");
        map.put("income", "lots");
        map.put("children", "two");
        map.put("shoeSize", "38");

        // In the expected JSON, age is a number, and "pets:dog,sport:golf" splits on commas and
        // colons into name/value objects. income, children and shoeSize are absent from it.
        assertEquals("{\"provider\":\"survey\",\"age\":30,\"gender\":\"FEMALE\",\"zip\":\"12345\","
                        + "\"attribute\":[{\"name\":\"pets\",\"value\":\"dog\"},{\"name\":\"sport\",\"value\":\"golf\"}]}",
                DemographicInfo.fromMap(map).toJson());
    }

    @Test
    public void overlapIsCountedBySsidAgainstTheThreshold() {
        List<WifiNetwork> previous = Arrays.asList(new WifiNetwork("home", "aa:01", -40),
                new WifiNetwork("home", "aa:02", -60), new WifiNetwork("cafe", "bb:01", -70),
                new WifiNetwork("shop", "cc:01", -80));
        List<WifiNetwork> moved = Arrays.asList(new WifiNetwork("home", "aa:03", -50),
                new WifiNetwork("cafe", "bb:01", -70), new WifiNetwork("park", "dd:01", -65));
        List<WifiNetwork> stayed = Arrays.asList(new WifiNetwork("home", "aa:01", -40),
                new WifiNetwork("cafe", "bb:01", -70), new WifiNetwork("shop", "cc:02", -75));
        WifiOverlapChecker checker = new WifiOverlapChecker();

        // Only "home" and "cafe" match previous; "home" matches although its BSSID aa:03 is new,
        // so matching is by SSID. "park" does not match, giving 2.
        assertEquals(2, checker.countOverlap(previous, moved));
        assertTrue(checker.isNewLocation(previous, moved));
        // stayed shares all three of its SSIDs with previous, while moved shares 2. So an overlap
        // of 2 reads as a new location here, and 3 does not.
        assertFalse(checker.isNewLocation(previous, stayed));
    }
}
