/*
 * Answers whether the device has a connected active network. It uses the application instance, so
 * it needs no activity. isOnline and isConnected are aliases of it.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jallato.landscape.streetposterphotoframes.pv1.AppController;

/**
 * Connectivity check against the application's ConnectivityManager.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) AppController.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and the lack of an active network both count as offline rather than
        // causing a throw.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // isConnected only means a link is up, not that any server can be reached.
        return info != null && info.isConnected();
    }

    public static boolean isOnline() {
        return isNetworkAvailable();
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }
}
