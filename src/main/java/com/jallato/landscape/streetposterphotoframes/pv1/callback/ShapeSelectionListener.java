package com.jallato.landscape.streetposterphotoframes.pv1.callback;

/**
 * A shape was picked: its frame and mask images.
 */
public interface ShapeSelectionListener {
    void onShapeSelected(int position, String framePath, String maskPath, boolean fromGrid);
}
