// Stand-in for the bundled analytics library's Attribute: a named demographic attribute, read from
// a string of comma-separated name:value pairs (e.g. "pets:dog,sport:golf") and written as a JSON
// array of {"name":..,"value":..} objects.
package com.almeren.client.android;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Attribute {
    private final String name;
    private final String value;

    Attribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /** A pair without a name and a colon throws IllegalArgumentException. */
    static List<Attribute> listFromString(String text) {
        List<Attribute> list = new ArrayList<>();
        for (String pair : text.split(",")) {
            int colon = pair.indexOf(':');
            if (colon < 1) {
                throw new IllegalArgumentException("not a name:value pair: " + pair);
            }
            list.add(new Attribute(pair.substring(0, colon).trim(), pair.substring(colon + 1).trim()));
        }
        return list;
    }

    /** Null for a null list. */
    static JSONArray toJsonArray(List<Attribute> attributes) {
        if (attributes == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (Attribute attribute : attributes) {
            try {
                array.put(new JSONObject().put("name", attribute.name).put("value", attribute.value));
            } catch (JSONException e) {
                Logger.error("Attribute", "Failed to convert attribute to JSON", e);
            }
        }
        return array;
    }
}
