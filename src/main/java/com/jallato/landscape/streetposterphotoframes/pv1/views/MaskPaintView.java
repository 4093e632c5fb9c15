/*
 * Edits an image's transparency. setImageBitmap keeps a copy of the image as the undo baseline and
 * paints it into maskBitmap, which the view displays and getFinalBitmap returns. Mode 1 clears
 * pixels with a brush and mode 4 paints baseline pixels back. Mode 3 closes a freehand lasso that
 * applyFillMode then applies, and mode 2 clears a region of similar colour found by FloodFillTask
 * on a background thread. onTouch records paths and flags, and onDraw paints them onto the mask
 * through drawCanvas and draws the cursor; undo and redo reset the mask from the baseline and
 * replay history up to historyIndex.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Point;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import androidx.appcompat.widget.AppCompatImageView;

import com.jallato.landscape.streetposterphotoframes.bitmaputils.BitmapUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

/**
 * currentMode is static, so a mode set through setMODE on one instance applies to every instance
 * of this class.
 */
@SuppressLint("DrawAllocation")
public class MaskPaintView extends AppCompatImageView implements OnTouchListener {

    // 1 = erase brush, 2 = color fill erase, 3 = lasso, 4 = restore brush
    private static int currentMode = 1;
    /**
     * Mutable copy of the last bitmap given to setImageBitmap; undo and redo rebuild the mask from
     * it, and the mode 4 brush samples it to restore pixels.
     */
    private Bitmap originalBitmap;
    /**
     * Set just before a FloodFillTask starts; the task reads this field in doInBackground rather
     * than a value passed to it.
     */
    private Point fillSeedPoint;
    private float lineStartX, lineStartY;
    private UndoRedoListener undoRedoListener;
    private int bitmapWidth, bitmapHeight;
    private ActionListener actionListener;
    /**
     * Draws into maskBitmap. It stays null until the first non-null setImageBitmap, and while it
     * is null onDraw does nothing beyond super.onDraw.
     */
    private Canvas drawCanvas;
    /**
     * These six lists hold the history. onTouch, FloodFillTask and the first branch of
     * applyFillMode insert into each of them at historyIndex + 1, so index i of each list
     * describes the same operation.
     */
    private final ArrayList<Integer> strokeWidths = new ArrayList<>();
    private final ArrayList<Boolean> rectModes = new ArrayList<>();
    private final ArrayList<Path> pathHistory = new ArrayList<>();
    private final Path currentPath = new Path();
    private final int strokeWidthBase = BitmapUtils.dpToPx(getContext(), 2);
    private final ArrayList<Boolean> keepInsideFlags = new ArrayList<>();
    private final ArrayList<Integer> operationTypes = new ArrayList<>();
    private final ArrayList<Vector<Point>> fillPointsHistory = new ArrayList<>();
    private Bitmap maskBitmap = null;
    private Bitmap backupBitmap = null;
    /**
     * Per-channel tolerance for the flood fill: with 30, red, green and blue must each differ by
     * at most 30.
     */
    private int threshold = 30;
    private int radius = 18;
    private int radiusBase = 18;
    /**
     * Index of the last applied history entry; -1 means none, and entries above it are redo
     * entries.
     */
    private int historyIndex = -1;
    /**
     * True from the moment a lasso is closed until setMODE leaves mode 3; applyFillMode does
     * nothing while it is false.
     */
    private boolean hasPendingStroke = false;
    /**
     * onDraw replays history only while this is true. Touches in modes 2 and 3 clear it, and
     * applyPath, setMODE and the mode 2 cursor drawing set it again.
     */
    private boolean pathCommitted = true;
    private Paint outlinePaint = new Paint();
    private Paint dashedPaint = new Paint();
    private float touchX = 100, touchY = 100;
    /**
     * Flag passed to applyPath: true clears the mask inside the lasso, false keeps only the mask
     * inside it.
     */
    private boolean fillMode = true;
    /**
     * True between a lasso's ACTION_DOWN and the applyFillMode call that commits it; while it is
     * false, later applyFillMode calls reapply the same lasso to the backup.
     */
    private boolean isFreeDrawing = false;
    private boolean rectMode = false;
    private boolean touchEnabled = true;
    private boolean paintPending = false;
    private Path freehandPath = new Path();
    private int offsetY = 100;
    private int offset = 100;
    private Paint brushPaint = new Paint();
    private float scale = 1;
    private Path currentStrokePath = new Path();
    private int handleRadius = 18;
    /**
     * When true, the next onDraw skips painting the stroke and replaying history, then resets the
     * flag. This is set after a radius, offset or rect-mode change and after a flood fill.
     */
    private boolean needsRedrawAll = false;

