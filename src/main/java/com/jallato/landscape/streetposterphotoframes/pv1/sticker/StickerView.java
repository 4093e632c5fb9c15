/*
 * Draws the child views (the photo layers) first and then each sticker through its own matrix,
 * followed by the outline and handles of the selected one. onInterceptTouchEvent takes any down
 * that lands on a handle or a sticker away from the children. onTouchEvent then runs a small mode
 * machine (drag, two-finger, handle zoom) that rebuilds the selected sticker's matrix from a
 * snapshot taken when the gesture began. Listener callbacks report each selection, move, tap,
 * delete, flip and zoom.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Holds the photo layers as children and draws the stickers above them. A sticker is dragged with
 * one finger, scaled and rotated with two fingers or with its bottom-right handle, deleted with its
 * top-left handle and flipped with its top-right handle.
 */
public class StickerView extends FrameLayout {

    public interface OnStickerListener {
        void onStickerDeselected(StickerBase sticker);

        void onStickerSelected(StickerBase sticker);

        void onStickerMoveStarted(StickerBase sticker);

        void onStickerMoveEnded(StickerBase sticker);

        void onStickerDoubleTapped(StickerBase sticker);

        void onStickerDeleted(StickerBase sticker);

        void onStickerFlipped(StickerBase sticker);

        void onStickerScaled(StickerBase sticker);

        void onStickerRotated(StickerBase sticker);
    }

    /**
     * Which gesture the current pointer stream drives. It is set on down or second-finger down,
     * and goes back to NONE on up, on cancel, or when a finger lifts during a two-finger gesture.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_TWO_FINGER = 2;
    private static final int MODE_ICON_ZOOM = 3;

    /**
     * Each handle id is the index into getCorners() of its corner's x: 0 is top-left (delete), 2
     * is top-right (flip) and 6 is bottom-right (zoom). So c[icon], c[icon + 1] is the handle
     * centre.
     */
    private static final int ICON_NONE = -1;
    private static final int ICON_DELETE = 0;
    private static final int ICON_FLIP = 2;
    private static final int ICON_ZOOM = 6;

    /**
     * Draw order. The last element is painted on top and is the first one findSticker tests.
     */
    private final ArrayList<StickerBase> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint glyphPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Selected sticker's matrix at gesture start. Each move resets the matrix to this snapshot and
     * applies the whole change since the down, so rounding does not pile up over many moves.
     */
    private final Matrix downMatrix = new Matrix();
    /**
     * Platform distance in pixels a finger must travel before a drag counts as a move rather than
     * a tap.
     */
    private final int touchSlop;
    private OnStickerListener onStickerListener;
    private StickerBase handlingSticker;
    private boolean locked;
    private boolean bringToFront;
    private boolean showIcons;
    private boolean showBorder;
    private float iconRadius;
    private int mode = MODE_NONE;
    private boolean moved;
    private float downX;
    private float downY;
    /**
     * Pivot for scale and rotation. It is the finger midpoint at the second-finger down, or the
     * sticker centre for handle zoom, and it stays fixed for the whole gesture.
     */
    private float midX;
    private float midY;
    /**
     * Finger distance and angle in degrees at gesture start. The ratio and the difference against
     * current values give the scale and the rotation.
     */
    private float oldDistance;
    private float oldRotation;
    /**
     * The previous plain tap, used to spot a second tap on the same sticker.
     */
    private long lastTapTime;
    private StickerBase lastTapSticker;

    public StickerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        glyphPaint.setColor(Color.WHITE);
        glyphPaint.setStyle(Paint.Style.STROKE);
        glyphPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * @param locked       stickers ignore touches
     * @param bringToFront a touched sticker is moved above the others
     * @param showIcons    the selected sticker shows its delete, flip and zoom handles
     * @param showBorder   the selected sticker shows its outline
     */
    public void setup(Context context, boolean locked, boolean bringToFront, boolean showIcons, boolean showBorder) {
        this.locked = locked;
        this.bringToFront = bringToFront;
        this.showIcons = showIcons;
        this.showBorder = showBorder;
        // Sizes are given in dp and scaled by density. For example, density 3 gives a handle
        // radius of 36 px, a border of 3 px and a glyph stroke of 6 px. Until this runs,
        // iconRadius is 0.
        float density = context.getResources().getDisplayMetrics().density;
        iconRadius = 12 * density;
        borderPaint.setStrokeWidth(density);
        glyphPaint.setStrokeWidth(2 * density);
    }

