package com.jallato.landscape.streetposterphotoframes.pv1.album;

import com.jallato.landscape.streetposterphotoframes.bitmaputils.ProgressListener;

/**
 * Same bridge for the sticker adapter: onStart saves without storing, onFinish saves and stores
 * the image locally.
 */
class EffectSaveListener implements ProgressListener {
    final StickerFragment.StickerAdapter adapter2;
    final StickerFragment.StickerAdapter.StickerViewHolder holder;

    EffectSaveListener(StickerFragment.StickerAdapter stickerAdapter, StickerFragment.StickerAdapter.StickerViewHolder stickerViewHolder) {
        adapter2 = stickerAdapter;
        holder = stickerViewHolder;
    }

    @Override
    public void onStart() {
        adapter2.saveImage(this.holder.getAdapterPosition(), false);
    }

    @Override
    public void onFinish() {
        adapter2.saveImage(this.holder.getAdapterPosition(), true);
    }
}
