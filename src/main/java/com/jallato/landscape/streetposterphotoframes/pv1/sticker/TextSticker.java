/*
 * refresh lays the text out at the largest size in one line per paragraph. When the drawable has
 * its own size, it shrinks the text a pixel at a time to fit that box; otherwise it pads the text.
 * The resulting width and height are what StickerBase uses for hit tests, handles and centring.
 * draw paints the drawable across the box and then the text centred in it. setText and setDrawable
 * do not lay out again, while setTypeface does.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Text drawn over its drawable. A drawable with a size of its own (the captured background of the
 * edit box) sets the sticker size and the text shrinks to fit it; otherwise the sticker wraps the
 * text.
 */
public class TextSticker extends StickerBase {
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Text sizes are given in sp. For example, scaledDensity 2 gives 64 px to 16 px.
     */
    private final float maxTextSize;
    private final float minTextSize;
    private final int padding;
    private Drawable drawable;
    private String text = "";
    private int textColor = Color.BLACK;
    private int textAlpha = 255;
    private StaticLayout layout;
    private int width;
    private int height;

    public TextSticker(Context context) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        maxTextSize = 32 * scaledDensity;
        minTextSize = 8 * scaledDensity;
        // Padding is added on each side only when the sticker wraps the text.
        padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
        refresh();
    }

    /**
     * Lays the text out again; call it after the text or drawable changed.
     */
    public void refresh() {
        textPaint.setTextSize(maxTextSize);
        layout = createLayout();
        int boxWidth = drawable != null ? drawable.getIntrinsicWidth() : -1;
        int boxHeight = drawable != null ? drawable.getIntrinsicHeight() : -1;
        if (boxWidth > 0 && boxHeight > 0) {
            // Shrinking stops at minTextSize even if the text still does not fit. The layout then
            // stays larger than the box, and draw centres it so it spills out evenly on both
            // sides.
            while (textPaint.getTextSize() > minTextSize
                    && (layout.getWidth() > boxWidth || layout.getHeight() > boxHeight)) {
                textPaint.setTextSize(textPaint.getTextSize() - 1);
                layout = createLayout();
            }
            width = boxWidth;
            height = boxHeight;
        } else {
            // For example, a 300x75 layout with 24 px padding gives a 348x123 sticker.
            width = layout.getWidth() + padding * 2;
            height = layout.getHeight() + padding * 2;
        }
    }

    private StaticLayout createLayout() {
        // The width is the text's full desired width, so lines break only at explicit newlines. It
        // is kept at least 1 for empty text.
        int textWidth = Math.max(1, (int) Math.ceil(Layout.getDesiredWidth(text, textPaint)));
        return new StaticLayout(text, textPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        // setColor also sets alpha from the colour, so textAlpha is applied after it to win.
        textPaint.setColor(textColor);
        textPaint.setAlpha(textAlpha);
        canvas.save();
        // The offset centres the layout in the box; it is negative when the text overflows.
        canvas.translate((width - layout.getWidth()) / 2.0F, (height - layout.getHeight()) / 2.0F);
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        // The sticker size keeps its old value until refresh is called.
        this.drawable = drawable;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // No relayout happens here; refresh must follow before the new text is measured or drawn.
        this.text = text;
    }

    public Typeface getTypeface() {
        return textPaint.getTypeface();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        refresh();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public void setShadow(int radius, int dx, int dy, int color) {
        // The shadow shows on the next draw, but the size is not recomputed, so a wide or offset
        // shadow can reach past the box.
        textPaint.setShadowLayer(radius, dx, dy, color);
    }
}