    public MaskPaintView(Context context) {
        super(context);
        initPaints();
    }

    private float scaleValue(int dimension, float scale) {
        return dimension / scale;
    }

    private void initPaints() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        radius = BitmapUtils.dpToPx(getContext(), radius);
        radiusBase = BitmapUtils.dpToPx(getContext(), radius);
        handleRadius = BitmapUtils.dpToPx(getContext(), 50);
        BitmapUtils.dpToPx(getContext(), 50);
        brushPaint.setAlpha(0);
        brushPaint.setColor(Color.TRANSPARENT);
        brushPaint.setStyle(Style.STROKE);
        brushPaint.setStrokeJoin(Join.ROUND);
        brushPaint.setStrokeCap(Cap.ROUND);
        brushPaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
        brushPaint.setAntiAlias(true);
        brushPaint.setStrokeWidth(scaleValue(radiusBase, scale));
        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(Color.parseColor("#f52338"));
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeJoin(Join.MITER);
        outlinePaint.setStrokeWidth(scaleValue(strokeWidthBase, scale));
        dashedPaint = new Paint();
        dashedPaint.setAntiAlias(true);
        dashedPaint.setColor(Color.parseColor("#f52338"));
        dashedPaint.setAntiAlias(true);
        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setStrokeJoin(Join.MITER);
        dashedPaint.setStrokeWidth(scaleValue(strokeWidthBase, scale));
        dashedPaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
    }

    /**
     * Replays entries 0 to historyIndex in order onto the current mask. Brush entries redraw their
     * path with a paint rebuilt from the stored mode, width and shape. Fill entries clear their
     * recorded pixels, and lasso entries reapply their path with the stored flag. undo and redo
     * reset the mask from originalBitmap before calling this.
     */
    private void redrawHistory() {
        for (int i = 0; i <= historyIndex; i++) {
            if (operationTypes.get(i) == 1 || operationTypes.get(i) == 4) {
                // Drawing a copy leaves the stored path untouched when the copy is reset.
                currentStrokePath = new Path(pathHistory.get(i));
                brushPaint = createBrushPaint(operationTypes.get(i), strokeWidths.get(i), rectModes.get(i));
                drawCanvas.drawPath(currentStrokePath, brushPaint);
                currentStrokePath.reset();
            }
            if (operationTypes.get(i) == 2) {
                Vector<Point> fillPoints = fillPointsHistory.get(i);
                maskBitmap.getPixels(new int[bitmapWidth * bitmapHeight], 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
                for (int j = 0; j < fillPoints.size(); j++) {
                    Point point = fillPoints.get(j);
                    // Fill entries replay their exact pixel list, so a later threshold change does
                    // not alter them; 0 is fully transparent.
                    maskBitmap.setPixel(point.x, point.y, 0);
                }
            }
            if (operationTypes.get(i) == 3) {
                Path pathCopy = new Path(pathHistory.get(i));
                applyPath(pathCopy, keepInsideFlags.get(i));
            }
        }
    }

    /**
     * Drops every entry above historyIndex; i stays fixed because each remove shifts the later
     * entries down. After a new entry, undo is available and redo is not.
     */
    private void discardRedoHistory() {
        for (int i = historyIndex + 1; pathHistory.size() > i; ) {
            pathHistory.remove(i);
            strokeWidths.remove(i);
            operationTypes.remove(i);
            fillPointsHistory.remove(i);
            keepInsideFlags.remove(i);
        }
        if (undoRedoListener != null) {
            undoRedoListener.onUndoAvailabilityChanged(true);
            undoRedoListener.onRedoAvailabilityChanged(false);
        }
        if (actionListener != null) {
            actionListener.onAction(currentMode);
        }
    }

    /**
     * With keepInside true, a transparent SRC_IN fill of the path clears the mask inside it and
     * leaves the outside alone. With false, the mask is copied and cleared, the path is filled
     * opaque, and the copy is drawn back with SRC_IN, so only mask pixels inside the path survive.
     */
    private void applyPath(Path path, boolean keepInside) {
        if (keepInside) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.TRANSPARENT);
            paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
            drawCanvas.drawPath(path, paint);
        } else {
            Bitmap tempBitmap = maskBitmap.copy(maskBitmap.getConfig(), true);
            new Canvas(tempBitmap).drawBitmap(maskBitmap, 0.0F, 0.0F, null);
            drawCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // The default paint fills the path with opaque black, which serves only as the alpha
            // that SRC_IN keeps the copy within.
            drawCanvas.drawPath(path, paint);
            paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
            drawCanvas.drawBitmap(tempBitmap, 0.0F, 0.0F, paint);
            tempBitmap.recycle();
        }
        pathCommitted = true;
    }

    /**
     * Builds a fresh paint and also stores it in brushPaint. Rect strokes use FILL_AND_STROKE so
     * the squares onTouch adds are filled, and round strokes use the stored width. Mode 1 clears
     * pixels. Mode 4 paints originalBitmap through a shader, and since drawCanvas has the bitmap's
     * size, each pixel gets the baseline colour at the same position.
     */
    private Paint createBrushPaint(int mode, int strokeWidth, boolean rectMode) {
        brushPaint = new Paint();
        brushPaint.setAlpha(0);
        if (rectMode) {
            brushPaint.setStyle(Style.FILL_AND_STROKE);
            brushPaint.setStrokeJoin(Join.MITER);
            brushPaint.setStrokeCap(Cap.SQUARE);
        } else {
            brushPaint.setStyle(Style.STROKE);
            brushPaint.setStrokeJoin(Join.ROUND);
            brushPaint.setStrokeCap(Cap.ROUND);
            brushPaint.setStrokeWidth(strokeWidth);
        }
        brushPaint.setAntiAlias(true);
        if (mode == 1) {
            brushPaint.setColor(Color.TRANSPARENT);
            brushPaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
        }
        if (mode == 4) {
            brushPaint.setColor(Color.WHITE);
            brushPaint.setShader(new BitmapShader(originalBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
        return brushPaint;
    }

    public boolean isRectMode() {
        return rectMode;
    }

    /**
     * Acts only when an entry exists above historyIndex. It resets the mask from originalBitmap,
     * advances the index and replays up to it, and it disables redo once the last entry is
     * reached.
     */
    public void redo() {
        hasPendingStroke = false;
        if (historyIndex + 1 < pathHistory.size()) {
            setImageBitmap(originalBitmap);
            historyIndex++;
            redrawHistory();
            if (historyIndex + 1 >= pathHistory.size() && undoRedoListener != null) {
                undoRedoListener.onRedoAvailabilityChanged(false);
            }
            if (undoRedoListener != null) {
                undoRedoListener.onUndoAvailabilityChanged(true);
            }
        }
    }

    /**
     * The mask is reset even when nothing can be undone. Example: with historyIndex 2, the index
     * becomes 1 and entries 0 and 1 are replayed. From 0 it becomes -1, nothing is replayed and
     * the mask is the plain baseline, so undo is disabled.
     */
    public void undo() {
        hasPendingStroke = false;
        setImageBitmap(originalBitmap);
        if (historyIndex >= 0) {
            historyIndex--;
            redrawHistory();
            if (historyIndex < 0 && undoRedoListener != null) {
                undoRedoListener.onUndoAvailabilityChanged(false);
            }
            if (undoRedoListener != null) {
                undoRedoListener.onRedoAvailabilityChanged(true);
            }
        }
    }

    public Bitmap getFinalBitmap() {
        return maskBitmap;
    }

    public int getOffset() {
        return offset;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawCanvas != null) {
            if (!needsRedrawAll) {
                if (paintPending) {
                    // The whole stroke path since ACTION_DOWN is drawn again each frame with the
                    // current mode's brush, so the mask follows the finger.
                    brushPaint = createBrushPaint(currentMode, radius, rectMode);
                    drawCanvas.drawPath(currentStrokePath, brushPaint);
                    paintPending = false;
                } else if (historyIndex >= 0 && pathCommitted) {
                    redrawHistory();
                }
            }
            // Fill cursor: a circle of diameter handleRadius with a crosshair at the working
            // point, and a red dot offsetY lower at the finger.
            if (currentMode == 2) {
                Paint handlePaint = new Paint();
                handlePaint.setColor(Color.RED);
                outlinePaint.setStrokeWidth(scaleValue(strokeWidthBase, scale));
                canvas.drawCircle(touchX, touchY, handleRadius / 2, outlinePaint);
                canvas.drawCircle(touchX, touchY + offsetY, scaleValue(BitmapUtils.dpToPx(getContext(), 7), scale), handlePaint);
                handlePaint.setStrokeWidth(scaleValue(BitmapUtils.dpToPx(getContext(), 1), scale));
                canvas.drawLine(touchX - handleRadius / 2, touchY, touchX + handleRadius / 2, touchY, handlePaint);
                canvas.drawLine(touchX, touchY - handleRadius / 2, touchX, touchY + handleRadius / 2, handlePaint);
                pathCommitted = true;
            }
            if (currentMode == 3) {
                Paint handlePaint = new Paint();
                handlePaint.setColor(Color.RED);
                outlinePaint.setStrokeWidth(scaleValue(strokeWidthBase, scale));
                canvas.drawCircle(touchX, touchY, handleRadius / 2, outlinePaint);
                canvas.drawCircle(touchX, touchY + offsetY, scaleValue(BitmapUtils.dpToPx(getContext(), 7), scale), handlePaint);
                handlePaint.setStrokeWidth(scaleValue(BitmapUtils.dpToPx(getContext(), 1), scale));
                canvas.drawLine(touchX - handleRadius / 2, touchY, touchX + handleRadius / 2, touchY, handlePaint);
                canvas.drawLine(touchX, touchY - handleRadius / 2, touchX, touchY + handleRadius / 2, handlePaint);
                if (!pathCommitted) {
                    dashedPaint.setStrokeWidth(scaleValue(strokeWidthBase, scale));
                    canvas.drawPath(freehandPath, dashedPaint);
                }
            }
            if (currentMode == 1 || currentMode == 4) {
                Paint handlePaint = new Paint();
                handlePaint.setColor(Color.RED);
                outlinePaint.setStrokeWidth(scaleValue(strokeWidthBase, scale));
                // The square matches the ones onTouch adds: with radius 54, halfRadius is 27 and
                // the square spans touchX - 27 to touchX + 27.
                if (rectMode) {
                    int halfRadius = radius / 2;
                    canvas.drawRect(touchX - halfRadius, touchY - halfRadius, touchX + halfRadius, touchY + halfRadius, outlinePaint);
                } else {
                    canvas.drawCircle(touchX, touchY, radius / 2, outlinePaint);
                }
                canvas.drawCircle(touchX, touchY + offsetY, scaleValue(BitmapUtils.dpToPx(getContext(), 7), scale), handlePaint);
            }
            needsRedrawAll = false;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (currentMode == 2) {
            pathCommitted = false;
            touchX = event.getX();
            // The working point sits offsetY pixels above the finger, where the cursor is drawn.
            touchY = event.getY() - offsetY;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    // Touch coordinates are used directly as mask pixel coordinates, so the point
                    // must lie inside the mask; with offsetY 100, a touch at y 80 gives -20 and
                    // starts no fill.
                    if (touchX >= 0 && touchY >= 0 && touchX < maskBitmap.getWidth() && touchY < maskBitmap.getHeight()) {
                        fillSeedPoint = new Point((int) touchX, (int) touchY);
                        int seedColor = maskBitmap.getPixel((int) touchX, (int) touchY);
                        // The task copies the mask in its constructor, here on the UI thread,
                        // before the fill runs in the background.
                        FloodFillTask fillTask = new FloodFillTask(seedColor);
                        fillTask.execute();
                    }
                    invalidate();
                    break;
            }
        }
        if (currentMode == 3) {
            touchX = event.getX();
            touchY = event.getY() - offsetY;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isFreeDrawing = true;
                    pathCommitted = false;
                    lineStartX = touchX;
                    lineStartY = touchY;
                    freehandPath = new Path();
                    freehandPath.moveTo(touchX, touchY);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    freehandPath.lineTo(touchX, touchY);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    freehandPath.lineTo(touchX, touchY);
                    // Closing back to the start point makes the lasso a closed shape for applyPath
                    // to fill.
                    freehandPath.lineTo(lineStartX, lineStartY);
                    hasPendingStroke = true;
                    invalidate();
                    if (actionListener != null) {
                        // 5 is not a mode number; it reports a closed lasso waiting for
                        // applyFillMode.
                        actionListener.onAction(5);
                    }
                    break;
                default:
                    return false;
            }
        }
        if (currentMode == 1 || currentMode == 4) {
            int halfRadius = radius / 2;
            touchX = event.getX();
            touchY = event.getY() - offsetY;
            paintPending = true;
            outlinePaint.setStrokeWidth(scaleValue(strokeWidthBase, scale));
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    brushPaint.setStrokeWidth(this.radius);
                    currentStrokePath = new Path();
                    if (rectMode) {
                        // In rect mode, each touch sample stamps a square of side radius instead
                        // of extending a line.
                        currentStrokePath.addRect(touchX - halfRadius, touchY - halfRadius, touchX + halfRadius, touchY + halfRadius, Direction.CW);
                    } else {
                        currentStrokePath.moveTo(touchX, touchY);
                    }
                    currentPath.moveTo(touchX, touchY);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    currentPath.lineTo(touchX, touchY);
                    if (rectMode) {
                        currentStrokePath.addRect(touchX - halfRadius, touchY - halfRadius, touchX + halfRadius, touchY + halfRadius, Direction.CW);
                    } else {
                        currentStrokePath.lineTo(touchX, touchY);
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    currentPath.lineTo(touchX, touchY);
                    if (rectMode) {
                        currentStrokePath.addRect(touchX - halfRadius, touchY - halfRadius, touchX + halfRadius, touchY + halfRadius, Direction.CW);
                    } else {
                        currentStrokePath.lineTo(touchX, touchY);
                    }
                    invalidate();
                    // Commit: a copy of the stroke is inserted at historyIndex + 1 before
                    // currentStrokePath is reset. Example: after two undos with four entries and
                    // historyIndex 1, the stroke goes to index 2 and historyIndex becomes 2.
                    // discardRedoHistory then removes the old entries now at 3 and 4.
                    pathHistory.add(historyIndex + 1, new Path(currentStrokePath));
                    strokeWidths.add(historyIndex + 1, radius);
                    operationTypes.add(historyIndex + 1, currentMode);
                    rectModes.add(historyIndex + 1, rectMode);
                    fillPointsHistory.add(historyIndex + 1, null);
                    keepInsideFlags.add(historyIndex + 1, fillMode);
                    currentStrokePath.reset();
                    historyIndex++;
                    discardRedoHistory();
                    break;
                default:
                    return false;
            }
        }
        return true;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            originalBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            maskBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            drawCanvas = new Canvas();
            drawCanvas.setBitmap(maskBitmap);
            drawCanvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
            if (touchEnabled) {
                setTouchEnabled(touchEnabled);
            }
            super.setImageBitmap(maskBitmap);
        }
    }

    /**
     * Leaving mode 3 drops any pending lasso and frees the backup, so applyFillMode does nothing
     * until the next lasso closes.
     */
    public void setMODE(int mode) {
        currentMode = mode;
        if (mode != 3) {
            pathCommitted = true;
            hasPendingStroke = false;
            if (backupBitmap != null) {
                backupBitmap.recycle();
                backupBitmap = null;
            }
        }
    }

    public void setOffset(int offset) {
        this.offset = offset;
        offsetY = (int) scaleValue(offset, scale);
        needsRedrawAll = true;
    }

    public void setRadius(int radius) {
        // The radius arrives in dp; it is converted to pixels and then divided by scale.
        radiusBase = BitmapUtils.dpToPx(getContext(), radius);
        this.radius = (int) scaleValue(radiusBase, scale);
        needsRedrawAll = true;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setUndoRedoListener(UndoRedoListener listener) {
        undoRedoListener = listener;
    }

    /**
     * The first call after a lasso commits it as a new entry and keeps a mask backup. Later calls
     * restore that backup, keeping originalBitmap as the undo baseline, and reapply the same lasso
     * with the new flag; that path adds a keepInsideFlags entry without matching entries in the
     * other lists.
     */
    public void applyFillMode(boolean fillMode) {
        this.fillMode = fillMode;
        if (!hasPendingStroke) {
            return;
        }
        if (isFreeDrawing) {
            // The backup is the mask before this lasso, so later calls can start again from it
            // with a different flag.
            backupBitmap = maskBitmap.copy(maskBitmap.getConfig(), true);
            applyPath(freehandPath, fillMode);
            pathHistory.add(historyIndex + 1, new Path(freehandPath));
            strokeWidths.add(historyIndex + 1, radius);
            operationTypes.add(historyIndex + 1, currentMode);
            rectModes.add(historyIndex + 1, rectMode);
            fillPointsHistory.add(historyIndex + 1, null);
            keepInsideFlags.add(historyIndex + 1, fillMode);
            historyIndex++;
            discardRedoHistory();
            isFreeDrawing = false;
            invalidate();
        } else {
            Bitmap baseline = originalBitmap;
            // setImageBitmap builds a new mask and drawCanvas from the backup before the lasso is
            // reapplied.
            setImageBitmap(backupBitmap);
            originalBitmap = baseline;
            applyPath(freehandPath, fillMode);
            keepInsideFlags.add(historyIndex, fillMode);
        }
    }

    public void setRectMode(boolean rectMode) {
        this.rectMode = rectMode;
        needsRedrawAll = true;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
        if (touchEnabled) {
            setOnTouchListener(this);
        } else {
            setOnTouchListener(null);
        }
    }

    interface ActionListener {
        void onAction(int mode);
    }

    interface UndoRedoListener {
        void onUndoAvailabilityChanged(boolean available);

        void onRedoAvailabilityChanged(boolean available);
    }

    @SuppressLint("StaticFieldLeak")
    private class FloodFillTask extends AsyncTask<Void, Void, Bitmap> {
        final int seedColor;
        // The fill runs on a copy; the mask and the history change only on the UI thread.
        final Bitmap fillImage;
        Vector<Point> seedPoints;

        FloodFillTask(int color) {
            seedColor = color;
            fillImage = maskBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        // Scanline flood fill; every changed pixel is recorded in seedPoints
        private void floodFill(Bitmap image, Point node, int targetColor, int fillColor) {
            // Filling with 0 works because isSimilarColor rejects 0. Each filled pixel stops
            // matching, which ends the spread and skips queued duplicates.
            if (targetColor != 0) {
                Queue<Point> queue = new LinkedList<>();
                queue.add(node);
                while (queue.size() > 0) {
                    Point currentNode = queue.poll();
                    if (isSimilarColor(image.getPixel(currentNode.x, currentNode.y), targetColor)) {
                        // Each popped point is filled leftwards from itself and rightwards from
                        // the next column, queuing matching pixels above and below along the way.
                        Point rightNode = new Point(currentNode.x + 1, currentNode.y);
                        while (currentNode.x > 0 && isSimilarColor(image.getPixel(currentNode.x, currentNode.y), targetColor)) {
                            image.setPixel(currentNode.x, currentNode.y, fillColor);
                            seedPoints.add(new Point(currentNode.x, currentNode.y));
                            // A pixel can be queued more than once; the similarity check when it
                            // is popped skips it once it has been filled.
                            if (currentNode.y > 0 && isSimilarColor(image.getPixel(currentNode.x, currentNode.y - 1), targetColor)) {
                                queue.add(new Point(currentNode.x, currentNode.y - 1));
                            }
                            if (currentNode.y < image.getHeight() - 1 && isSimilarColor(image.getPixel(currentNode.x, currentNode.y + 1), targetColor)) {
                                queue.add(new Point(currentNode.x, currentNode.y + 1));
                            }
                            currentNode.x--;
                        }
                        while (rightNode.x < image.getWidth() - 1 && isSimilarColor(image.getPixel(rightNode.x, rightNode.y), targetColor)) {
                            image.setPixel(rightNode.x, rightNode.y, fillColor);
                            seedPoints.add(new Point(rightNode.x, rightNode.y));
                            if (rightNode.y > 0 && isSimilarColor(image.getPixel(rightNode.x, rightNode.y - 1), targetColor)) {
                                queue.add(new Point(rightNode.x, rightNode.y - 1));
                            }
                            if (rightNode.y < image.getHeight() - 1 && isSimilarColor(image.getPixel(rightNode.x, rightNode.y + 1), targetColor)) {
                                queue.add(new Point(rightNode.x, rightNode.y + 1));
                            }
                            rightNode.x++;
                        }
                    }
                }
            }
        }

        private void discardRedoHistory() {
            for (int i = historyIndex + 1; pathHistory.size() > i; ) {
                pathHistory.remove(i);
                strokeWidths.remove(i);
                operationTypes.remove(i);
                rectModes.remove(i);
                fillPointsHistory.remove(i);
                keepInsideFlags.remove(i);
            }

            if (undoRedoListener != null) {
                undoRedoListener.onUndoAvailabilityChanged(true);
                undoRedoListener.onRedoAvailabilityChanged(false);
            }
            if (actionListener != null) {
                actionListener.onAction(currentMode);
            }
        }

        /**
         * Example with threshold 30: (200, 100, 50) and (220, 90, 75) differ by 20, 10 and 25, so
         * they match. Alpha is not compared, except that an exact 0 never matches.
         */
        boolean isSimilarColor(int color1, int color2) {
            if (color1 == 0 || color2 == 0) {
                return false;
            }
            if (color1 == color2) {
                return true;
            }

            int redDiff = Math.abs(Color.red(color1) - Color.red(color2));
            int greenDiff = Math.abs(Color.green(color1) - Color.green(color2));
            int blueDiff = Math.abs(Color.blue(color1) - Color.blue(color2));

            return redDiff <= threshold && greenDiff <= threshold && blueDiff <= threshold;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // A transparent seed returns null, so onPostExecute only invalidates and adds no
            // entry.
            if (seedColor == 0) return null;

            seedPoints = new Vector<>();
            floodFill(fillImage, fillSeedPoint, seedColor, 0);
            return fillImage;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // The recorded points are cleared on the live mask on the UI thread. The fill is
            // stored as a type 2 entry with an empty path and its own copy of the points for
            // replay.
            if (result != null) {
                for (int i = 0; i < seedPoints.size(); i++) {
                    Point point = seedPoints.get(i);
                    maskBitmap.setPixel(point.x, point.y, 0);
                }
                pathHistory.add(historyIndex + 1, new Path());
                strokeWidths.add(historyIndex + 1, radius);
                operationTypes.add(historyIndex + 1, 2);
                rectModes.add(historyIndex + 1, rectMode);
                fillPointsHistory.add(historyIndex + 1, new Vector<>(seedPoints));
                keepInsideFlags.add(historyIndex + 1, fillMode);
                historyIndex++;
                discardRedoHistory();

                // Makes the next onDraw skip replaying history over the freshly filled mask.
                needsRedrawAll = true;
            }
            invalidate();
        }
    }
}
