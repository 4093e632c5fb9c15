package com.jallato.landscape.streetposterphotoframes.pv1.callback;

/**
 * A photo border was picked.
 */
public interface PhotoBorderListener {
    void onItemSelected(int position, String url, boolean reopenPanel);
}
