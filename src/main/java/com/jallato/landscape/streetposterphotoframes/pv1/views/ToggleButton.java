/*
 * Keeps a boolean state and redraws from it: the track is green when on and light grey when off,
 * with the knob at the matching end. A click, from any source that performs a click on the view,
 * flips the state and calls the listener, if one is set.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round knob. A tap flips it and reports the new
 * state; setToggleOff() turns it off without reporting.
 */
public class ToggleButton extends View {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean toggleOn;
    private OnToggleChanged onToggleChanged;

    public ToggleButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // A click listener rather than raw touch handling means anything that performs a click
        // also toggles.
        setOnClickListener(view -> toggle());
    }

    public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
        this.onToggleChanged = onToggleChanged;
    }

    public void setToggleOff() {
        toggleOn = false;
        invalidate();
    }

    private void toggle() {
        toggleOn = !toggleOn;
        invalidate();
        if (onToggleChanged != null) {
            onToggleChanged.onToggle(toggleOn);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        // For example, a height of 40 gives a track corner radius of 20 and a knob of radius 16,
        // centred at x = 20 when off or width - 20 when on.
        float radius = height / 2;
        paint.setColor(toggleOn ? Color.rgb(76, 217, 100) : Color.LTGRAY);
        canvas.drawRoundRect(0, 0, getWidth(), height, radius, radius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(toggleOn ? getWidth() - radius : radius, radius, radius * 0.8F, paint);
    }
}
