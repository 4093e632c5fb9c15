/*
 * Builds a film look from one photo and returns the threshold output as the result. The photo is
 * thresholded, a grain texture is screened onto that, and a pencil sketch made from the original
 * photo is multiplied in. The sketch is only a temporary bitmap.
 */
package com.jallato.landscape.streetposterphotoframes.bitmaputils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;

import com.jallato.landscape.streetposterphotoframes.pv1.R;

public class FilmEffect extends BaseFilter {

    private final Activity activity;

    public FilmEffect(Activity context) {
        super(context);
        activity = context;

    }

    /**
     * A grain-textured mask at threshold 100 with a soft pencil sketch multiplied into it.
     */
    public Bitmap applyFilter(Bitmap src_photo) {

        int assetOverlay;
        Bitmap source1 = BitmapEffects.scaleDown(src_photo, 1.0);
        ThresholdFilter thresholdFilter = new ThresholdFilter();

        thresholdFilter.setThreshold(100);
        Bitmap element_bitmap_0 = thresholdFilter.applyThreshold(source1);

        // Both size choices name the same texture, so the pick does not depend on the bitmap's
        // size.
        assetOverlay = ResourceNameMaps.chooseByImageSize(element_bitmap_0, R.drawable.texture_01, R.drawable.texture_01);
        BitmapEffects.applyFrameOverlay(activity, element_bitmap_0,
                assetOverlay, PorterDuff.Mode.SCREEN);

        SketchFilter sketchClass = new SketchFilter();
        sketchClass.setBlurRadius(3);
        // The sketch is made from src_photo itself, not from source1, so the two blended bitmaps
        // come from different inputs.
        Bitmap sketched_photo = sketchClass.toPencilSketch(src_photo);

        BitmapEffects.blendOnto(sketched_photo, element_bitmap_0, PorterDuff.Mode.MULTIPLY);
        // The sketch is freed once it has been blended; the caller owns the returned bitmap and
        // never receives the sketch.
        sketched_photo.recycle();
        System.gc();
        return element_bitmap_0;
    }
}
