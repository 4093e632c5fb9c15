/*
 * An image view that measures itself square, taking the side from the width its normal measurement
 * produced.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        // The height spec is ignored here, so the view can end up taller or shorter than its
        // parent allowed.
        setMeasuredDimension(measuredWidth, measuredWidth);
    }
}
