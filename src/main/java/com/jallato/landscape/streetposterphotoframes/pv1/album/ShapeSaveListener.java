/*
 * Bridges the confirm dialog to ShapeAdapter.saveImage: each ProgressListener callback reads the
 * holder's adapter position when it fires, so a moved cell maps to its current item; onStart
 * passes false and onFinish true for doLoadAfter.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.album;

import com.jallato.landscape.streetposterphotoframes.bitmaputils.ProgressListener;

class ShapeSaveListener implements ProgressListener {
    final ShapeGridFragment.ShapeAdapter adapter;
    final ShapeGridFragment.ShapeAdapter.ShapeViewHolder holder;

    ShapeSaveListener(ShapeGridFragment.ShapeAdapter adapter, ShapeGridFragment.ShapeAdapter.ShapeViewHolder holder) {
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
