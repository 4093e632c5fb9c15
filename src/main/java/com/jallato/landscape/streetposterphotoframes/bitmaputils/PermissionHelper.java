/*
 * Checks storage permissions and either runs a callback at once or asks the system for them. Both
 * request methods call onPermissionGranted when the up-front check passes. After a request, the
 * answer goes to the activity's own permission-result handling under request code 2 (storage plus
 * camera) or 1 (storage only), not to the listener. hasStoragePermissions is the check both
 * methods share.
 */
package com.jallato.landscape.streetposterphotoframes.bitmaputils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;

public class PermissionHelper {
    /**
     * From API 23 on, the listener runs if storage is already granted. Otherwise CAMERA is
     * requested together with both storage permissions under request code 2.
     */
    public static void requestStoragePermissions(Activity activity,
                                                 OnPermissionGrantedListener permissionListener) {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= android.os.Build.VERSION_CODES.M) {
            String[] PERMISSIONS_STORAGE = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,};
            if (hasStoragePermissions(activity, PERMISSIONS_STORAGE)) {
                permissionListener.onPermissionGranted();
            } else {
                String[] PERMISSIONS_STORAGE_AND_CAMERA = {
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,};

                ActivityCompat.requestPermissions(
                        activity, PERMISSIONS_STORAGE_AND_CAMERA, 2);
            }
        }
    }

    /**
     * Same check as above, but when the system says a rationale should be shown for either storage
     * permission, the request waits behind a Snackbar with the rationale text. Below API 23
     * permissions are granted at install, so the listener runs straight away.
     */
    public static void requestPermissionsWithRationale(final Activity activity, View view,
                                                       String rationale,
                                                       OnPermissionGrantedListener permissionListener) {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= android.os.Build.VERSION_CODES.M) {
            String[] PERMISSIONS_STORAGE_TO_REQUEST = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,};
            if (hasStoragePermissions(activity, PERMISSIONS_STORAGE_TO_REQUEST)) {
                permissionListener.onPermissionGranted();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The indefinite Snackbar stays until it is dismissed or acted on, and dismissing
                // it without tapping OK requests nothing.
                Snackbar.make(view, rationale, Snackbar.LENGTH_INDEFINITE)
                        .setAction(android.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Request the permission
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,}, 1);
                            }
                        })
                        .show();
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,}, 1);
            }
        } else {
            permissionListener.onPermissionGranted();
        }
    }

    /**
     * Returns true only if every listed permission is granted, and an empty list counts as not
     * granted. The loop stops at the first permission that is missing.
     */
    private static boolean hasStoragePermissions(Activity activity, String[] PERMISSIONS_STORAGE) {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion <= android.os.Build.VERSION_CODES.M) {
            if (PERMISSIONS_STORAGE.length == 0) return false;
            for (String perm : PERMISSIONS_STORAGE) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(activity, perm)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        } else {
            if (PERMISSIONS_STORAGE.length == 0) return false;
            for (String perm : PERMISSIONS_STORAGE) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(activity, perm)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public interface OnPermissionGrantedListener {
        void onPermissionGranted();
    }
}
