package com.jallato.landscape.streetposterphotoframes.pv1.album;

import com.jallato.landscape.streetposterphotoframes.bitmaputils.ProgressListener;

/**
 * Bridges the confirm dialog to FrameAdapter.saveImage for one cell.
 */
class FrameSaveListener implements ProgressListener {
    final FrameGridFragment.FrameAdapter adapter;
    final FrameGridFragment.FrameAdapter.FrameViewHolder holder;

    FrameSaveListener(FrameGridFragment.FrameAdapter adapter, FrameGridFragment.FrameAdapter.FrameViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onStart() {
        // Start callback: load without storing through the DAO.
        this.adapter.saveImage(this.holder.j(), false);
    }

    @Override
    public void onFinish() {
        // Finish callback: load and also store through the DAO.
        this.adapter.saveImage(holder.j(), true);
    }
}
