package com.jallato.landscape.streetposterphotoframes.pv1.album;

import com.jallato.landscape.streetposterphotoframes.bitmaputils.ProgressListener;

/**
 * Bridges the confirm dialog to BgBorderGridFragment's adapter: onStart saves
 * without storing, onFinish saves and stores the image locally.
 */
class BgBorderSaveListener implements ProgressListener {
    final BgBorderGridFragment.BgBorderAdapter adapter;
    final BgBorderGridFragment.BgBorderAdapter.BgBorderViewHolder holder;

    BgBorderSaveListener(BgBorderGridFragment.BgBorderAdapter bgBorderAdapter, BgBorderGridFragment.BgBorderAdapter.BgBorderViewHolder bgBorderViewHolder) {
        adapter = bgBorderAdapter;
        holder = bgBorderViewHolder;
    }

    @Override
    public void onStart() {
        // The position is read when the callback fires, so it follows the row's current place in
        // the adapter.
        adapter.saveImage(this.holder.getAdapterPosition(), false);
    }

    @Override
    public void onFinish() {
        // If both callbacks fire, the image is loaded twice, each time with its own progress
        // dialog.
        adapter.saveImage(this.holder.getAdapterPosition(), true);
    }
}
