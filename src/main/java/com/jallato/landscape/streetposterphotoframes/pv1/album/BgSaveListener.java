/*
 * Forwards a confirm dialog's start and finish to saveBackground for the cell the holder shows,
 * passing false on start and true on finish.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.album;

import com.jallato.landscape.streetposterphotoframes.bitmaputils.ProgressListener;

/**
 * Bridges the confirm dialog to the background adapter's saveBackground for one cell.
 */
class BgSaveListener implements ProgressListener {
    final BackgroundGridFragment.BackgroundAdapter adapter;
    final BackgroundGridFragment.BackgroundAdapter.BackgroundViewHolder holder;

    BgSaveListener(BackgroundGridFragment.BackgroundAdapter adapter, BackgroundGridFragment.BackgroundAdapter.BackgroundViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    /**
     * The position is read when the call arrives, so it follows the holder if items have moved. It
     * is RecyclerView.NO_POSITION if the holder is no longer bound.
     */
    @Override
    public void onStart() {
        adapter.saveBackground(holder.getAdapterPosition(), false);
    }

    @Override
    public void onFinish() {
        adapter.saveBackground(holder.getAdapterPosition(), true);
    }
}