    public void setOnStickerListener(OnStickerListener onStickerListener) {
        this.onStickerListener = onStickerListener;
    }

    public StickerBase getHandlingSticker() {
        return handlingSticker;
    }

    public void setHandlingSticker(StickerBase handlingSticker) {
        this.handlingSticker = handlingSticker;
    }

    /**
     * Adds the sticker centred on the view, shrunk to at most half its size, and selects it.
     */
    public void addSticker(StickerBase sticker) {
        // With a zero view or sticker size the divisions below would not give a usable scale. The
        // matrix is then left as it is, so a new sticker sits at the top-left at its own size.
        if (getWidth() > 0 && getHeight() > 0 && sticker.getWidth() > 0 && sticker.getHeight() > 0) {
            // The scale fits the sticker into half the view and is capped at 1, so small stickers
            // are never enlarged. For a 1000x800 view and a 1200x400 sticker: min(500/1200,
            // 400/400) = 0.4167. The translate is then (1000-500)/2 = 250 and (800-166.7)/2 ≈
            // 316.7.
            float scale = Math.min(1.0F, Math.min(getWidth() / 2.0F / sticker.getWidth(), getHeight() / 2.0F / sticker.getHeight()));
            sticker.getMatrix().setScale(scale, scale);
            sticker.getMatrix().postTranslate((getWidth() - sticker.getWidth() * scale) / 2.0F,
                    (getHeight() - sticker.getHeight() * scale) / 2.0F);
        }
        stickers.add(sticker);
        // The new sticker becomes the selection, but no onStickerSelected call is made.
        handlingSticker = sticker;
        invalidate();
    }

    public void clear() {
        stickers.clear();
        handlingSticker = null;
        invalidate();
    }

    /**
     * The photo layers and the stickers as they will be saved, without the selection outline and
     * handles; null while the view has no size.
     */
    public Bitmap getBitmap() {
        if (getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        // Clearing the selection makes dispatchDraw skip the outline and handles for this capture.
        // It is restored right after, so the screen keeps its selection and needs no redraw.
        StickerBase selected = handlingSticker;
        handlingSticker = null;
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        handlingSticker = selected;
        return bitmap;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so every sticker lands above the photo layers.
        super.dispatchDraw(canvas);
        for (StickerBase sticker : stickers) {
            canvas.save();
            canvas.concat(sticker.getMatrix());
            // The flip mirrors in local space about the sticker centre, so the sticker stays in
            // place. The matrix is untouched, which leaves contains and getCorners unaffected;
            // mirroring about the centre maps the box onto itself.
            if (sticker.isFlipped()) {
                canvas.scale(-1.0F, 1.0F, sticker.getWidth() / 2.0F, sticker.getHeight() / 2.0F);
            }
            sticker.draw(canvas);
            canvas.restore();
        }
        if (handlingSticker == null) {
            return;
        }
        // Outline order is TL(0,1) → TR(2,3) → BR(6,7) → BL(4,5) → back to TL.
        float[] c = handlingSticker.getCorners();
        if (showBorder) {
            canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint);
            canvas.drawLine(c[2], c[3], c[6], c[7], borderPaint);
            canvas.drawLine(c[6], c[7], c[4], c[5], borderPaint);
            canvas.drawLine(c[4], c[5], c[0], c[1], borderPaint);
        }
        if (showIcons) {
            // Glyphs are drawn within half the handle radius so they stay inside each circle: an X
            // for delete, a bar with two end ticks for flip, and a diagonal with a corner mark at
            // its lower right for zoom.
            float r = iconRadius / 2;
            drawIcon(canvas, c[ICON_DELETE], c[ICON_DELETE + 1], Color.RED);
            canvas.drawLine(c[0] - r, c[1] - r, c[0] + r, c[1] + r, glyphPaint);
            canvas.drawLine(c[0] - r, c[1] + r, c[0] + r, c[1] - r, glyphPaint);
            drawIcon(canvas, c[ICON_FLIP], c[ICON_FLIP + 1], Color.BLUE);
            canvas.drawLine(c[2] - r, c[3], c[2] + r, c[3], glyphPaint);
            canvas.drawLine(c[2] - r, c[3] - r / 2, c[2] - r, c[3] + r / 2, glyphPaint);
            canvas.drawLine(c[2] + r, c[3] - r / 2, c[2] + r, c[3] + r / 2, glyphPaint);
            drawIcon(canvas, c[ICON_ZOOM], c[ICON_ZOOM + 1], Color.rgb(0, 150, 0));
            canvas.drawLine(c[6] - r, c[7] - r, c[6] + r, c[7] + r, glyphPaint);
            canvas.drawLine(c[6] + r / 2, c[7] + r, c[6] + r, c[7] + r, glyphPaint);
            canvas.drawLine(c[6] + r, c[7] + r / 2, c[6] + r, c[7] + r, glyphPaint);
        }
    }

