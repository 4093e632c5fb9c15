/*
 * Builds a layered textured image from one photo. Two threshold masks of the scaled copy, at 70
 * and 140, each get a texture drawn over them with SCREEN and are then combined with DARKEN. A
 * pencil sketch of the full-size source, looked up first through the temp loader, is multiplied
 * in, and element_bitmap_1 is returned. Each intermediate bitmap is recycled as soon as its last
 * blend is done.
 */
package com.jallato.landscape.streetposterphotoframes.bitmaputils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;

import com.jallato.landscape.streetposterphotoframes.pv1.R;

public class FadeFilter extends BaseFilter {

    private final Activity activity;

    public FadeFilter(Activity context) {
        super(context);
        activity = context;

    }

    public Bitmap applyFilter(Bitmap src_photo) {

        int assetOverlay;
        Bitmap source1 = BitmapEffects.scaleDown(src_photo, 1.0);

        ThresholdFilter thresholdFilter = new ThresholdFilter();

        thresholdFilter.setThreshold(70);
        Bitmap element_bitmap_0 =  thresholdFilter.applyThreshold(source1);

        assetOverlay = ResourceNameMaps.chooseByImageSize(element_bitmap_0, R.drawable.texture_03, R.drawable.texture_03);
        BitmapEffects.applyFrameOverlay(activity, element_bitmap_0,
                assetOverlay, PorterDuff.Mode.SCREEN);

        // The same thresholdFilter is reused, so its threshold has to be reset before each
        // applyThreshold call; both masks come from source1.
        thresholdFilter.setThreshold(140);
        Bitmap element_bitmap_1 =
                thresholdFilter.applyThreshold(source1);
        assetOverlay = ResourceNameMaps.chooseByImageSize(element_bitmap_1, R.drawable.texture_05, R.drawable.texture_05);
        BitmapEffects.applyFrameOverlay(activity, element_bitmap_1,
                assetOverlay, PorterDuff.Mode.SCREEN);

        BitmapEffects.blendOnto(element_bitmap_0, element_bitmap_1, PorterDuff.Mode.DARKEN);
        // Recycled only after the DARKEN blend has read it.
        element_bitmap_0.recycle();
        element_bitmap_0 = null;

        // This looks up lineImageNames rather than line2ImageNames, so the cache name differs from
        // the other filters.
        Bitmap sketched_photo = TempBitmapLoader.loadTempBitmap(activity,
                ResourceNameMaps.lineImageNames.get(6));

        if (sketched_photo == null) {
            SketchFilter sketchClass = new SketchFilter();
            sketchClass.setBlurRadius(6);
            // Built from src_photo rather than source1, with blur radius 6.
            sketched_photo = sketchClass.toPencilSketch(src_photo);

            ColorLookupFilter lookupTable = new ColorLookupFilter();
            // applyColorTable recycles the bitmap it is given, so the sketch must be reassigned to
            // its return value; a fresh filter has no table, so this pass is a plain copy.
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
