/*
 * Builds a path under external storage from the app name and a .temp folder and checks whether it
 * exists. All three exit paths return null, so every caller sees no cached bitmap.
 */
package com.jallato.landscape.streetposterphotoframes.bitmaputils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.jallato.landscape.streetposterphotoframes.pv1.R;

import java.io.File;

class TempBitmapLoader {
    // only probes the temp cache path; no bitmap is ever loaded
    public static Bitmap loadTempBitmap(Context context, String fileName)
    {
        Bitmap bitmap = null;
        try {
            new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/.temp/" + fileName).exists();
        } catch(Exception e) {
            e.printStackTrace();
        } catch(Throwable ignored) {
            return bitmap;
        }
        return null;
    }
}
