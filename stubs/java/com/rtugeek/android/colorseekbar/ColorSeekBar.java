/*
 * Stand-in for ColorSeekBar 1.7.x (com.rtugeek.android:colorseekbar), which is not served. A bar
 * that runs from black through the hues to white; its position (0..100) picks the colour at that
 * point, set by touch or by setColorBarPosition, and each change is reported to the listener.
 */
package com.rtugeek.android.colorseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorSeekBar extends View {

    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }

    private static final int MAX_POSITION = 100;
    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.WHITE};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int position;
    private OnColorChangeListener listener;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setColorBarPosition(int value) {
        position = Math.max(0, Math.min(value, MAX_POSITION));
        invalidate();
        if (listener != null) {
            listener.onColorChangeListener(position, 0, colorAt(position));
        }
    }

    public float getColorBarValue() {
        return position;
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    private static int colorAt(int position) {
        float scaled = position * (COLORS.length - 1) / (float) MAX_POSITION;
        int i = Math.min((int) scaled, COLORS.length - 2);
        float t = scaled - i;
        int from = COLORS[i];
        int to = COLORS[i + 1];
        return Color.rgb(Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }

    private float barLeft() {
        return getPaddingLeft() + 12 * density;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - 12 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (32 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = barLeft();
        float right = barRight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setShader(new LinearGradient(left, 0, right, 0, COLORS, null, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(left, centerY - 4 * density, right, centerY + 4 * density, 4 * density, 4 * density, paint);
        paint.setShader(null);
        float x = left + (right - left) * position / MAX_POSITION;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, centerY, 12 * density, paint);
        paint.setColor(colorAt(position));
        canvas.drawCircle(x, centerY, 9 * density, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                float width = barRight() - barLeft();
                setColorBarPosition(width > 0 ? Math.round((event.getX() - barLeft()) / width * MAX_POSITION) : 0);
                return true;
            default:
                return true;
        }
    }
}
