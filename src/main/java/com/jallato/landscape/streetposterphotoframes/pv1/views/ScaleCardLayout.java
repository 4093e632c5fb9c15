package com.jallato.landscape.streetposterphotoframes.pv1.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.jallato.landscape.streetposterphotoframes.pv1.StyleableAttrs;

/**
 * Frame layout that sizes itself to a width-to-height ratio read from attributes and fits the
 * largest such box inside the given space.
 */
public class ScaleCardLayout extends FrameLayout {
    private int widthRatio;
    private int heightRatio;

    public ScaleCardLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.widthRatio = 60;
        this.heightRatio = 70;
        readAttributes(context, attributeSet);
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, StyleableAttrs.ScaleCardLayout);
        // These defaults of 130 and 120 replace the 60 and 70 set in the constructor whenever the
        // attributes are absent.
        this.heightRatio = obtainStyledAttributes.getInt(1, 130);
        this.widthRatio = obtainStyledAttributes.getInt(0, 120);
        obtainStyledAttributes.recycle();
    }

    @Override
    protected void onMeasure(int i, int i2) {
        if (this.widthRatio == this.heightRatio) {
            super.onMeasure(i, i);
        }
        int size = View.MeasureSpec.getSize(i);
        int size2 = View.MeasureSpec.getSize(i2);
        // For example with ratio 120:130, width 600 and height 500, the height would be 553, which
        // exceeds 500, so the width becomes 130*500/120 = 541 and the height stays 500.
        int i3 = (int) (((float) (this.widthRatio * size)) / this.heightRatio);
        if (i3 > size2) {
            size = (int) (((float) (this.heightRatio * size2)) / this.widthRatio);
        } else {
            size2 = i3;
        }
        // 1073741824 is the value of MeasureSpec.EXACTLY, so children are measured at exactly the
        // computed size.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(size, 1073741824), View.MeasureSpec.makeMeasureSpec(size2, 1073741824));
    }
}
