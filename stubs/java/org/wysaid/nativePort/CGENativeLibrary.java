/*
 * Stand-in for CGE / GPUImage-Plus's CGENativeLibrary (org.wysaid:gpuimage-plus), which is not served
 * and is a native library. It only keeps the image-loading callback the app registers; the stand-in
 * renders no filters, so nothing asks it for images.
 */
package org.wysaid.nativePort;

import android.graphics.Bitmap;

public final class CGENativeLibrary {

    public interface LoadImageCallback {
        Bitmap loadImage(String name, Object arg);

        void loadImageOK(Bitmap bitmap, Object arg);
    }

    private static LoadImageCallback loadImageCallback;
    private static Object callbackArg;

    private CGENativeLibrary() {
    }

    public static void setLoadImageCallback(LoadImageCallback callback, Object arg) {
        loadImageCallback = callback;
        callbackArg = arg;
    }
}
