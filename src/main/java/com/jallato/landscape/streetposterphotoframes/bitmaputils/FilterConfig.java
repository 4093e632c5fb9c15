/*
 * Holds eight category lists of indexes into the 25-entry presets table. getConfig maps a category
 * row to the last preset in its list.
 */
package com.jallato.landscape.streetposterphotoframes.bitmaputils;

/**
 * Effect table: CGE filter-config strings and the categories that group them. Index 0 of presets
 * is no effect, and every category list starts with it.
 */
public class FilterConfig {

    /**
     * Nine labels, which is one for no effect plus one per category in categoryIndexes.
     */
    public static final String[] defaultNames = {
            "None", "Bright", "Contrast", "Mono", "Warm", "Cool", "Vivid", "Fade", "Hue"
    };

    /**
     * names and defaultNames are the same array object, so a write through either one shows in
     * both.
     */
    public static final String[] names = defaultNames;

    public static final String[] presets = {
            "",
            "@adjust brightness 0.1",
            "@adjust brightness 0.2",
            "@adjust brightness 0.3",
            "@adjust contrast 1.2",
            "@adjust contrast 1.4",
            "@adjust contrast 1.6",
            "@adjust saturation 0",
            "@adjust saturation 0 @adjust contrast 1.3",
            "@adjust saturation 0 @adjust brightness 0.1",
            "@adjust whitebalance 0.3 1",
            "@adjust whitebalance 0.5 1",
            "@adjust whitebalance 0.7 1",
            "@adjust whitebalance -0.3 1",
            "@adjust whitebalance -0.5 1",
            "@adjust whitebalance -0.7 1",
            "@adjust saturation 1.4",
            "@adjust saturation 1.7",
            "@adjust saturation 2",
            "@adjust saturation 0.6 @adjust brightness 0.1",
            "@adjust saturation 0.4 @adjust contrast 0.8",
            "@adjust saturation 0.2 @adjust brightness 0.2",
            "@adjust hue 60",
            "@adjust hue 120",
            "@adjust hue 180"
    };

    /**
     * configs and presets are the same array, so an index is valid for both and a write through
     * one changes the other.
     */
    public static final String[] configs = presets;

    /**
     * Each list is the shared 0 entry followed by three consecutive preset indexes, and the eight
     * lists together cover 1 through 24 once each.
     */
    public static final int[] firstIndexes = {0, 1, 2, 3};
    public static final int[] secondIndexes = {0, 4, 5, 6};
    public static final int[] thirdIndexes = {0, 7, 8, 9};
    public static final int[] fourthIndexes = {0, 10, 11, 12};
    public static final int[] fifthIndexes = {0, 13, 14, 15};
    public static final int[] sixthIndexes = {0, 16, 17, 18};
    public static final int[] seventhIndexes = {0, 19, 20, 21};
    public static final int[] eighthIndexes = {0, 22, 23, 24};

    /**
     * Row k, counting from 1, is categoryIndexes[k - 1], so the order of this table decides which
     * category each row number picks.
     */
    private static final int[][] categoryIndexes = {
            firstIndexes, secondIndexes, thirdIndexes, fourthIndexes,
            fifthIndexes, sixthIndexes, seventhIndexes, eighthIndexes
    };

    /**
     * Preview filter of a category row; row 0 and rows past the table show no effect.
     */
    public static String getConfig(int category) {
        // This also keeps a negative or too-large row from indexing past the table. Category 8 is
        // still valid because the table has eight rows.
        if (category < 1 || category > categoryIndexes.length) {
            return presets[0];
        }
        int[] indexes = categoryIndexes[category - 1];
        // Example: category 2 gives secondIndexes {0, 4, 5, 6}, whose last index is 6, so the
        // preview is "@adjust contrast 1.6", the strongest step in that list.
        return presets[indexes[indexes.length - 1]];
    }
}
