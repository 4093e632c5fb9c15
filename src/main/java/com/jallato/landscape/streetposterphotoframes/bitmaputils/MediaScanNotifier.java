/*
 * Runs one media scan of a single file, then reports back to the activity that started it. The
 * constructor stores the path and flags, requires the activity to implement
 * OnScanFinishedListener, and connects. onMediaScannerConnected then scans the file, and
 * onScanCompleted disconnects and hands the saved and shared flags to the listener.
 */
package com.jallato.landscape.streetposterphotoframes.bitmaputils;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaScanNotifier implements MediaScannerConnection.MediaScannerConnectionClient {
    private String filePath, mimeType;
    private MediaScannerConnection scanner;
    private boolean saved, shared;
    private OnScanFinishedListener listener;
    public interface OnScanFinishedListener {
        void onScanFinished(boolean wasSaved, boolean wasShared);
    }

    MediaScanNotifier(
            Activity activity, File file, String mimeType, boolean saved, boolean shared) {
        this.filePath = file.getAbsolutePath();
        this.saved = saved;
        this.shared = shared;
        this.mimeType = mimeType;

        scanner = new MediaScannerConnection(activity, this);

        if (activity instanceof OnScanFinishedListener) {
            this.listener = (OnScanFinishedListener)activity;
        } else {
            throw new RuntimeException(
                activity.toString() + " must implement OnShapeSelectedListener");
        }
        // The listener is set first: the scan can finish on another thread before connect returns.
        scanner.connect();
    }

   @Override
   public void onMediaScannerConnected() {
        scanner.scanFile(filePath, mimeType);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Disconnecting before the callback means the listener runs with the connection already
        // released.
        scanner.disconnect();
        listener.onScanFinished(this.saved, this.shared);
    }
}
