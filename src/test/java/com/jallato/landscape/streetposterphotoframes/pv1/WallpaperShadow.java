package com.jallato.landscape.streetposterphotoframes.pv1;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix for Robolectric 4.18.1 on SDK 35, whose own WallpaperManager shadow refers to a class
 * (android.app.wallpaper.WallpaperDescription) that SDK 35 lacks, so WallpaperManager can't be used.
 * This one implements what the app calls and keeps the bitmap it is given, as the device's wallpaper.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {
    /**
     * Null until setBitmap is called; each call replaces the bitmap kept before.
     */
    private Bitmap wallpaper;

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        wallpaper = bitmap;
    }

    /**
     * Accepted and ignored; the wallpaper kept is the bitmap exactly as given.
     */
    @Implementation
    protected void suggestDesiredDimensions(int width, int height) {
    }

    public Bitmap getWallpaper() {
        return wallpaper;
    }
}
