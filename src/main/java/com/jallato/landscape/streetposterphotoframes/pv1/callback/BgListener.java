package com.jallato.landscape.streetposterphotoframes.pv1.callback;

/**
 * A background frame was picked.
 */
public interface BgListener {
    void onFrameSelected(int position, String url, boolean reopenPanel);
}
