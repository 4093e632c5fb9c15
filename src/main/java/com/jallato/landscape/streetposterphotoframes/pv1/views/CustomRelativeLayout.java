package com.jallato.landscape.streetposterphotoframes.pv1.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomRelativeLayout extends RelativeLayout {
    public CustomRelativeLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * The layout and its children drawn into a new bitmap of its size; parts it leaves empty stay
     * transparent.
     */
    public Bitmap getBitmap() {
        // Bitmap.createBitmap throws for a zero width or height, so call this only after the
        // layout has been laid out.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
