package com.jallato.landscape.streetposterphotoframes.pv1.album;

import com.jallato.landscape.streetposterphotoframes.bitmaputils.ProgressListener;

/**
 * Bridges a confirm dialog to the frame adapter: the save runs for the holder's position twice,
 * first without and then with local storage.
 */
class FrameSaveListener implements ProgressListener {
    final FrameFragment.FrameAdapter adapter;
    final FrameFragment.FrameAdapter.FrameViewHolder holder;

    FrameSaveListener(FrameFragment.FrameAdapter frameAdapter, FrameFragment.FrameAdapter.FrameViewHolder frameViewHolder) {
        adapter = frameAdapter;
        holder = frameViewHolder;
    }

    @Override
    public void onStart() {
        adapter.saveImage(this.holder.j(), false);
    }

    @Override
    public void onFinish() {
        adapter.saveImage(this.holder.j(), true);
    }
}
