/*
 * Stand-in for DiscreteSlider (com.github.lawloretienne:discreteslider). The served 0.0.9 aar is
 * built on the pre-AndroidX support library, so the app cannot use it. A bar with evenly spaced tick
 * marks (app:tickMarkCount, app:tickMarkRadius) from paddingLeft + radius to the right padding
 * less the radius; a touch moves the thumb to the nearest tick and reports that tick's index.
 */
package com.etiennelawlor.discreteslider.library.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jallato.landscape.streetposterphotoframes.pv1.R;

public class DiscreteSlider extends View {

    public interface OnDiscreteSliderChangeListener {
        void onPositionChanged(int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int tickMarkCount;
    private final float tickMarkRadius;
    private int position;
    private OnDiscreteSliderChangeListener listener;

    public DiscreteSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DiscreteSlider);
        tickMarkCount = a.getInteger(R.styleable.DiscreteSlider_tickMarkCount, 5);
        tickMarkRadius = a.getDimension(R.styleable.DiscreteSlider_tickMarkRadius, 8 * density);
        a.recycle();
    }

    public int getTickMarkCount() {
        return tickMarkCount;
    }

    public float getTickMarkRadius() {
        return tickMarkRadius;
    }

    public void setOnDiscreteSliderChangeListener(OnDiscreteSliderChangeListener listener) {
        this.listener = listener;
    }

    private float tickX(int index) {
        float left = getPaddingLeft() + tickMarkRadius;
        float right = getWidth() - getPaddingRight() - tickMarkRadius;
        return tickMarkCount < 2 ? left : left + (right - left) * index / (tickMarkCount - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.max(3 * tickMarkRadius, 32 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2 * density);
        canvas.drawLine(tickX(0), centerY, tickX(tickMarkCount - 1), centerY, paint);
        for (int i = 0; i < tickMarkCount; i++) {
            canvas.drawCircle(tickX(i), centerY, tickMarkRadius, paint);
        }
        paint.setColor(Color.WHITE);
        canvas.drawCircle(tickX(position), centerY, tickMarkRadius * 1.5f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tickMarkCount < 1) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        int nearest = 0;
        for (int i = 1; i < tickMarkCount; i++) {
            if (Math.abs(event.getX() - tickX(i)) < Math.abs(event.getX() - tickX(nearest))) {
                nearest = i;
            }
        }
        if (nearest != position) {
            position = nearest;
            invalidate();
            if (listener != null) {
                listener.onPositionChanged(position);
            }
        }
        return true;
    }
}
