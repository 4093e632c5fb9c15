/*
 * Produces a layered textured image from a scaled copy of the photo. Threshold masks at 80, 120
 * and 40 each have their own texture drawn over them with SCREEN. The first two are combined with
 * DARKEN, and the second is then multiplied into the third once fadeToWhite has run on it with 50.
 * A pencil sketch of the full-size source is multiplied into the third, which is finally drawn
 * with SCREEN onto the bitmap from adjustSaturation, and that bitmap is returned.
 */
package com.jallato.landscape.streetposterphotoframes.bitmaputils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;

import com.jallato.landscape.streetposterphotoframes.pv1.R;

public class VintageFilterB extends BaseFilter {

    private final Activity activity;

    public VintageFilterB(Activity context) {
        super(context);
        activity = context;

    }

    public Bitmap applyFilter(Bitmap src_photo) {

        int assetOverlay;
        Bitmap original_bitmap = BitmapEffects.scaleDown(src_photo, 1.0);
        ThresholdFilter thresholdFilter = new ThresholdFilter();

        thresholdFilter.setThreshold(80);
        Bitmap element_bitmap_0 =  thresholdFilter.applyThreshold(original_bitmap);

        assetOverlay = ResourceNameMaps.chooseByImageSize(element_bitmap_0, R.drawable.texture_07, R.drawable.texture_07);
        BitmapEffects.applyFrameOverlay(activity, element_bitmap_0,
                assetOverlay, PorterDuff.Mode.SCREEN);

        thresholdFilter.setThreshold(120);
        Bitmap element_bitmap_1 = thresholdFilter.applyThreshold(original_bitmap);
        assetOverlay = ResourceNameMaps.chooseByImageSize(element_bitmap_1, R.drawable.texture_08, R.drawable.texture_08);
        BitmapEffects.applyFrameOverlay(activity, element_bitmap_1,
                assetOverlay, PorterDuff.Mode.SCREEN);

        BitmapEffects.blendOnto(element_bitmap_0, element_bitmap_1, PorterDuff.Mode.DARKEN);

        // The isRecycled check makes sure a layer is recycled at most once here, and nulling the
        // reference stops later reuse.
        if (!element_bitmap_0.isRecycled()) {
            element_bitmap_0.recycle();
            element_bitmap_0 = null;
            System.gc();
        }

        // create another mask 

        thresholdFilter.setThreshold(40);
        Bitmap element_bitmap_2 =  thresholdFilter.applyThreshold(original_bitmap);

        assetOverlay = ResourceNameMaps.chooseByImageSize(element_bitmap_2, R.drawable.texture_01, R.drawable.texture_01);
        BitmapEffects.applyFrameOverlay(activity, element_bitmap_2,
                assetOverlay, PorterDuff.Mode.SCREEN);

        // This has to run before element_bitmap_1 is multiplied into the layer.
        BitmapEffects.fadeToWhite(element_bitmap_2, 50.0F);

        BitmapEffects.blendOnto(element_bitmap_1, element_bitmap_2, PorterDuff.Mode.MULTIPLY);

        if (!element_bitmap_1.isRecycled()) {
            element_bitmap_1.recycle();
            element_bitmap_1 = null;
            System.gc();
        }

        // create sketch photo element
        if (TempBitmapLoader.loadTempBitmap(activity,
                ResourceNameMaps.line2ImageNames.get(2)) != null) {
            // A non-null loader result ends the method with null instead of an image, so callers
            // must check for it.
            return null;
        }

        // SketchEffect keeps its default radius of 2, and the sketch bitmap is recycled inside
        // applyColorTable.
        BitmapEffects.blendOnto(new ColorLookupFilter().applyColorTable(new SketchEffect().createSketch(src_photo)),
                element_bitmap_2, PorterDuff.Mode.MULTIPLY);

        // Reads original_bitmap again, so that copy has to remain usable up to here.
        Bitmap photo_for_grain = BitmapEffects.adjustSaturation(original_bitmap, 90);

        BitmapEffects.blendOnto(element_bitmap_2, photo_for_grain, PorterDuff.Mode.SCREEN);

        if (!element_bitmap_2.isRecycled()) {
            element_bitmap_2.recycle();
            element_bitmap_2 = null;
            System.gc();
        }
        System.gc();
        return photo_for_grain;
    }
}
