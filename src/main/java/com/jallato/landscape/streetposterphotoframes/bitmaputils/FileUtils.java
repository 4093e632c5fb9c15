/*
 * Resolves where the app reads and writes files. Edited images go to a per-mode subfolder of the
 * public Pictures directory when external storage is mounted, otherwise to the same-named folder
 * under app-private files, while typeface and ad-data paths sit under app-private files. Folders
 * are created on demand by ensureDirectory, whose empty-string result signals failure, and
 * createImageFile combines these helpers into a timestamped .jpg path. lastImageUri is static
 * shared state that any caller can set or read.
 */
package com.jallato.landscape.streetposterphotoframes.bitmaputils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.jallato.landscape.streetposterphotoframes.pv1.AppController;
import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.pv1.activity.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {
    public static Uri lastImageUri;

    /**
     * Returns the absolute path if the folder exists or mkdirs creates it, and an empty string
     * otherwise; getStorageDir checks for that empty string to fall back to internal storage.
     */
    private static String ensureDirectory(File file) {
        return (file.exists() || file.mkdirs()) ? file.getAbsolutePath() : "";
    }

    /**
     * Integer division happens first, so sizes under 1024 bytes show as "0 KB". For example,
     * bytes = 3,145,728 gives 3072 KB and then 3.00 MB. Exactly 1 MB fails the megabytes > 1.0
     * check and shows "1024 KB".
     */
    public static String formatFileSize(int bytes) {
        double megabytes = bytes / 1024;
        megabytes /= 1024.0d;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        if (megabytes > 1.0d) {
            return decimalFormat.format(megabytes) + " MB";
        }
        // The KB branch still uses the 0.00 pattern, so 524,288 bytes gives 512 and prints as
        // "512.00 KB".
        return decimalFormat.format((long) (bytes / 1024)) + " KB";
    }

    /**
     * Prefers the public Pictures folder when external storage is mounted and the folder can be
     * made, otherwise app-private storage.
     */
    public static File getStorageDir(Context context, String dirName) {
        return isExternalStorageMounted() && !getPublicPicturesDir(dirName).isEmpty() ? new File(getPublicPicturesDir(dirName)) : new File(getInternalDir(context, dirName));
    }

    /**
     * For example, text "Shapes" becomes appName followed by "_Shapes", which puts the app name on
     * each mode's folder.
     */
    public static String withAppPrefix(String text) {
        return AppController.appName + "_" + text;
    }

    private static String getInternalDir(Context context, String dir) {
        return ensureDirectory(new File(context.getFilesDir().getPath(), dir));
    }

    public static File getTypefacesDir(Context context) {
        return new File(getInternalDir(context, "typefaces"));
    }

    /**
     * Only builds the path; unlike getTypefacesDir, nothing here creates the folder, so callers
     * must create it before writing into it.
     */
    public static File getHomeAdDataDir(Context context) {
        return new File(getInternalFilesPath(context), "HomeAdData");
    }


    /**
     * The subfolder depends on MainActivity.editMode, a static value, so it reflects
     * whatever mode was set last.
     */
    public static File createImageFile(Context context) {
        File parentDirectory;
        if (MainActivity.editMode == MainActivity.EditMode.BLUR_3D) {
            parentDirectory = FileUtils.getStorageDir(context.getApplicationContext(), FileUtils.withAppPrefix(context.getString(R.string.blur_3d)));
        } else if (MainActivity.editMode == MainActivity.EditMode.BLUR_SHAPE) {
            parentDirectory = FileUtils.getStorageDir(context.getApplicationContext(), FileUtils.withAppPrefix(context.getString(R.string.txt_shape)));
        } else {
            parentDirectory = FileUtils.getStorageDir(context.getApplicationContext(), FileUtils.withAppPrefix(context.getString(R.string.photo_editor)));
        }
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is; names have
        // one-second resolution, so two images saved within the same second get the same path.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String filePath = parentDirectory.getAbsolutePath() + File.separator + timestamp + ".jpg";
        return TextUtils.isEmpty(filePath) ? null : new File(filePath);
    }

    private static String getInternalFilesPath(Context context) {
        return context.getFilesDir().getPath();
    }

    /**
     * The subfolder is created on each call, so the second call in getStorageDir finds it already
     * there.
     */
    private static String getPublicPicturesDir(String dir) {
        return ensureDirectory(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dir));
    }

    public static File getStoreAdDataDir(Context context) {
        return new File(getInternalFilesPath(context), "StoreAdData");
    }

    public static File getTypefaceDataDir(Context context) {
        return new File(getInternalFilesPath(context), "TypefaceData");
    }

    private static boolean isExternalStorageMounted() {
        // Only a read-write mount counts; a read-only mount reports MEDIA_MOUNTED_READ_ONLY and
        // sends images to internal storage.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Errors are only printed; the stream is closed on every path.
     */
    public static void writeStringToFile(File file, String text) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The file is created or truncated and the text written as UTF-8; a null text throws
            // NullPointerException, which none of the catch blocks handle.
            out.write(text.getBytes(okhttp3.internal.Util.UTF_8));
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The try block may already have closed the stream; closing a FileOutputStream a
                // second time has no effect.
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
