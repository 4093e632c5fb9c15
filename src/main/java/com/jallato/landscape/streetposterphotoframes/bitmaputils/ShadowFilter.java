/*
 * Builds a sketched, textured image from a photo. A threshold-90 mask of the scaled copy gets a
 * texture drawn over it with SCREEN and is then multiplied with a threshold-30 mask. A pencil
 * sketch of the full-size source is multiplied in after that, and element_bitmap_1 is returned.
 * Each intermediate bitmap is recycled right after its last blend.
 */
package com.jallato.landscape.streetposterphotoframes.bitmaputils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;

import com.jallato.landscape.streetposterphotoframes.pv1.R;

public class ShadowFilter extends BaseFilter {

    private final Activity activity;

    public ShadowFilter(Activity context) {
        super(context);
        activity = context;

    }

    public Bitmap applyFilter(Bitmap src_photo) {

        int assetOverlay;
        Bitmap source1 = BitmapEffects.scaleDown(src_photo, 1.0);
        ThresholdFilter thresholdFilter = new ThresholdFilter();

        thresholdFilter.setThreshold(90);
        // original photo 1: shadow mask
        Bitmap element_bitmap_0 = thresholdFilter.applyThreshold(source1);

        assetOverlay = ResourceNameMaps.chooseByImageSize(element_bitmap_0, R.drawable.texture_09, R.drawable.texture_09);
        BitmapEffects.applyFrameOverlay(activity, element_bitmap_0,
                assetOverlay, PorterDuff.Mode.SCREEN);

        // Unlike the first mask, this one gets no texture overlay.
        thresholdFilter.setThreshold(30);
        Bitmap element_bitmap_1 = thresholdFilter.applyThreshold(source1);

        BitmapEffects.blendOnto(element_bitmap_0, element_bitmap_1, PorterDuff.Mode.MULTIPLY);
        // Recycled only once the MULTIPLY blend has used it.
        element_bitmap_0.recycle();
        element_bitmap_0 = null;

        // sketch layer: cached copy or a freshly built one
        Bitmap sketched_photo = TempBitmapLoader.loadTempBitmap(activity,
                ResourceNameMaps.line2ImageNames.get(2));

        if (sketched_photo == null) {
            SketchEffect sketchClass = new SketchEffect();
            // With radius 2, each sketch pixel takes the darkest value in a window of five columns
            // across three rows.
            sketchClass.setRadius(2);
            sketched_photo = sketchClass.createSketch(src_photo);

            ColorLookupFilter lookupTable = new ColorLookupFilter();
            // Reassignment is required because applyColorTable recycles its argument and returns a
            // new bitmap.
            sketched_photo = lookupTable.applyColorTable(sketched_photo);

            BitmapEffects.blendOnto(sketched_photo, element_bitmap_1, PorterDuff.Mode.MULTIPLY);
            sketched_photo.recycle();
            sketched_photo = null;
            System.gc();
        } else {
            ColorLookupFilter lookupTable = new ColorLookupFilter();
            sketched_photo = lookupTable.applyColorTable(sketched_photo);

            BitmapEffects.blendOnto(sketched_photo, element_bitmap_1, PorterDuff.Mode.MULTIPLY);
            sketched_photo.recycle();
            sketched_photo = null;
            System.gc();
        }

        return element_bitmap_1;
    }
}
