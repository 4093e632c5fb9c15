package com.jallato.landscape.streetposterphotoframes.pv1.callback;

import android.view.View;

/**
 * A list item was tapped.
 */
public interface ItemClickListener<T> {
    void onItemClick(View view, T item);
}
