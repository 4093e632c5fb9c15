/*
 * Supplies the text panel's swatch lists: twelve colour ints and four pattern drawable resource
 * ids, each returned in a list of its own.
 */
package com.jallato.landscape.streetposterphotoframes.bitmaputils;

import android.graphics.Color;

import com.jallato.landscape.streetposterphotoframes.pv1.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Palettes of the text panel: plain colours, and pattern drawables tiled behind the text.
 */
public class ColorPalettes {

    public static ArrayList<Integer> getColors() {
        // Each call builds a new ArrayList, so a caller may add or remove entries without changing
        // what later callers get.
        return new ArrayList<>(Arrays.asList(Color.WHITE, Color.BLACK, Color.RED, Color.GREEN, Color.BLUE,
                Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.GRAY, 0xFFFF8800, 0xFF8800FF, 0xFF008844));
    }

    public static ArrayList<Integer> getPatterns() {
        return new ArrayList<>(Arrays.asList(R.drawable.pattern_1, R.drawable.pattern_2, R.drawable.pattern_3,
                R.drawable.pattern_4));
    }
}
