/*
 * Tints the image with a color state list, given in XML or through setColorFilter, using the color
 * that matches the current drawable state. The list is read once at construction, and
 * drawableStateChanged reapplies it on each state change such as pressed or selected, so the tint
 * follows the view's state.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.jallato.landscape.streetposterphotoframes.pv1.R;

public class TintableImageView extends AppCompatImageView {
    /**
     * Null when no tint attribute is set; drawableStateChanged skips a null or non-stateful list.
     */
    private ColorStateList tint;

    public TintableImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        readAttributes(context, attributeSet, 0);
    }

    private void applyTint() {
        // Uses 0, fully transparent, when no state in the list matches and the list has no default
        // color.
        setColorFilter(this.tint.getColorForState(getDrawableState(), 0));
    }

    private void readAttributes(Context context, AttributeSet attributeSet, int defStyleAttr) {
        // The constructor passes 0 for defStyleAttr, so only the XML attributes and the theme
        // supply the tint.
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.TintableImageView, defStyleAttr, 0);
        this.tint = attributes.getColorStateList(R.styleable.TintableImageView_tint);
        attributes.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only stateful lists need reapplying, since a single-color list gives the same color in
        // every state.
        if (this.tint != null && this.tint.isStateful()) {
            applyTint();
        }
    }

    /**
     * Overloads the int version so a list can be set at runtime; it is applied at once and kept
     * for later state changes, and must not be null because getColorForState is called on it.
     */
    public void setColorFilter(ColorStateList colorStateList) {
        this.tint = colorStateList;
        super.setColorFilter(this.tint.getColorForState(getDrawableState(), 0));
    }
}
