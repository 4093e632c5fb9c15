/*
 * Returns a Typeface by short name and caches each result, so later lookups for the same name skip
 * FontStore.
 */
package com.jallato.landscape.streetposterphotoframes.bitmaputils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontLoader {

    private static final HashMap<String,Typeface> typefaceCache = new HashMap<>();
    private static FontStore fontSet;

    public static Typeface getTypeface(String textFont, Context context) {

        Typeface typeface = typefaceCache.get(textFont);
        // The FontStore is built once from the first caller's context and reused for all later
        // names.
        if (fontSet == null) {
            fontSet = new FontStore(context);
        }
        if (typeface == null) {
            try {
                switch (textFont) {
                    case "creepy": typeface = fontSet.getCreepyFont(); break;
                    case "exoblack": typeface = fontSet.getExoBlackFont(); break;
                    case "lost_highway": typeface = fontSet.getLostHighwayFont(); break;
                    case "resident_evil": typeface = fontSet.getResidentEvilFont(); break;
                    // Unknown names fall back to Typeface.DEFAULT, which is cached as well.
                    default: typeface = Typeface.DEFAULT;
                }
            } catch (Exception ignore) {
                // Failures return null without caching, so the next call for that name tries
                // again.
                return null;
            }
            typefaceCache.put(textFont, typeface);
        }
        return typeface;
    }
}
