/*
 * Links a confirm dialog to one grid cell. onStart runs saveImages without the server record, and
 * onFinish runs it with the record. Both read the cell's row only when the dialog calls back.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.album;

import com.jallato.landscape.streetposterphotoframes.bitmaputils.ProgressListener;

class PaintSaveListener implements ProgressListener {

    final PaintGridFragment.PaintGridAdapter adapter;
    final PaintGridFragment.PaintGridAdapter.PaintImageHolder holder;

    PaintSaveListener(PaintGridFragment.PaintGridAdapter adapter1, PaintGridFragment.PaintGridAdapter.PaintImageHolder holder1) {
        adapter = adapter1;
        holder = holder1;
    }

    @Override
    public void onStart() {
        // If the cell has been detached, getAdapterPosition() returns -1 and items.get throws.
        adapter.saveImages(holder.getAdapterPosition(),false);
    }

    @Override
    public void onFinish() {
        adapter.saveImages(holder.getAdapterPosition(),true);
    }
}
