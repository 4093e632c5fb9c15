package com.jallato.landscape.streetposterphotoframes.pv1;

/**
 * Attribute sets of the app's custom views (declare-styleable in res/values/attrs.xml).
 */
public final class StyleableAttrs {
    public static final int[] ScaleCardLayout = R.styleable.ScaleCardLayout;
    public static final int[] TintableImageView = R.styleable.TintableImageView;
}
