// Stand-in for the bundled analytics library's JsonConvertible: a value that writes itself as JSON.
package com.almeren.client.android;

interface JsonConvertible {
    String toJson();
}
