package com.jallato.landscape.streetposterphotoframes.pv1.album;

import com.jallato.landscape.streetposterphotoframes.bitmaputils.ProgressListener;

/**
 * Bridges the confirm dialog to FrameAdapter.saveImage for one cell: the save runs for the
 * holder's position, without local storage on No and with it on Yes.
 */
class FrameSaveListener implements ProgressListener {
    final FrameGridFragment.FrameAdapter adapter;
    final FrameGridFragment.FrameAdapter.FrameViewHolder holder;

    FrameSaveListener(FrameGridFragment.FrameAdapter frameAdapter, FrameGridFragment.FrameAdapter.FrameViewHolder frameViewHolder) {
        adapter = frameAdapter;
        holder = frameViewHolder;
    }

    @Override
    public void onStart() {
        // Start callback: load without storing through the DAO.
        adapter.saveImage(this.holder.getAdapterPosition(), false);
    }

    @Override
    public void onFinish() {
        // Finish callback: load and also store through the DAO.
        adapter.saveImage(this.holder.getAdapterPosition(), true);
    }
}
