/*
 * A FrameLayout that gives itself a fixed proportion, shrinking one side of the space offered so
 * the box fits. The two ratios come from XML attributes read once at construction; onMeasure
 * derives the height from the width, or the width from the height when that would overflow, and
 * measures children at exactly that size.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.jallato.landscape.streetposterphotoframes.pv1.R;

public class ScaleCardLayout extends FrameLayout {
    private int widthRatio;
    private int heightRatio;

    public ScaleCardLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // readAttributes overwrites these right away; its own defaults are 130 for height and 120
        // for width.
        this.widthRatio = 60;
        this.heightRatio = 70;
        readAttributes(context, attributeSet);
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.ScaleCardLayout);
        this.heightRatio = attributes.getInt(R.styleable.ScaleCardLayout_heightRatio, 130);
        this.widthRatio = attributes.getInt(R.styleable.ScaleCardLayout_widthRatio, 120);
        attributes.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.widthRatio == this.heightRatio) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // Height is the width times widthRatio / heightRatio: with the defaults 120 and 130, a
        // width of 1300 gives 1200.
        int fittedHeight = (int) (((float) (this.widthRatio * width)) / this.heightRatio);
        // When that exceeds the available height, the height is kept and the width scaled instead:
        // height 1000 gives width 130 * 1000 / 120 = 1083.
        if (fittedHeight > height) {
            width = (int) (((float) (this.heightRatio * height)) / this.widthRatio);
        } else {
            height = fittedHeight;
        }
        // Children are measured at exactly the computed size.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }
}
