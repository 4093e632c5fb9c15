package com.jallato.landscape.streetposterphotoframes.pv1.album;

import com.jallato.landscape.streetposterphotoframes.bitmaputils.ProgressListener;

/**
 * Bridges the confirm dialog to StickerFragment's background-border adapter: onStart saves
 * without storing, onFinish saves and stores the image locally.
 */
class BgBorderSaveListener implements ProgressListener {
    final StickerFragment.StickerAdapter adapter;
    final StickerFragment.StickerAdapter.StickerViewHolder holder;

    BgBorderSaveListener(StickerFragment.StickerAdapter stickerAdapter, StickerFragment.StickerAdapter.StickerViewHolder stickerViewHolder) {
        adapter = stickerAdapter;
        holder = stickerViewHolder;
    }

    @Override
    public void onStart() {
        adapter.saveImage(this.holder.getAdapterPosition(), false);
    }

    @Override
    public void onFinish() {
        adapter.saveImage(this.holder.getAdapterPosition(), true);
    }
}
