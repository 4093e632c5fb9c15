/*
 * Maps the multiples of three from 3 to 15 to PNG file names; any other key gives null from get.
 */
package com.jallato.landscape.streetposterphotoframes.bitmaputils;

import java.util.HashMap;

class LineFrameMap extends HashMap<Integer, String> {
    LineFrameMap() {
        super();
        put(3, "line_3.png");
        put(6, "line.png");
        put(9, "line_9.png");
        put(12, "line_12.png");
        put(15, "line_15.png");
    }
}
