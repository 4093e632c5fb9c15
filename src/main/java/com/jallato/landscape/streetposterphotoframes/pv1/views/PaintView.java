/*
 * Scatters randomly sized, randomly rotated copies of supplied bitmaps around the finger, or
 * clears pixels along a finger path. All drawing goes into an off-screen ARGB bitmap through
 * bufferCanvas, and onDraw only copies that bitmap to the screen, plus an eraser outline while
 * erasing. onTouchEvent picks the action from mode: PAINT stamps a pattern on touch-down and again
 * each time the finger has moved far enough, and ERASE strokes a round CLEAR path. Stamps must be
 * supplied through setBitmap before painting, and the view needs a non-zero laid-out size.
 */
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

public class PaintView extends View {
    /**
     * Set while an erase gesture is in progress; onDraw then outlines the eraser at
     * cursorX/cursorY.
     */
    private boolean cursorVisible;
    /**
     * Last touch point that drew a stamp pattern or an erase step; PAINT movement thresholds are
     * measured from here, not from the previous event.
     */
    private float cursorX;
    private float cursorY;
    /**
     * Radius of the outer stamp ring in pixels, recomputed for each pattern as view width /
     * penBrushSize; it stays 0 until the first pattern is drawn.
     */
    private int stampSpacing;

    /**
     * FALSE leaves touches to the default View handling and draws nothing.
     */
    public enum Mode {
        PAINT,
        ERASE,
        FALSE
    }
    public Mode mode;
    /**
     * Untyped list of Bitmap stamps; one is picked at random for each stamp, so it must hold at
     * least one before painting.
     */
    private ArrayList bitmaps;
    /**
     * Divides the view width, so larger values give tighter rings and smaller stamps; it must be
     * non-zero.
     */
    private int penBrushSize;
    /**
     * Eraser stroke width in dp, refreshed from the activity's seek bar on each erase touch-down.
     */
    private int eraserSize;
    /**
     * Off-screen layer holding every stroke; created lazily at view size and replaced by
     * resetCanvas.
     */
    private Bitmap bitmap;
    private Canvas bufferCanvas;
    private Paint bitmapPaint;
    private Paint cursorPaint;
    private Paint erasePaint;
    private Path path;
    private Random random;
    /**
     * Upper bound for stamp size in pixels; each pattern overwrites it with stampSpacing before
     * drawing, so the initial 50 is never used for a stamp.
     */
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
        // CLEAR turns every covered pixel transparent, so the stroke's color and alpha have no
        // effect on the result.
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
        // CENTER keeps the aspect ratio: a 200x100 bitmap fitted into a 40x40 box becomes 40x20,
        // shifted down by 10 to centre it.
        matrix.setRectToRect(new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight()), new RectF(0.0f, 0.0f, width, height), Matrix.ScaleToFit.CENTER);
        matrix.postTranslate(left, top);
        // Translating after the scale places the box at (left, top); the rotation then turns about
        // the box centre, not the canvas origin.
        matrix.postRotate(new Random().nextInt(360), (width / 2) + left, (height / 2) + top);
        canvas.drawBitmap(bitmap, matrix, this.bitmapPaint);
    }

    private void drawPath(Path path, Paint paint) {
        this.bufferCanvas.drawPath(path, paint);
        // postInvalidate schedules onDraw to show the changed buffer and may be called off the UI
        // thread.
        postInvalidate();
    }

    // Stamps one bitmap at the touch point, then a ring of 3 at half the spacing and a ring of 6 at full spacing.
    private void drawStampPattern(float x, float y) {
        // Example: width 1080 and penBrushSize 13 give stampSpacing 83, stamps of 0 to 82 px, an
        // inner ring of radius 41 (integer halving) and an outer ring of 83.
        int height = getHeight();
        int width = getWidth();
        this.stampSpacing = width / this.penBrushSize;
        this.stampBaseSize = this.stampSpacing;
        // Later calls reuse the existing buffer, even if the view size has changed since it was
        // made.
        if (this.bitmap == null) {
            this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        this.bufferCanvas.setBitmap(this.bitmap);
        // nextFloat lies in [0,1), so each size is in [0, stampBaseSize); subtracting size/2
        // centres the stamp on its target point.
        int size = (int) (this.stampBaseSize * this.random.nextFloat());
        drawStamp(size, size, ((int) x) - size / 2, ((int) y) - size / 2, this.bufferCanvas);
        Random random2 = new Random();
        // One random start angle per ring; three 120-degree steps space the inner stamps evenly
        // around the touch point.
        int angle = random2.nextInt(360);
        for (int stamp = 0; stamp < 3; stamp++) {
            size = (int) (this.stampBaseSize * this.random.nextFloat());
            int stampX = (int) ((this.stampSpacing / 2) * (float) Math.cos(Math.toRadians(angle)) + x);
            int stampY = (int) ((this.stampSpacing / 2) * (float) Math.sin(Math.toRadians(angle)) + y);
            drawStamp(size, size, stampX - size / 2, stampY - size / 2, this.bufferCanvas);
            angle += 120;
        }
        // Fresh start angle, so the outer six, 60 degrees apart, need not line up with the inner
        // three.
        angle = random2.nextInt(360);
        for (int stamp = 0; stamp < 6; stamp++) {
            size = (int) (this.stampBaseSize * this.random.nextFloat());
            int stampX = (int) (this.stampSpacing * (float) Math.cos(Math.toRadians(angle)) + x);
            int stampY = (int) (this.stampSpacing * (float) Math.sin(Math.toRadians(angle)) + y);
            drawStamp(size, size, stampX - size / 2, stampY - size / 2, this.bufferCanvas);
            angle += 60;
        }
        postInvalidate();
    }

    public void resetCanvas() {
        // Discards all strokes by swapping in a blank, transparent bitmap at the current view
        // size.
        this.bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        this.bufferCanvas.setBitmap(this.bitmap);
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is shown until the first stamp pattern or resetCanvas creates the buffer.
        if (this.bitmap != null) {
            canvas.drawBitmap(this.bitmap, 0.0f, 0.0f, this.bitmapPaint);
            if (this.cursorVisible) {
                // The radius is half the eraser width, halved as an int before dp conversion,
                // matching how far the round stroke reaches.
                canvas.drawCircle(this.cursorX, this.cursorY, BitmapUtils.dpToPx(getContext(), this.eraserSize / 2), this.cursorPaint);
            }
        }
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (this.mode == Mode.FALSE) {
            // Returning early here leaves cursor and buffer state untouched.
            return super.onTouchEvent(motionEvent);
        }
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float moveDx = Math.abs(x - this.cursorX);
                float moveDy = Math.abs(y - this.cursorY);
                if (this.mode != Mode.PAINT) {
                    if (this.mode == Mode.ERASE) {
                        this.cursorX = x;
                        this.cursorY = y;
                        this.cursorVisible = true;
                        this.path.lineTo(x, y);
                        drawPath(this.path, this.erasePaint);
                        break;
                    }
                } else if (moveDx >= this.stampSpacing * 2 || moveDy >= this.stampSpacing * 2) {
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
                        // The width is read from the activity's static seek bar at each
                        // touch-down, so a change takes effect on the next stroke.
                        this.eraserSize = ImageEditingActivity.eraseSeekBar.getProgress();
                        this.erasePaint.setStrokeWidth(BitmapUtils.dpToPx(getContext(), this.eraserSize));
                        // Each stroke gets a new path; the 1 px segment below makes a plain tap
                        // still clear a round dot.
                        this.path = new Path();
                        this.path.moveTo(x, y);
                        this.path.lineTo(x + 1.0f, y + 1.0f);
                        drawPath(this.path, this.erasePaint);
                        this.cursorVisible = true;
                    }
                    break;
                }
                // The activity's sticker selection is cleared before painting begins.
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
                        // Hides the cursor and empties the path so the next stroke starts fresh;
                        // the drawPath after reset draws nothing and only requests a redraw.
                        this.cursorVisible = false;
                        this.path.lineTo(x, y);
                        this.path.reset();
                        drawPath(this.path, this.erasePaint);
                        break;
                    }
                } else if (upDx >= this.stampSpacing * 2 || upDy >= this.stampSpacing * 2) {
                    this.cursorX = x;
                    this.cursorY = y;
                    drawStampPattern(x, y);
                    break;
                }
                break;
            default:
                break;
        }
        // Every PAINT or ERASE event is consumed, including ones that draw nothing.
        return true;
    }

    public void setBitmap(ArrayList bitmaps) {
        // Stores the caller's list itself, so later changes to that list change which stamps are
        // drawn.
        this.bitmaps = bitmaps;
    }

    public void setPenBrushSize(int size) {
        // Read only at the next stamp pattern, where it divides the view width; must be non-zero.
        this.penBrushSize = size;
    }
}
