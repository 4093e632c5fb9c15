/*
 * Maps the keys 1 to 5 to PNG file names for lookup by integer key.
 */
package com.jallato.landscape.streetposterphotoframes.bitmaputils;

import java.util.HashMap;

class LineFrame2Map extends HashMap<Integer, String> {
    LineFrame2Map() {
        put(1, "line2_1.png");
        put(2, "line2.png");
        put(3, "line2_3.png");
        put(4, "line2_4.png");
        put(5, "line2_5.png");
    }
}
