/*
 * Links a confirm dialog to one frame cell. onStart runs saveFrame without recording the frame on
 * the server, and onFinish runs it with the record. Both resolve the cell's row only when the
 * dialog calls back.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.album;

import com.jallato.landscape.streetposterphotoframes.bitmaputils.ProgressListener;

class PhotoBorderSaveListener implements ProgressListener {

    final PhotoBorderGridFragment.FrameGridAdapter adapter;
    final PhotoBorderGridFragment.FrameGridAdapter.FrameImageHolder holder;

    PhotoBorderSaveListener(PhotoBorderGridFragment.FrameGridAdapter adapter1, PhotoBorderGridFragment.FrameGridAdapter.FrameImageHolder holder1) {
        adapter = adapter1;
        holder = holder1;
    }

    @Override
    public void onStart() {
        // If the holder is no longer bound to a row, getAdapterPosition() returns -1 and frames.get throws.
        adapter.saveFrame(holder.getAdapterPosition(), false);
    }

    @Override
    public void onFinish() {
        adapter.saveFrame(holder.getAdapterPosition(), true);
    }
}
