/*
 * Sticker that shows a single drawable at the drawable's own intrinsic size, so its width and
 * height follow that drawable.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class ImageSticker extends StickerBase {
    private final Drawable drawable;

    public ImageSticker(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        // Bounds are set on every draw so the drawable fills the sticker's local box; StickerView
        // has already applied the matrix.
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
    }
}
