package com.jallato.landscape.streetposterphotoframes.pv1.callback;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * A paint category was picked; bitmaps are its brush images.
 */
public interface PaintListener {
    void onItemSelected(int position, ArrayList<Bitmap> bitmaps, boolean reopenPanel);
}
