/*
 * Callback for an overlay pick, carrying the list position, its URL and a flag to reopen the
 * panel.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.callback;

/**
 * An overlay was picked.
 */
public interface OverlaySelectionListener {
    void onOverlaySelected(int position, String url, boolean reopenPanel);
}
