/*
 * Loads four bundled TrueType fonts from the assets folder once, in the constructor, and returns
 * the same Typeface instances from its package-private getters, so reusing one FontStore avoids
 * reading the files again.
 */
package com.jallato.landscape.streetposterphotoframes.bitmaputils;

import android.content.Context;
import android.graphics.Typeface;

class FontStore {
    private final Typeface creepyFont;
    private final Typeface exoBlackFont;
    private final Typeface lostHighwayFont;
    private final Typeface residentEvilFont;

    FontStore(Context context) {
        // A missing asset makes createFromAsset throw a RuntimeException here, so the store cannot
        // be built unless all four files are present.
        this.creepyFont = Typeface.createFromAsset(context.getAssets(), "typeface/creepy.ttf");
        this.exoBlackFont = Typeface.createFromAsset(context.getAssets(), "typeface/exoblack.ttf");
        this.lostHighwayFont = Typeface.createFromAsset(context.getAssets(), "typeface/lost_highway.ttf");
        this.residentEvilFont = Typeface.createFromAsset(context.getAssets(), "typeface/resident_evil.ttf");
    }

    Typeface getCreepyFont() {
        return this.creepyFont;
    }

    Typeface getExoBlackFont() {
        return this.exoBlackFont;
    }

    Typeface getLostHighwayFont() {
        return this.lostHighwayFont;
    }

    Typeface getResidentEvilFont() {
        return this.residentEvilFont;
    }
}
