/*
 * Bridges the confirm dialog to StickerAdapter.saveImage: each ProgressListener callback reads the
 * holder's adapter position when it fires; onStart saves without storing through StickerDao, while
 * onFinish stores as well.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.album;

import com.jallato.landscape.streetposterphotoframes.bitmaputils.ProgressListener;

class StickerSaveListener implements ProgressListener {
    final StickerGridFragment.StickerAdapter adapter;
    final StickerGridFragment.StickerAdapter.StickerViewHolder holder;

    StickerSaveListener(StickerGridFragment.StickerAdapter adapter, StickerGridFragment.StickerAdapter.StickerViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onStart() {
        adapter.saveImage(holder.getAdapterPosition(), false);
    }

    @Override
    public void onFinish() {
        adapter.saveImage(holder.getAdapterPosition(), true);
    }
}
