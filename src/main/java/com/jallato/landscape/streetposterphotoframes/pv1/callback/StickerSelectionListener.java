package com.jallato.landscape.streetposterphotoframes.pv1.callback;

/**
 * A sticker was picked; path is its file or URL.
 */
public interface StickerSelectionListener {
    void onStickerSelected(String path);
}
