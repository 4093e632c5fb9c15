/*
 * An image view whose measured height is its measured width plus a quarter, whatever height it was
 * offered.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ShapeImageView extends AppCompatImageView {
    public ShapeImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Integer division: width 400 gives height 500, and width 402 gives 502, since 402 / 4 is
        // 100.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() + (getMeasuredWidth() / 4));
    }
}
