package com.mivavik.worldlw.host;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;

/**
 * The host's asset listing: Robolectric lists nested entries too ("item_01/item_01.d"), where a
 * device lists only the folder's own children ("item_01"). This keeps the first path segment, once.
 */
@Implements(AssetManager.class)
public class ShadowAssetList extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] all = ShadowArscAssetManager14.nativeList(ptr, path);
        if (all == null) {
            return null;
        }
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (String s : all) {
            names.add(s.split("/")[0]);
        }
        return names.toArray(new String[0]);
    }
}
