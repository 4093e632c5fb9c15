package com.jallato.landscape.streetposterphotoframes.pv1.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jallato.landscape.streetposterphotoframes.pv1.activity.ImageEditingActivity;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.BitmapUtils;

import java.util.ArrayList;
import java.util.Random;

/**
 * View that stamps randomly rotated, randomly sized bitmaps in PAINT mode and clears pixels along
 * the finger path in ERASE mode, all into an offscreen bitmap drawn in onDraw.
 */
public class PaintView extends View {
    private boolean cursorVisible;
    private float cursorX;
    private float cursorY;
    private int stampSpacing;

    public enum Mode {
        PAINT,
        ERASE,
        /**
         * FALSE means neither painting nor erasing; touches then go to the default View handling.
         */
        FALSE
    }
    public Mode mode;
    private ArrayList bitmaps;
    private int penBrushSize;
    private int eraserSize;
    private Bitmap bitmap;
    private Canvas bufferCanvas;
    private Paint bitmapPaint;
    private Paint cursorPaint;
    private Paint erasePaint;
    private Path path;
    private Random random;
    private double stampBaseSize;

    public PaintView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.mode = Mode.FALSE;
        this.bitmaps = new ArrayList();
        this.penBrushSize = 13;
        this.eraserSize = 25;
        this.bufferCanvas = new Canvas();
        this.stampBaseSize = 50.0d;
        this.bitmapPaint = new Paint();
        this.erasePaint = new Paint();
        this.random = new Random();
        this.path = new Path();
        this.bitmapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.bitmapPaint.setColor(Color.WHITE);
        this.bitmapPaint.setAntiAlias(true);
        this.erasePaint.setAlpha(0);
        this.erasePaint.setColor(Color.TRANSPARENT);
        this.erasePaint.setStyle(Paint.Style.STROKE);
        this.erasePaint.setStrokeJoin(Paint.Join.ROUND);
        this.erasePaint.setStrokeCap(Paint.Cap.ROUND);
        // CLEAR makes every stroke drawn with this paint set the covered pixels of the offscreen
        // bitmap to transparent, so the colour and alpha above have no visible effect.
        this.erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.erasePaint.setAntiAlias(true);
        this.erasePaint.setStrokeWidth(BitmapUtils.dpToPx(getContext(), this.eraserSize));
        this.cursorPaint = new Paint();
        this.cursorPaint.setColor(Color.BLUE);
        this.cursorPaint.setStyle(Paint.Style.STROKE);
        this.cursorPaint.setStrokeWidth(BitmapUtils.dpToPx(getContext(), 1));
    }

    /**
     * The first argument is the target height and the second the width; (left, top) is the top-left
     * corner. The bitmap is fitted centred into that box, then rotated by a random angle about the
     * box centre. The list must not be empty or the get call throws.
     */
    private void drawStamp(int height, int width, int left, int top, Canvas canvas) {
        Bitmap bitmap;
        if (bitmaps.size() == 1) {
            bitmap = (Bitmap) this.bitmaps.get(0);
        } else {
            bitmap = (Bitmap) this.bitmaps.get(new Random().nextInt(this.bitmaps.size()));
        }
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.setRectToRect(new RectF(0.0f, 0.0f, (float) bitmap.getWidth(), (float) bitmap.getHeight()), new RectF(0.0f, 0.0f, (float) width, (float) height), Matrix.ScaleToFit.CENTER);
        matrix.postTranslate((float) left, (float) top);
        matrix.postRotate((float) new Random().nextInt(360), (float) ((width / 2) + left), (float) ((height / 2) + top));
        canvas.drawBitmap(bitmap, matrix, this.bitmapPaint);
    }

    private void drawPath(Path path, Paint paint) {
        this.bufferCanvas.drawPath(path, paint);
        postInvalidate();
    }

    // Stamps one bitmap at the touch point, then a ring of 3 at half the spacing and a ring of 6 at full spacing.
    private void drawStampPattern(float f, float f2) {
        // Spacing is the view width divided by the brush size, so a larger brush value gives
        // smaller, closer stamps; for example width 1080 and brush 13 give spacing 83 px. A brush
        // size of 0 would divide by zero.
        int height = getHeight();
        int width = getWidth();
        this.stampSpacing = width / this.penBrushSize;
        this.stampBaseSize = (double) this.stampSpacing;
        // The offscreen bitmap is created lazily at the first stamp, so getWidth and getHeight
        // must already be non-zero by then.
        if (this.bitmap == null) {
            this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        this.bufferCanvas.setBitmap(this.bitmap);
        // Each stamp's side is a random fraction of the spacing, from 0 up to just under the full
        // spacing, and it is centred on its point by subtracting half the side.
        float nextFloat = this.random.nextFloat();
        double d = this.stampBaseSize;
        double d2 = (double) nextFloat;
        d *= d2;
        int i = (int) d;
        int i1 = i / 2;
        drawStamp(i, i, ((int) f) - i1, ((int) f2) - i1, this.bufferCanvas);
        Random random2 = new Random();
        // The inner ring starts at a random angle and steps 120 degrees, so its three stamps are
        // evenly spread at half the spacing from the touch point.
        i = random2.nextInt(360);
        int i2 = 0;
        for (int i3 = 0; i3 < 3; i3++) {
            float nextFloat2 = this.random.nextFloat();
            double d3 = this.stampBaseSize;
            d2 = (double) nextFloat2;
            d3 *= d2;
            int i4 = (int) d3;
            d = (double) ((((float) (this.stampSpacing / 2)) * ((float) Math.cos(Math.toRadians((double) i)))) + f);
            d = (double) ((int) d);
            int i5 = i4 / 2;
            double d4 = (double) ((((float) (this.stampSpacing / 2)) * ((float) Math.sin(Math.toRadians((double) i)))) + f2);
            drawStamp(i4, i4, ((int) d) - i5, ((int) d4) - i5, this.bufferCanvas);
            i += 120;
        }
        // The outer ring starts at another random angle and steps 60 degrees, giving six stamps at
        // the full spacing.
        int nextInt = random2.nextInt(360);
        while (i2 < 6) {
            nextFloat = this.random.nextFloat();
            double d5 = this.stampBaseSize;
            d2 = (double) nextFloat;
            d5 *= d2;
            int i6 = (int) d5;
            d = (double) ((((float) this.stampSpacing) * ((float) Math.cos(Math.toRadians((double) nextInt)))) + f);
            d = (double) ((int) d);
            i = i6 / 2;
            double d4 = (double) ((((float) this.stampSpacing) * ((float) Math.sin(Math.toRadians((double) nextInt)))) + f2);
            drawStamp(i6, i6, ((int) d) - i, ((int) d4) - i, this.bufferCanvas);
            nextInt += 60;
            i2 ++;
        }
        postInvalidate();
    }

    public void resetCanvas() {
        this.bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        this.bufferCanvas.setBitmap(this.bitmap);
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (this.bitmap != null) {
            canvas.drawBitmap(this.bitmap, 0.0f, 0.0f, this.bitmapPaint);
            if (this.cursorVisible) {
                canvas.drawCircle(this.cursorX, this.cursorY, BitmapUtils.dpToPx(getContext(), this.eraserSize / 2), this.cursorPaint);
            }
        }
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (this.mode == Mode.FALSE) {
            return super.onTouchEvent(motionEvent);
        }
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float moveDx = Math.abs(x - this.cursorX);
                float moveDy = Math.abs(y - this.cursorY);
                // In PAINT mode a new pattern is stamped only after the finger moves at least
                // twice the spacing on either axis since the last pattern, which keeps patterns
                // from piling up.
                if (this.mode != Mode.PAINT) {
                    if (this.mode == Mode.ERASE) {
                        this.cursorX = x;
                        this.cursorY = y;
                        this.cursorVisible = true;
                        this.path.lineTo(x, y);
                        drawPath(this.path, this.erasePaint);
                        break;
                    }
                } else if (moveDx >= ((float) (this.stampSpacing * 2)) || moveDy >= ((float) (this.stampSpacing * 2))) {
                    this.cursorX = x;
                    this.cursorY = y;
                    drawStampPattern(x, y);
                    break;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                this.cursorX = x;
                this.cursorY = y;
                if (this.mode != Mode.PAINT) {
                    if (this.mode == Mode.ERASE) {
                        // The eraser width is read from the activity's seek bar at each touch
                        // down, so changes apply from the next stroke.
                        this.eraserSize = ImageEditingActivity.eraseSeekBar.getProgress();
                        this.erasePaint.setStrokeWidth(BitmapUtils.dpToPx(getContext(), this.eraserSize));
                        this.path = new Path();
                        this.path.moveTo(x, y);
                        // A one-pixel segment makes a tap without movement still erase a dot.
                        this.path.lineTo(x + 1.0f, y + 1.0f);
                        drawPath(this.path, this.erasePaint);
                        this.cursorVisible = true;
                    }
                    break;
                }
                // Any selected sticker is deselected before painting starts.
                ImageEditingActivity.instance.clearStickerSelection();
                drawStampPattern(x, y);
                break;
            case MotionEvent.ACTION_UP:
                float upDx = Math.abs(x - this.cursorX);
                float upDy = Math.abs(y - this.cursorY);
                if (this.mode != Mode.PAINT) {
                    if (this.mode == Mode.ERASE) {
                        this.cursorX = x;
                        this.cursorY = y;
                        this.cursorVisible = false;
                        this.path.lineTo(x, y);
                        // The path is emptied at lift so the next stroke does not redraw the old
                        // one.
                        this.path.reset();
                        drawPath(this.path, this.erasePaint);
                        break;
                    }
                } else if (upDx >= ((float) (this.stampSpacing * 2)) || upDy >= ((float) (this.stampSpacing * 2))) {
                    this.cursorX = x;
                    this.cursorY = y;
                    drawStampPattern(x, y);
                    break;
                }
                break;
            default:
                break;
        }
        return true;
    }

    public void setBitmap(ArrayList bitmaps) {
        this.bitmaps = bitmaps;
    }

    public void setPenBrushSize(int size) {
        this.penBrushSize = size;
    }
}
