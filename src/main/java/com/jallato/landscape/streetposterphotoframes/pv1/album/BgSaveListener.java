package com.jallato.landscape.streetposterphotoframes.pv1.album;

import com.jallato.landscape.streetposterphotoframes.bitmaputils.ProgressListener;

/**
 * Bridges the confirm dialog to the background adapter's saveSticker for one cell.
 */
class BgSaveListener implements ProgressListener {
    final StickerGridFragment3.StickerAdapter adapter;
    final StickerGridFragment3.StickerAdapter.StickerViewHolder holder;

    BgSaveListener(StickerGridFragment3.StickerAdapter adapter, StickerGridFragment3.StickerAdapter.StickerViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onStart() {
        adapter.saveSticker(holder.getAdapterPosition(), false);
    }

    @Override
    public void onFinish() {
        adapter.saveSticker(holder.getAdapterPosition(), true);
    }
}
