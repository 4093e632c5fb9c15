package com.jallato.landscape.streetposterphotoframes.pv1;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;

/**
 * Host fix for Robolectric: its AssetManager.list returns every file below a folder ("01/a_icon.png") where
 * Android returns the folder's direct children ("01"). Registered for all tests in robolectric.properties.
 */
@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class AssetListShadow extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] entries = ShadowArscAssetManager14.nativeList(ptr, path);
        // A null from the base list is passed through unchanged.
        if (entries == null) {
            return null;
        }
        // Keeps the first-seen order and drops repeats. For example, "01/a_icon.png" and
        // "01/b.png" yield a single "01".
        LinkedHashSet<String> children = new LinkedHashSet<>();
        for (String entry : entries) {
            int slash = entry.indexOf('/');
            // An entry without a slash is a file directly in the folder and is kept whole.
            children.add(slash < 0 ? entry : entry.substring(0, slash));
        }
        return children.toArray(new String[0]);
    }
}
