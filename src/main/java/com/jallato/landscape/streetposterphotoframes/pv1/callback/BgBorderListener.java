package com.jallato.landscape.streetposterphotoframes.pv1.callback;

/**
 * A background border was picked.
 */
public interface BgBorderListener {
    void onBorderSelected(int position, String url, boolean reopenPanel);
}