    private void drawIcon(Canvas canvas, float x, float y, int color) {
        iconPaint.setColor(color);
        canvas.drawCircle(x, y, iconRadius, iconPaint);
    }

    /**
     * Handles follow the current corners, so they track rotation and scale. They are tested in the
     * order delete, flip, zoom, and the first circle containing the point wins when a small
     * sticker's handles overlap.
     */
    private int findIcon(float x, float y) {
        if (!showIcons || handlingSticker == null) {
            return ICON_NONE;
        }
        float[] c = handlingSticker.getCorners();
        for (int icon : new int[]{ICON_DELETE, ICON_FLIP, ICON_ZOOM}) {
            if (Math.hypot(c[icon] - x, c[icon + 1] - y) <= iconRadius) {
                return icon;
            }
        }
        return ICON_NONE;
    }

    private StickerBase findSticker(float x, float y) {
        // Walks from the end of the list so the top-most sticker under the point wins.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    /**
     * The selection is cleared before the callback, so the listener already sees no handling
     * sticker.
     */
    private void deselect() {
        if (handlingSticker != null) {
            StickerBase sticker = handlingSticker;
            handlingSticker = null;
            invalidate();
            if (onStickerListener != null) {
                onStickerListener.onStickerDeselected(sticker);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A down on a handle or a sticker is claimed so onTouchEvent gets the stream. A down on
        // empty space only drops the selection and lets the children have it. When locked, nothing
        // is claimed.
        if (!locked && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (findIcon(ev.getX(), ev.getY()) != ICON_NONE || findSticker(ev.getX(), ev.getY()) != null) {
                return true;
            }
            deselect();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onTouchDown(event.getX(), event.getY());
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger only turns an active drag into a pinch, and only with exactly
                // two pointers. A handle zoom or an empty selection ignores it.
                if (handlingSticker != null && event.getPointerCount() == 2 && mode == MODE_DRAG) {
                    mode = MODE_TWO_FINGER;
                    midX = (event.getX(0) + event.getX(1)) / 2;
                    midY = (event.getY(0) + event.getY(1)) / 2;
                    oldDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    oldRotation = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    downMatrix.set(handlingSticker.getMatrix());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends the pinch. The finger left down does not resume
                // dragging, because mode is NONE until the next down.
                if (mode == MODE_TWO_FINGER) {
                    mode = MODE_NONE;
                    notifyZoomed();
                }
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event.getEventTime());
                break;
            // Cancel only stops the gesture. The matrix stays where the last move left it, and no
            // callback fires.
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                break;
        }
        // Returning true keeps this stream coming. A down that hits nothing returns false from
        // onTouchDown instead, so the rest of that stream is not delivered here.
        return true;
    }

    private boolean onTouchDown(float x, float y) {
        downX = x;
        downY = y;
        moved = false;
        int icon = findIcon(x, y);
        // findIcon returns a handle only while a sticker is selected, so handlingSticker is
        // non-null here. The listener hears deleted, then deselected.
        if (icon == ICON_DELETE) {
            StickerBase sticker = handlingSticker;
            stickers.remove(sticker);
            handlingSticker = null;
            mode = MODE_NONE;
            invalidate();
            if (onStickerListener != null) {
                onStickerListener.onStickerDeleted(sticker);
                onStickerListener.onStickerDeselected(sticker);
            }
            return true;
        }
        if (icon == ICON_FLIP) {
            // Flip toggles only the flag read by dispatchDraw; the matrix does not change.
            handlingSticker.setFlipped(!handlingSticker.isFlipped());
            mode = MODE_NONE;
            invalidate();
            if (onStickerListener != null) {
                onStickerListener.onStickerFlipped(handlingSticker);
            }
            return true;
        }
        // The zoom handle pivots on the sticker centre. For example, a down 100 px from the centre
        // that moves to 150 px gives scale 1.5, and a 30° swing around the centre rotates the
        // sticker 30°.
        if (icon == ICON_ZOOM) {
            float[] center = handlingSticker.getCenter();
            midX = center[0];
            midY = center[1];
            oldDistance = distance(midX, midY, x, y);
            oldRotation = angle(midX, midY, x, y);
            downMatrix.set(handlingSticker.getMatrix());
            mode = MODE_ICON_ZOOM;
            return true;
        }
        // With no handle hit, the top-most sticker under the finger becomes the selection, even if
        // another one was selected.
        StickerBase sticker = findSticker(x, y);
        if (sticker == null) {
            deselect();
            mode = MODE_NONE;
            return false;
        }
        handlingSticker = sticker;
        // Moving the sticker to the list end makes it draw last and get hit first.
        if (bringToFront) {
            stickers.remove(sticker);
            stickers.add(sticker);
        }
        downMatrix.set(sticker.getMatrix());
        mode = MODE_DRAG;
        invalidate();
        return true;
    }

    private void onTouchMove(MotionEvent event) {
        if (handlingSticker == null) {
            return;
        }
        Matrix matrix = handlingSticker.getMatrix();
        if (mode == MODE_DRAG) {
            // The sticker does not move until the finger passes the slop, so jitter during a tap
            // leaves it still. After that the offset is the full distance from the down point. For
            // example, with a slop of 24 and a finger 30 px right, the sticker moves 30 px.
            if (!moved && distance(downX, downY, event.getX(), event.getY()) > touchSlop) {
                moved = true;
                if (onStickerListener != null) {
                    onStickerListener.onStickerMoveStarted(handlingSticker);
                }
            }
            if (moved) {
                matrix.set(downMatrix);
                matrix.postTranslate(event.getX() - downX, event.getY() - downY);
                invalidate();
            }
        } else if (mode == MODE_TWO_FINGER && event.getPointerCount() >= 2) {
            // Pointer indexes 0 and 1 are read, so with three fingers only the first two count.
            // Scale is applied before rotation, both about the midpoint fixed at the start, so a
            // pinch does not also drag the sticker.
            float scale = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) / oldDistance;
            float rotation = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) - oldRotation;
            matrix.set(downMatrix);
            matrix.postScale(scale, scale, midX, midY);
            matrix.postRotate(rotation, midX, midY);
            invalidate();
        } else if (mode == MODE_ICON_ZOOM) {
            float scale = distance(midX, midY, event.getX(), event.getY()) / oldDistance;
            float rotation = angle(midX, midY, event.getX(), event.getY()) - oldRotation;
            matrix.set(downMatrix);
            matrix.postScale(scale, scale, midX, midY);
            matrix.postRotate(rotation, midX, midY);
            invalidate();
        }
    }

    /**
     * Only a drag-mode gesture with a listener reports anything here. A move ends the drag. A
     * still tap on the same sticker within the platform double-tap timeout is a double tap and
     * clears the record, so a third tap starts a new pair. Any other still tap selects and is
     * recorded.
     */
    private void onTouchUp(long eventTime) {
        if (mode == MODE_ICON_ZOOM) {
            notifyZoomed();
        } else if (mode == MODE_DRAG && onStickerListener != null) {
            if (moved) {
                onStickerListener.onStickerMoveEnded(handlingSticker);
            } else if (lastTapSticker == handlingSticker && eventTime - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
                lastTapSticker = null;
                onStickerListener.onStickerDoubleTapped(handlingSticker);
            } else {
                lastTapSticker = handlingSticker;
                lastTapTime = eventTime;
                onStickerListener.onStickerSelected(handlingSticker);
            }
        }
        mode = MODE_NONE;
    }

    /**
     * Both callbacks fire together, even when only one of scale or rotation changed.
     */
    private void notifyZoomed() {
        if (onStickerListener != null) {
            onStickerListener.onStickerScaled(handlingSticker);
            onStickerListener.onStickerRotated(handlingSticker);
        }
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * atan2 yields -180..180 degrees. A move across the ±180 line gives a difference off by 360,
     * which draws the same: 170 to -170 gives -340, the same as +20.
     */
    private static float angle(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }
}
