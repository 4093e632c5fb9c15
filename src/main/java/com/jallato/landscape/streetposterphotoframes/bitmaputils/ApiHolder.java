/*
 * Keeps one object of each response model type in public static fields that any code in the
 * process can read or replace, so each field is null until some caller assigns it. buildJsonObject
 * wraps a list of numbers in a JSON object under a single key.
 */
package com.jallato.landscape.streetposterphotoframes.bitmaputils;

import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.AdsResponse;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.BorderResponse;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.FontResponse;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.FrameResponse;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.OverlayResponse;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.PaintResponse;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.ShapeResponse;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.StickerResponse;

import java.util.ArrayList;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class ApiHolder {

    public static FrameResponse frameResponse;
    public static OverlayResponse overlayResponse;
    public static StickerResponse stickerResponse;
    public static ShapeResponse shapeResponse;
    public static BorderResponse borderResponse;
    public static PaintResponse paintResponse;
    public static AdsResponse adsResponse;
    public static FontResponse fontResponse;
    public static ArrayList<AdsResponse.AdsDetailItem> itemList;

    /**
     * Each element is cast to Number, so a list holding anything else throws ClassCastException;
     * for example, key "ids" with [3, 7] gives {"ids":[3,7]}, and an empty list gives an empty
     * array under the key.
     */
    public static JsonObject buildJsonObject(String key, ArrayList arrayList) {
        JsonArray array = new JsonArray();
        for (int i = 0; i < arrayList.size(); i++) {
            array.add((Number) arrayList.get(i));
        }
        JsonObject result = new JsonObject();
        result.add(key, array);
        return result;
    }

}
