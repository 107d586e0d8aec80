/*
 * An image view that lets the user erase parts of a bitmap with a round or square brush, paint a
 * pattern through a shader brush, clear a colour region by flood fill, or, in none mode, pinch to
 * move and zoom its parent. Every edit goes into layerBitmap through the shared canvas field. The
 * first bitmap set is kept as originalBitmap, so undo and redo can rebuild the layer and replay
 * history entries 0..historyIndex. History lives in six parallel lists that are always inserted
 * into and trimmed at the same index. onTouch updates the cursor and the current path and
 * invalidates; onDraw then stamps the path onto the layer and draws the cursor on screen, while
 * flood fills run on an RxJava io thread and post their history entry back to the main thread.
 */
package com.callavex.women.salawar.photo.suit.editor.eraser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.salactivities.SalEraserActivity;
import com.callavex.women.salawar.photo.suit.utils.AppUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

public class EraserView extends ImageView implements View.OnTouchListener {

    /**
     * Current tool, one of the MODE_ constants. It is static, so every EraserView shares it, and
     * init resets it to erase whenever any instance is constructed.
     */
    public static int mode = 1;
    /**
     * Zoom factor set by applyScale. Sizes derived from dp are divided by it, so the brush and
     * cursor keep their on-screen size while drawing in bitmap pixels.
     */
    public float scale = 1.0F;

    /**
     * layerBitmap is the edited image that the view shows and that canvas draws into. backupBitmap
     * is a snapshot of the layer taken just before a flood fill, so that fill can be redone from
     * it. setMODE recycles backupBitmap and overlayBitmap when leaving fill or path mode.
     */
    Bitmap layerBitmap = null, backupBitmap = null,overlayBitmap = null;
    /**
     * Mutable copy of the first bitmap ever passed to setImageBitmap; undo and redo rebuild the
     * layer from it before replaying history.
     */
    private Bitmap originalBitmap;
    private int MODE_ERASE = 1,MODE_PATH = 3,MODE_NONE = 0,MODE_SHADER = 4,MODE_FILL = 2;
    /**
     * Per-channel tolerance for flood fill: two colours match when each of red, green and blue
     * differs by at most this much; alpha is not compared.
     */
    private int threshold = 30;
    Canvas canvas;
    Context context;
    /**
     * Cursor position in view coordinates, which the fill and erase code also use as bitmap pixel
     * coordinates; it sits offsetPx above the finger.
     */
    float touchX = 100, touchY = 100;
    float startX;
    float startY;
    Paint brushPaint = new Paint();
    /**
     * brushWidths, squareFlags, paths, historyModes, fillPointLists and fillFlags are parallel
     * history lists, so entry i of each describes the same edit.
     */
    private ArrayList<Integer> brushWidths = new ArrayList<>();
    private int radius = 18;private int baseRadius = 18;
    private ArrayList<Boolean> squareFlags = new ArrayList<>();
    private ArrayList<Path> paths = new ArrayList<>();
    /**
     * Index of the last applied history entry, with -1 meaning nothing is applied; entries after
     * it are redo entries.
     */
    private int historyIndex = -1;
    /**
     * False while a path or fill preview is in progress; onDraw draws the dashed outline in path
     * mode only while it is false.
     */
    private boolean pathFinished = true;
    Paint cursorPaint = new Paint();
    Paint dashPaint = new Paint();
    /**
     * Cursor outline width in pixels before zoom; it is divided by scale wherever the paints are
     * refreshed.
     */
    int strokeWidthPx = BitmapUtils.dpToPx(getContext(),2);
    private boolean eraseOnLayer = true;
    private boolean taskRunning = false;
    int width, height;

    /**
     * Set on each erase move, so that after the mode handling onTouch appends the touch point once
     * more and trims redo history.
     */
    boolean hasPendingSegment = false;
    private boolean squareBrush = false;
    public boolean rotateEnabled = true;
    public boolean scaleEnabled = true;
    private boolean touchEnabled = true;
    /**
     * Set by erase and shader touches; onDraw then stamps currentPath onto the layer and clears
     * the flag.
     */
    private boolean needsLayerRefresh = false;
    public boolean translateEnabled = true;
    BitmapShader eraserShader;
    private MultiTouchDetector multiTouchTracker;
    Path dashedPath = new Path();
    private ArrayList<Boolean> fillFlags = new ArrayList<>();
    public float maxScale = 8.0F;
    public float minScale = 0.5F;
    private ArrayList<Integer> historyModes = new ArrayList<>();
    /**
     * offset is the cursor lift in dp, as set by setOffset and returned by getOffset; offsetPx is
     * that distance in pixels divided by scale.
     */
    private int offsetPx = 100;
    private int offset = 100;
    /**
     * Which top corner the magnifier sits in; it flips only when the finger is near the top and
     * close to a side.
     */
    private boolean cursorLeft = true;
    /**
     * CLEAR-mode 1 pixel stroke drawn along borderPath into the magnifier's copy of the layer, so
     * the edge pixels that the CLAMP shader stretches outward are transparent.
     */
    Paint borderPaint = new Paint();

    Path borderPath = new Path();
    Paint handlePaint = new Paint();
    private int screenWidth;
    private OverlayView shaderView = null;

    Path currentPath = new Path();
    private int cursorRadius = 18;private int cursorRadiusBase = 18;
    /**
     * Set after a radius change, an offset change or a fill, it makes the next onDraw skip
     * stamping currentPath; onDraw resets it at the end.
     */
    private boolean redrawPending = false;
    /**
     * Pixels cleared by each fill entry; brush entries store null here.
     */
    private ArrayList<Vector<Point>> fillPointLists = new ArrayList<>();
    /**
     * Colour under the touch at the last fill, reused by fillWithLastColor; it is static, so every
     * instance shares it.
     */
    private static int lastPickedColor;
    private CompositeDisposable fillDisposables = new CompositeDisposable();
    private  CompositeDisposable fillBackupDisposables = new CompositeDisposable();
    /**
     * Seed pixel for the next flood fill, set on ACTION_UP in fill mode.
     */
    public Point touchPoint;
    /**
     * fillRegion collects the points cleared by floodFillLayer and fillRegionBackup those cleared
     * by floodFillBackup; each is replaced with a new vector before its fill runs.
     */
    Vector<Point> fillRegion = new Vector<>();
    Vector<Point> fillRegionBackup = new Vector<>();
    private  ActionListener actionListener;
    private UndoRedoListener undoListener;

    private AppUtils progressHelper;

    /**
     * progressHelper is created after init because this.context is set inside init.
     */
    public EraserView(Context context) {
        super(context);
        init(context);
        progressHelper = new AppUtils(this.context);

    }

    /**
     * Runs on the io thread. It redoes the fill seeded at touchPoint from backupBitmap and writes
     * the result into layerBitmap, then posts the history update to the main thread. A transparent
     * colour (0) does nothing. If the top history entry is already a fill, it is replaced rather
     * than stacked, so repeated re-fills, for example after a threshold change, leave one entry.
     * Failures are logged and the method still returns, so the observer's onNext runs.
     */
    private String applyFillOnBackup(int color, Boolean value) throws Throwable {

        if (color != 0) {
            try {
                fillRegionBackup = new Vector<>();
                floodFillBackup(new Point(touchPoint.x, touchPoint.y), color);
                // the history and its listeners belong to the main thread
                post(() -> {
                    // With empty history the fill is simply pushed at index 0.
                    if (historyIndex < 0) {
                        paths.add(historyIndex + 1, new Path());
                        brushWidths.add(historyIndex + 1, radius);
                        historyModes.add(historyIndex + 1, MODE_FILL);
                        squareFlags.add(historyIndex + 1, squareBrush);
                        fillPointLists.add(historyIndex + 1, new Vector<>(fillRegionBackup));
                        fillFlags.add(historyIndex + 1, eraseOnLayer);
                        historyIndex++;

                    } else {
                        // Replace only when the top applied entry is a fill and no redo entries
                        // follow it. This branch returns before truncateHistory, so listeners are
                        // not notified, since the entry count is unchanged.
                        if (historyModes.get(historyIndex) == MODE_FILL && historyIndex == historyModes.size() - 1) {
                            fillPointLists.set(historyIndex, new Vector<>(fillRegionBackup));
                            return;
                        } else {
                            paths.add(historyIndex + 1, new Path());
                            brushWidths.add(historyIndex + 1, radius);
                            historyModes.add(historyIndex + 1, MODE_FILL);
                            squareFlags.add(historyIndex + 1, squareBrush);
                            fillPointLists.add(historyIndex + 1, new Vector<>(fillRegionBackup));
                            fillFlags.add(historyIndex + 1, eraseOnLayer);
                            historyIndex++;

                        }
                    }
                    truncateHistory();
                });
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return "Executed";
    }

    /**
     * Maps the delta through the view's current matrix, so a move given in the view's own scaled
     * or rotated frame becomes a parent-space change in translation. Example: at scale 2, a delta
     * of (10, 0) becomes (20, 0).
     */
    private static void translateView(View view, float x, float y) {
        float[] delta = {x, y};
        view.getMatrix().mapVectors(delta);
        view.setTranslationX(view.getTranslationX() + delta[0]);
        view.setTranslationY(view.getTranslationY() + delta[1]);
    }

    /**
     * Applies one gesture step: the pivot first, so scaling happens around the gesture focus, then
     * the translation, then the clamped scale. Example: scale 7.5 with factor 1.2 gives 9.0, which
     * is clamped to maxScale 8.0. applyScale then resizes the brush and cursor for the new zoom.
     */
    private void applyTransform(View view, TransformState state) {
        setPivot(view, state.pivotX, state.pivotY);
        translateView(view, state.translationX, state.translationY);
        float newScale = Math.max(state.minScaleLimit,
                Math.min(state.maxScaleLimit, view.getScaleX() * state.scaleFactor));
        view.setScaleX(newScale);
        view.setScaleY(newScale);
        applyScale(newScale);
        invalidate();
    }

    /**
     * Replays entries 0..historyIndex in order onto the layer canvas, which callers have just
     * rebuilt from originalBitmap. Brush entries redraw their path with a paint rebuilt from the
     * stored mode, width and square flag. Fill entries set each stored point transparent in a full
     * pixel copy of the layer. Path entries go through applyPath with the stored flag. Order
     * matters because shader strokes paint pixels that later entries may clear. An error is logged
     * and ends the replay at the failing entry.
     */
    private void redrawHistory() {
        try {
            for (int i = 0; i <= historyIndex; i++) {
                if (historyModes.get(i) == MODE_ERASE || historyModes.get(i) == MODE_SHADER) {
                    currentPath = new Path(paths.get(i));
                    brushPaint = createBrushPaint(historyModes.get(i), brushWidths.get(i), squareFlags.get(i));
                    canvas.drawPath(currentPath, brushPaint);
                    currentPath.reset();
                }
                if (historyModes.get(i) == MODE_FILL) {
                    Vector<Point> pointsToClear = fillPointLists.get(i);
                    // The buffer holds width*height ints, so width and height must match
                    // layerBitmap, which setImageBitmap ensures.
                    int[] pixels = new int[width * height];
                    layerBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    for (int j = 0; j < pointsToClear.size(); j++) {
                        Point p = pointsToClear.get(j);
                        // Example: with width 400, point (5, 2) lands at 5 + 2*400 = 805.
                        pixels[pixelIndex(p.x, p.y, width)] = Color.TRANSPARENT;
                    }
                    layerBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                }
                if (historyModes.get(i) == MODE_PATH) {
                    Path copyPath = new Path(paths.get(i));
                    boolean inverse = fillFlags.get(i);
                    applyPath(copyPath, inverse);
                }
            }

        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the pivot without moving the view on screen. It records where the view's local
     * origin is drawn, moves the pivot, measures where the origin lands now and subtracts the
     * difference from the translation. Nothing happens when the pivot is unchanged.
     */
    private static void setPivot(View view, float px, float py) {
        if (view.getPivotX() != px || view.getPivotY() != py) {
            float[] coords = {0.0F, 0.0F};
            view.getMatrix().mapPoints(coords);
            float sx = coords[0], sy = coords[1];
            view.setPivotX(px);
            view.setPivotY(py);
            coords[0] = 0.0F;
            coords[1] = 0.0F;
            view.getMatrix().mapPoints(coords);
            view.setTranslationX(view.getTranslationX() - (coords[0] - sx));
            view.setTranslationY(view.getTranslationY() - (coords[1] - sy));
        }
    }

    /**
     * Acts only when a redo entry exists. It rebuilds the layer from the original, advances
     * historyIndex and replays, then gives the listener the count of applied entries and of
     * remaining redo entries. Example: 4 entries with historyIndex 1 gives historyIndex 2, an undo
     * count of 3 and a redo count of 1, with redo left enabled.
     */
    public void redo() {
        if (historyIndex + 1 < paths.size()) {
            setImageBitmap(originalBitmap);
            historyIndex++;
            redrawHistory();
            if (undoListener != null) {
                undoListener.setUndoEnabled(true, historyIndex + 1);
                undoListener.setRedoEnabled(true, historyModes.size() - (historyIndex + 1));
            }
            if (historyIndex + 1 >= paths.size() && undoListener != null) {
                undoListener.setRedoEnabled(false, historyModes.size() - (historyIndex + 1));
            }
        }
    }

    /**
     * Rebuilds the layer from originalBitmap before checking historyIndex, so with nothing to undo
     * it still resets the layer to the original. Otherwise it steps back one entry and replays;
     * once historyIndex reaches -1, undo is disabled with a count of 0.
     */
    public void undo() {
        setImageBitmap(originalBitmap);
        if (historyIndex >= 0) {
            historyIndex--;
            redrawHistory();
            if (undoListener != null) {
                undoListener.setUndoEnabled(true, historyIndex + 1);
                undoListener.setRedoEnabled(true, historyModes.size() - (historyIndex + 1));
            }
            if (historyIndex < 0 && undoListener != null) {
                undoListener.setUndoEnabled(false, historyIndex + 1);
            }
        }
    }

    /**
     * Applies a closed selection path to the layer. When invertedfill is true, a transparent
     * SRC_IN paint clears the pixels inside the path. Otherwise the layer is copied and cleared,
     * the path is drawn as an opaque mask, and the copy is drawn back with SRC_IN, so only pixels
     * inside the path survive. Both branches mark the path as finished.
     */
    private void applyPath(Path path,boolean invertedfill) {
        if (invertedfill) {
            Paint clearPaint = new Paint();
            clearPaint.setAntiAlias(true);
            clearPaint.setColor(Color.TRANSPARENT);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawPath(path, clearPaint);
        } else {
            // The copy is needed because the layer is cleared before it is masked; the copy is
            // recycled once drawn back.
            Bitmap original = layerBitmap.copy(layerBitmap.getConfig(), true);
            Canvas tempCanvas = new Canvas(original);
            tempCanvas.drawBitmap(layerBitmap, 0.0F, 0.0F, null);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            Paint fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            canvas.drawPath(path, fillPaint);
            fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(original, 0.0F, 0.0F, fillPaint);
            original.recycle();
        }
        pathFinished = true;
    }

    /**
     * Divides the dp-based sizes by the zoom so they stay the same size on screen. Example:
     * baseRadius 54 px at scale 2 gives radius 27 bitmap pixels.
     */
    public void applyScale(float scale) {
        this.scale = scale;
        radius = (int) toScaled(baseRadius, scale);
        cursorRadius = (int) toScaled(cursorRadiusBase, scale);
        offsetPx = (int) toScaled(BitmapUtils.dpToPx(context, offset), scale);
    }

    /**
     * Reruns the last fill from backupBitmap, for example after setThreshold, without a new tap.
     * It needs a backup, which exists only after a fill while still in fill mode, and no fill
     * already running; the observer's onNext clears taskRunning.
     */
    public void fillWithLastColor() {
        if (backupBitmap != null && !taskRunning) {
            taskRunning = true;
            startFillBackupTask(lastPickedColor);
        }
    }

    /**
     * Converts an on-screen size to bitmap pixels at the given zoom. Example: 30 at scale 1.5
     * gives 20. The scale comes from applyTransform, which keeps it at least minScale.
     */
    public float toScaled(int value, float scale) {
        return (float) value / scale;
    }

    /**
     * Returns a mutable copy, so later edits to the layer do not change what the caller holds.
     */
    public Bitmap getFinalBitmap() {
        return layerBitmap.copy(layerBitmap.getConfig(), true);
    }

    /**
     * Returns the cursor lift in dp, not the scaled pixel value.
     */
    public int getOffset() {
        return offset;
    }

    /**
     * clear, rather than dispose, leaves both containers usable, so fills started afterwards are
     * still tracked.
     */
    public void release() {
        // Dispose of in-flight RxJava subscriptions
        fillDisposables.clear();
        fillBackupDisposables.clear();
    }

    /**
     * One gesture step: the scale factor, the translation delta in the view's frame, the scale
     * limits and the pivot to apply.
     */
    private class TransformState {
        float scaleFactor;
        float translationX;
        float translationY;
        float maxScaleLimit;
        float minScaleLimit;
        float pivotX;
        float pivotY;
    }

    /**
     * Turns multi-touch gestures from MultiTouchDetector into transforms of the view it reports,
     * which in none mode is this view's parent. The pivot and translation are measured from the
     * focus point captured at gesture start.
     */
    private class ScaleGestureHandler extends MultiTouchDetector.MultiTouchListener {
        private float lastFocusX;
        private float lastFocusY;
        private AngleTracker angleTracker = new AngleTracker();

        @Override
        public boolean onScale(View view, MultiTouchDetector detector) {
            TransformState state = new TransformState();
            // Disabled features contribute identity values: a factor of 1 and zero translation.
            state.scaleFactor = scaleEnabled ? detector.getScaleRatio() : 1.0F;
            if (rotateEnabled) {
                AngleTracker.angleBetween(angleTracker, detector.getAngleTracker());
            }
            state.translationX = translateEnabled ? detector.getFocusX() - lastFocusX : 0.0F;
            state.translationY = translateEnabled ? detector.getFocusY() - lastFocusY : 0.0F;
            state.pivotX = lastFocusX;
            state.pivotY = lastFocusY;
            state.minScaleLimit = minScale;
            state.maxScaleLimit = maxScale;
            applyTransform(view, state);
            return false;
        }

        @Override
        public boolean onGestureStart(View view, MultiTouchDetector detector) {
            lastFocusX = detector.getFocusX();
            lastFocusY = detector.getFocusY();
            angleTracker.set(detector.getAngleTracker());
            return true;
        }
    }

    /**
     * Receives the single result of a re-fill on the main thread: it hides the progress dialog,
     * redraws and allows the next fill. On error the dialog is dismissed.
     */
    private DisposableObserver<String> createBackupFillObserver() {
        return new DisposableObserver<String>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                progressHelper.dismissDialog();
            }

            @Override
            public void onNext(String result) {
                try {
                    progressHelper.dismissDialog();
                    invalidate();
                    taskRunning = false;
                } catch (Exception e) {
                }
            }
        };
    }

    /**
     * Same handling for a fill started by a tap; the two observers go into separate disposable
     * containers.
     */
    private DisposableObserver<String> createLayerFillObserver() {
        return new DisposableObserver<String>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                progressHelper.dismissDialog();
            }

            @Override
            public void onNext(String result) {
                try {
                    progressHelper.dismissDialog();
                    invalidate();
                    taskRunning = false;
                } catch (Exception e) {
                }
            }
        };
    }

    /**
     * Drops every entry after historyIndex from all six lists, then reports counts to the undo
     * listener with redo disabled and tells the action listener that a stroke ended in the current
     * mode. Removing at the same index each pass works because the lists shift left. Example: 5
     * entries with historyIndex 2 removes index 3 twice, leaving 3.
     */
    private void truncateHistory() {
        try {
            int i = paths.size();
            int j = historyIndex + 1;
            while (i > j) {
                paths.remove(j);
                brushWidths.remove(j);
                historyModes.remove(j);
                squareFlags.remove(j);
                fillPointLists.remove(j);
                fillFlags.remove(j);
                j = historyIndex + 1;
                i = paths.size();
            }
            if (undoListener != null) {
                undoListener.setUndoEnabled(true, historyIndex + 1);
                undoListener.setRedoEnabled(false, historyModes.size() - (historyIndex + 1));
            }
            if (actionListener != null) {
                actionListener.onStrokeFinished(mode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Row-major index into a pixel array of the given width; the y == 0 branch gives the same
     * value as the general formula.
     */
    public int pixelIndex(int x, int y, int width) {
        if (y == 0) {
            return x;
        }
        return x + y * width;
    }

    /**
     * The Boolean only starts the chain; map defers the fill until subscription, so it runs on the
     * scheduler given to subscribeOn.
     */
    private Observable<String> createLayerFillTask(int color) {
        return Observable.just(Boolean.TRUE)
                .map(value -> this.applyFillOnLayer(color, value));
    }

    private Observable<String> createBackupFillTask(int color) {
        return Observable.just(Boolean.TRUE)
                .map(value -> this.applyFillOnBackup(color, value));
    }

    /**
     * Runs on the io thread. It first snapshots the layer into backupBitmap, so fillWithLastColor
     * can redo this fill with a new threshold. It then clears the matching region directly in
     * layerBitmap and posts a new fill history entry to the main thread. A transparent colour (0)
     * is skipped. Failures are logged and the method still returns, so onNext still fires.
     */
    private String applyFillOnLayer(int color, Boolean value) throws Throwable {

        if (color != 0) {
            try {
                backupBitmap = layerBitmap.copy(layerBitmap.getConfig(), true);
                fillRegion = new Vector<>();
                floodFillLayer(layerBitmap, new Point(touchPoint.x, touchPoint.y), color);
                // the history and its listeners belong to the main thread
                post(() -> {
                    paths.add(historyIndex + 1, new Path());
                    brushWidths.add(historyIndex + 1, radius);
                    historyModes.add(historyIndex + 1, MODE_FILL);
                    squareFlags.add(historyIndex + 1, squareBrush);
                    fillPointLists.add(historyIndex + 1, new Vector<>(fillRegion));
                    fillFlags.add(historyIndex + 1, eraseOnLayer);
                    historyIndex++;
                    truncateHistory();
                    redrawPending = true;
                });
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return "Executed";
    }

    /**
     * Transparent never matches, and that is what stops the fill: cleared pixels are set
     * transparent and so are never taken again. Otherwise colours match when each RGB channel
     * differs by at most threshold. Example: with threshold 30, (100,150,200) and (120,170,229)
     * match, while a red of 131 against 100 does not.
     */
    boolean isSimilarColor(int color1, int color2) {
        if (color1 == Color.TRANSPARENT || color2 == Color.TRANSPARENT) {
            return false;
        }
        if (color1 == color2) {
            return true;
        }

        int r1 = Color.red(color1), g1 = Color.green(color1), b1 = Color.blue(color1);
        int r2 = Color.red(color2), g2 = Color.green(color2), b2 = Color.blue(color2);

        return Math.abs(r1 - r2) <= threshold &&
                Math.abs(g1 - g2) <= threshold &&
                Math.abs(b1 - b2) <= threshold;
    }

    // Scanline flood fill: clears pixels close to targetColor and records them in fillRegion
    private void floodFillLayer(Bitmap bitmap, Point startPoint, int targetColor) {
        // A transparent target could never match, so nothing would be cleared anyway.
        if (targetColor == Color.TRANSPARENT) {
            return;
        }

        // Works on one int copy of the whole bitmap and writes it back at the end. Example: a 1000
        // by 1000 image needs a million ints, about 4 MB.
        int w = width, h = height;
        int[] pixelArray = new int[w * h];
        bitmap.getPixels(pixelArray, 0, w, 0, 0, w, h);

        // Queue of seed points, each of which starts a horizontal run.
        Queue<Point> queue = new LinkedList<>();
        queue.add(startPoint);

        while (queue.size() > 0) {
            Point point = queue.poll();
            // A seed may have been queued more than once or cleared by an earlier run, so it is
            // checked again when taken.
            if (isSimilarColor(pixelArray[pixelIndex(point.x, point.y, width)], targetColor)) {
                // The east scan starts one pixel right of the seed because the west scan below
                // covers the seed itself.
                Point east = new Point(point.x + 1, point.y);

                // Moves left by mutating the polled point, clearing each matching pixel and
                // queuing matching neighbours above and below. point.x >= 0 is tested first, so no
                // negative index is read.
                while (point.x >= 0 && isSimilarColor(pixelArray[pixelIndex(point.x, point.y, width)], targetColor)) {
                    pixelArray[pixelIndex(point.x, point.y, width)] = Color.TRANSPARENT;
                    fillRegion.add(new Point(point.x, point.y));
                    // Row bounds are checked before the neighbour is read, so the top and bottom
                    // rows do not index outside the array.
                    if (point.y > 0 && isSimilarColor(pixelArray[pixelIndex(point.x, point.y - 1, width)], targetColor)) {
                        queue.add(new Point(point.x, point.y - 1));
                    }
                    if (point.y < height - 1 && isSimilarColor(pixelArray[pixelIndex(point.x, point.y + 1, width)], targetColor)) {
                        queue.add(new Point(point.x, point.y + 1));
                    }
                    point.x--;
                }

                // The same scan to the right, stopping at the last column.
                while (east.x < width && isSimilarColor(pixelArray[pixelIndex(east.x, east.y, width)], targetColor)) {
                    pixelArray[pixelIndex(east.x, east.y, width)] = Color.TRANSPARENT;
                    fillRegion.add(new Point(east.x, east.y));
                    if (east.y > 0 && isSimilarColor(pixelArray[pixelIndex(east.x, east.y - 1, width)], targetColor)) {
                        queue.add(new Point(east.x, east.y - 1));
                    }
                    if (east.y < height - 1 && isSimilarColor(pixelArray[pixelIndex(east.x, east.y + 1, width)], targetColor)) {
                        queue.add(new Point(east.x, east.y + 1));
                    }
                    east.x++;
                }
            }
        }
        // Writes the cleared pixels back into the same bitmap that was read.
        bitmap.setPixels(pixelArray, 0, width, 0, 0, width, height);
    }

    /**
     * Same rule as isSimilarColor, used by the fill that reads from backupBitmap.
     */
    boolean isSimilarBackupColor(int color1, int color2) {
        if (color1 == Color.TRANSPARENT || color2 == Color.TRANSPARENT) {
            return false;
        }
        if (color1 == color2) {
            return true;
        }

        int r1 = Color.red(color1), g1 = Color.green(color1), b1 = Color.blue(color1);
        int r2 = Color.red(color2), g2 = Color.green(color2), b2 = Color.blue(color2);

        return Math.abs(r1 - r2) <= threshold &&
                Math.abs(g1 - g2) <= threshold &&
                Math.abs(b1 - b2) <= threshold;
    }

    // Same flood fill, reading from backupBitmap and writing the result into layerBitmap
    private void floodFillBackup(Point startPoint, int targetColor) {
        // Same early exit as floodFillLayer.
        if (targetColor == Color.TRANSPARENT) {
            return;
        }

        int w = width, h = height;
        int[] pixelArray = new int[w * h];
        // Reads from the pre-fill snapshot, so a re-fill starts from the image as it was before
        // the previous fill, not from the already cleared layer.
        backupBitmap.getPixels(pixelArray, 0, w, 0, 0, w, h);

        Queue<Point> queue = new LinkedList<>();
        queue.add(startPoint);

        while (queue.size() > 0) {
            Point point = queue.poll();
            if (isSimilarBackupColor(pixelArray[pixelIndex(point.x, point.y, width)], targetColor)) {
                Point east = new Point(point.x + 1, point.y);

                while (point.x >= 0 && isSimilarBackupColor(pixelArray[pixelIndex(point.x, point.y, width)], targetColor)) {
                    pixelArray[pixelIndex(point.x, point.y, width)] = Color.TRANSPARENT;
                    fillRegionBackup.add(new Point(point.x, point.y));
                    if (point.y > 0 && isSimilarBackupColor(pixelArray[pixelIndex(point.x, point.y - 1, width)], targetColor)) {
                        queue.add(new Point(point.x, point.y - 1));
                    }
                    if (point.y < height - 1 && isSimilarBackupColor(pixelArray[pixelIndex(point.x, point.y + 1, width)], targetColor)) {
                        queue.add(new Point(point.x, point.y + 1));
                    }
                    point.x--;
                }

                while (east.x < width && isSimilarBackupColor(pixelArray[pixelIndex(east.x, east.y, width)], targetColor)) {
                    pixelArray[pixelIndex(east.x, east.y, width)] = Color.TRANSPARENT;
                    fillRegionBackup.add(new Point(east.x, east.y));
                    if (east.y > 0 && isSimilarBackupColor(pixelArray[pixelIndex(east.x, east.y - 1, width)], targetColor)) {
                        queue.add(new Point(east.x, east.y - 1));
                    }
                    if (east.y < height - 1 && isSimilarBackupColor(pixelArray[pixelIndex(east.x, east.y + 1, width)], targetColor)) {
                        queue.add(new Point(east.x, east.y + 1));
                    }
                    east.x++;
                }
            }
        }
        // The snapshot's pixels, with the new region cleared, replace the previous fill's result
        // in the layer; backupBitmap itself stays untouched, so the re-fill can be repeated.
        layerBitmap.setPixels(pixelArray, 0, width, 0, 0, width, height);
    }

    /**
     * Shows the progress dialog, then runs the fill on an io thread and delivers its result to the
     * main thread. The observer is tracked so release can dispose of it.
     */
    private void startFillTask(int color) {
        progressHelper.showProgress(context.getResources().getString(R.string.processing));

        // Observer
        DisposableObserver<String> observer = createLayerFillObserver();

        // Task
        Observable<String> task = createLayerFillTask(color);

        // Execute
        task.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        fillDisposables.add(observer);
    }

    /**
     * Same as startFillTask, for a re-fill from backupBitmap.
     */
    private void startFillBackupTask(int color) {
        progressHelper.showProgress(context.getResources().getString(R.string.processing));

        // Observer
        DisposableObserver<String> observer = createBackupFillObserver();

        // Task
        Observable<String> task = createBackupFillTask(color);

        // Execute
        task.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        fillBackupDisposables.add(observer);
    }

    /**
     * Builds the paint for one stroke and also stores it in brushPaint. Square brushes fill their
     * stamped rectangles and keep the default stroke width; round brushes stroke at the given
     * width. Erase uses CLEAR, so the stroke makes pixels transparent. Shader mode uses an opaque
     * paint whose colour comes from the pattern shader held by SalEraserActivity. For any other
     * mode the alpha stays 0 with normal blending, so drawing with it leaves the layer unchanged.
     */
    private Paint createBrushPaint(int mode, int width, boolean square) {
        brushPaint = new Paint();
        brushPaint.setAlpha(0);

        if (square) {
            brushPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            brushPaint.setStrokeJoin(Paint.Join.MITER);
            brushPaint.setStrokeCap(Paint.Cap.SQUARE);
        } else {
            brushPaint.setStyle(Paint.Style.STROKE);
            brushPaint.setStrokeJoin(Paint.Join.ROUND);
            brushPaint.setStrokeCap(Paint.Cap.ROUND);
            brushPaint.setStrokeWidth(width);
        }

        brushPaint.setAntiAlias(true);
        if (mode == MODE_ERASE) {
            brushPaint.setColor(Color.TRANSPARENT);
            brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        if (mode == MODE_SHADER) {
            brushPaint.setColor(Color.WHITE);
            eraserShader = SalEraserActivity.patternShader;
            brushPaint.setShader(eraserShader);
        }
        return brushPaint;
    }

    /**
     * Sets up the default erase tool and converts the dp defaults to pixels: 18 dp for the brush
     * and 50 dp for the cursor. It then configures the CLEAR eraser paint, the red cursor outline,
     * the red dashed path outline and the CLEAR border paint.
     */
    private void init(Context context) {
        mode = MODE_ERASE;
        multiTouchTracker = new MultiTouchDetector(new ScaleGestureHandler());
        this.context = context;
        setFocusable(true);
        setFocusableInTouchMode(true);

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // radius and baseRadius start as the number 18 in dp and are replaced by their pixel
        // values here.
        radius = BitmapUtils.dpToPx(getContext(), radius);
        baseRadius = BitmapUtils.dpToPx(getContext(), baseRadius);
        cursorRadius = BitmapUtils.dpToPx(getContext(), 50);
        cursorRadiusBase = BitmapUtils.dpToPx(getContext(), 50);

        brushPaint.setAlpha(0);
        brushPaint.setColor(Color.TRANSPARENT);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        brushPaint.setAntiAlias(true);
        brushPaint.setStrokeWidth(toScaled(baseRadius, scale));

        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);
        cursorPaint.setColor(Color.RED);
        cursorPaint.setAntiAlias(true);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeJoin(Paint.Join.MITER);
        cursorPaint.setStrokeWidth(toScaled(strokeWidthPx, scale));


        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setColor(Color.RED);
        dashPaint.setAntiAlias(true);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeJoin(Paint.Join.MITER);
        dashPaint.setStrokeWidth(toScaled(strokeWidthPx, scale));
        // Dashes of 10 pixels followed by gaps of 20.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{10,20}, 0));



        borderPaint.setAlpha(0);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeJoin(Paint.Join.MITER);
        borderPaint.setStrokeCap(Paint.Cap.SQUARE);
        borderPaint.setStrokeWidth(1.0F);
        borderPaint.setColor(Color.TRANSPARENT);
        borderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setUndoRedoListener(UndoRedoListener listener) {
        undoListener = listener;
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * The flag is also kept so setImageBitmap re-registers the listener for each new bitmap.
     */
    public void enableTouch(boolean enable) {
        touchEnabled = enable;
        if (touchEnabled) {
            setOnTouchListener(this);
        } else {
            setOnTouchListener(null);
        }
    }

    /**
     * Updates the magnifier overlay with a 1.5x view of the layer around (x, y) in bitmap
     * coordinates. window_x and window_y are raw screen coordinates, used only to choose the
     * corner. Nothing happens without a shaderView, and errors, including running out of memory
     * for the full-size copy, are logged.
     */
    private void showEraserPreview(float x, float y,float window_x ,float window_y,boolean active) {
        if(shaderView != null) {
            try{
            Paint shaderPaint = new Paint();

            // Sides switch only near the top: a finger within 180 dp of the left edge sends the
            // magnifier right, and one within 180 dp of the right edge sends it left.
            if(window_y - offsetPx< BitmapUtils.dpToPx(context,300)){

                if(window_x < BitmapUtils.dpToPx(context,180)){
                    cursorLeft = false;
                }
                if(window_x > screenWidth - BitmapUtils.dpToPx(context,180)){
                    cursorLeft = true;
                }

            }

            // A new full-size copy is made on every call, so the border can be cleared without
            // touching the layer.
            Bitmap combined = Bitmap.createBitmap(layerBitmap.getWidth(), layerBitmap.getHeight(), layerBitmap.getConfig());
            Canvas previewCanvas = new Canvas(combined);
            previewCanvas.drawBitmap(layerBitmap, 0, 0F, null);
            previewCanvas.drawPath(borderPath, borderPaint);
            Shader shader = new BitmapShader(combined, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shaderPaint.setShader(shader);
            Matrix matrix = new Matrix();
            // Scales around the touch point, then moves that point to 75 dp from the chosen top
            // corner. Example: x 400, y 300 and 75 dp = 225 px give a translation of (-175, -75)
            // in the left corner.
            matrix.postScale(1.5F * scale, 1.5F * scale, x, y);
            if(cursorLeft) {
                matrix.postTranslate(-(x - BitmapUtils.dpToPx(context, 75)), -(y - BitmapUtils.dpToPx(context, 75)));
            }else{
                matrix.postTranslate(-(x - (screenWidth - BitmapUtils.dpToPx(context, 75))), -(y - BitmapUtils.dpToPx(context, 75)));
            }
            shader.setLocalMatrix(matrix);
            // The size uses baseRadius, the brush size before zoom. Integer division happens
            // first, so 55 becomes 27 and then 40.
            shaderView.update(shaderPaint, (int) (baseRadius / 2 * 1.5), active,cursorLeft,squareBrush);
            }catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Magnifier for fill and path modes. In path mode the copy includes the dashed outline drawn
     * so far; otherwise the layer itself is shaded. The corner choice and matrix match
     * showEraserPreview.
     */
    private void showPathPreview(float x, float y,float window_x ,float window_y,boolean active) {
        if(shaderView != null) {
            try{
                Paint shaderPaint = new Paint();

                if(window_y - offsetPx< BitmapUtils.dpToPx(context,300)){

                    if(window_x < BitmapUtils.dpToPx(context,180)){
                        cursorLeft = false;
                    }
                    if(window_x > screenWidth - BitmapUtils.dpToPx(context,180)){
                        cursorLeft = true;
                    }

                }

                Shader shader;
                if(mode == MODE_PATH) {
                Bitmap combined = Bitmap.createBitmap(layerBitmap.getWidth(), layerBitmap.getHeight(), layerBitmap.getConfig());
                Canvas previewCanvas = new Canvas(combined);
                previewCanvas.drawBitmap(layerBitmap, 0, 0F, null);
                dashPaint.setStrokeWidth(toScaled(strokeWidthPx, scale));
                previewCanvas.drawPath(dashedPath, dashPaint);
                shader = new BitmapShader(combined, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                }else{
                    shader = new BitmapShader(layerBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                }

                shaderPaint.setShader(shader);
                Matrix matrix = new Matrix();
                matrix.postScale(1.5F * scale, 1.5F * scale, x, y);
                if(cursorLeft) {
                    matrix.postTranslate(-(x - BitmapUtils.dpToPx(context, 75)), -(y - BitmapUtils.dpToPx(context, 75)));
                }else{
                    matrix.postTranslate(-(x - (screenWidth - BitmapUtils.dpToPx(context, 75))), -(y - BitmapUtils.dpToPx(context, 75)));
                }
                shader.setLocalMatrix(matrix);
                // cursorRadius was divided by scale, so multiplying it back gives about the
                // on-screen cursor size. Example: cursorRadius 75 at scale 2 gives 75*2/2*1.5 =
                // 112 after truncation.
                shaderView.update(shaderPaint, (int) ((((float) cursorRadius*scale) / 2) * 1.5), active,cursorLeft,squareBrush);
            }catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Leaving fill mode frees backupBitmap, which disables fillWithLastColor until the next fill.
     * Leaving path mode ends any path in progress.
     */
    public void setMODE(int modeType){
        mode = modeType;
            if(modeType != MODE_FILL) {
                if (backupBitmap != null) {
                    backupBitmap.recycle();
                    backupBitmap = null;
                }
            }
            if(modeType != MODE_PATH){
                pathFinished = true;
                if(overlayBitmap != null) {
                    overlayBitmap.recycle();
                    overlayBitmap = null;
                }
            }
    }

    /**
     * Affects fills started after this call; fillWithLastColor applies it to the last fill.
     */
    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /**
     * radius is in dp; it is stored as baseRadius pixels and divided by the current zoom.
     */
    public void setRadius(int radius) {
        baseRadius = BitmapUtils.dpToPx(getContext(), radius);
        this.radius = (int) toScaled(baseRadius, scale);
        redrawPending = true;
    }

    /**
     * The dp value is kept for getOffset, and the pixel value is divided by the current zoom.
     */
    public void setOffset(int offset) {
        this.offset = offset;
        offsetPx = (int) toScaled(BitmapUtils.dpToPx(context, offset), scale);
        redrawPending = true;
    }

    public void setShaderView(OverlayView shaderView) {
        this.shaderView = shaderView;
    }

    /**
     * Does two jobs per frame: it commits the stroke in progress to the layer through canvas, then
     * draws the cursor on the screen canvas. The stroke is committed only after an erase or shader
     * touch, and not on the frame right after a size change or fill. The whole currentPath is
     * redrawn each time; for erase this clears pixels that are already clear. Nothing extra is
     * drawn before a bitmap is set, since canvas is null until then.
     */
    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas drawCanvas) {
        super.onDraw(drawCanvas);
        if (canvas != null) {
            if (!redrawPending && needsLayerRefresh) {
                brushPaint = createBrushPaint(mode, radius, squareBrush);
                if (currentPath != null) {
                    canvas.drawPath(currentPath, brushPaint);
                }
                needsLayerRefresh = false;
            }

            // Fill cursor: a red ring of cursorRadius/2 at the cursor point, a green dot at the
            // finger offsetPx below it, and a green crosshair through the cursor.
            if (mode == MODE_FILL) {
                handlePaint = new Paint();
                handlePaint.setColor(Color.parseColor("#328332"));

                cursorPaint.setStrokeWidth(toScaled(strokeWidthPx, scale));
                drawCanvas.drawCircle(touchX, touchY, cursorRadius / 2, cursorPaint);
                drawCanvas.drawCircle(touchX, touchY + offsetPx, toScaled(BitmapUtils.dpToPx(getContext(), 7), scale), handlePaint);

                handlePaint.setStrokeWidth(toScaled(BitmapUtils.dpToPx(getContext(), 1), scale));
                drawCanvas.drawLine(touchX - (cursorRadius / 2), touchY, (cursorRadius / 2) + touchX, touchY, handlePaint);
                drawCanvas.drawLine(touchX, touchY - (cursorRadius / 2), touchX, (cursorRadius / 2) + touchY, handlePaint);
                pathFinished = true;
            }
            if (mode == MODE_PATH) {
                handlePaint = new Paint();
                handlePaint.setColor(Color.parseColor("#328332"));

                cursorPaint.setStrokeWidth(toScaled(strokeWidthPx, scale));
                drawCanvas.drawCircle(touchX, touchY, cursorRadius / 2, cursorPaint);
                drawCanvas.drawCircle(touchX, touchY + offsetPx, toScaled(BitmapUtils.dpToPx(getContext(), 7), scale), handlePaint);

                handlePaint.setStrokeWidth(toScaled(BitmapUtils.dpToPx(getContext(), 1), scale));
                drawCanvas.drawLine(touchX - (cursorRadius / 2), touchY, (cursorRadius / 2) + touchX, touchY, handlePaint);
                drawCanvas.drawLine(touchX, touchY - (cursorRadius / 2), touchX, (cursorRadius / 2) + touchY, handlePaint);

                // The outline shows only while a path is being drawn.
                if (!pathFinished) {
                    dashPaint.setStrokeWidth(toScaled(strokeWidthPx, scale));
                    drawCanvas.drawPath(dashedPath, dashPaint);
                }

            }

            if (mode == MODE_ERASE || mode == MODE_SHADER) {
                handlePaint = new Paint();
                handlePaint.setColor(Color.parseColor("#328332"));
                cursorPaint.setStrokeWidth(toScaled(strokeWidthPx, scale));

                // The cursor matches the brush shape; radius is the full side or diameter, hence
                // the halves.
                if (squareBrush) {
                    float halfSide = radius / 2;
                    drawCanvas.drawRect(touchX - halfSide, touchY - halfSide, touchX + halfSide, touchY + halfSide, cursorPaint);
                } else {
                    drawCanvas.drawCircle(touchX, touchY, radius / 2, cursorPaint);
                }
                drawCanvas.drawCircle(touchX, touchY + offsetPx, toScaled(BitmapUtils.dpToPx(getContext(), 7), scale), handlePaint);
                handlePaint.setStrokeWidth(toScaled(BitmapUtils.dpToPx(getContext(), 1), scale));
            }
            redrawPending = false;
        }
    }

    /**
     * Single-finger events drive the tool for the current mode, with the cursor point lifted
     * offsetPx above the finger. Multi-finger events skip the tool and, only in none mode, go to
     * the gesture detector with the parent view. Unhandled actions in path and erase modes return
     * false early; all other events end with a redraw and a hidden magnifier, and return true.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        if (event.getPointerCount() == 1) {
            if (actionListener != null) {
                actionListener.onTouchAction(event.getAction());
            }
            if (mode == MODE_FILL) {
                pathFinished = false;
                touchX = event.getX();
                touchY = event.getY() - offsetPx;
                // The preview is shown before the action check, so it appears for every action,
                // including up, where it is then hidden.
                showPathPreview(touchX,touchY,event.getRawX(),event.getRawY(), true);

                if(action == MotionEvent.ACTION_DOWN){
                    invalidate();

                }else if(action == MotionEvent.ACTION_UP){
                    // Touch coordinates are used directly as bitmap pixels, so the point is
                    // checked against the layer size before getPixel.
                    if (touchX >= 0 && touchY >= 0 && touchX < layerBitmap.getWidth() && touchY < layerBitmap.getHeight()) {
                        touchPoint = new Point((int) touchX, (int) touchY);
                        int currentPixelColor = lastPickedColor = layerBitmap.getPixel((int) touchX, (int) touchY);
                        // A tap while a fill is running is ignored.
                        if (!taskRunning) {
                            taskRunning = true;
                            startFillTask(currentPixelColor);
                        }
                    }
                    showPathPreview(touchX,touchY,event.getRawX(),event.getRawY(), false);
                    invalidate();

                }else if(action == MotionEvent.ACTION_MOVE){
                    invalidate();
                }
            }

            if (mode == MODE_PATH) {
                touchX = event.getX();
                touchY = event.getY() - offsetPx;

                if(action == MotionEvent.ACTION_DOWN){
                    pathFinished = false;
                    startX = touchX;
                    startY = touchY;
                    dashedPath = new Path();
                    dashedPath.moveTo(touchX,touchY);
                    showPathPreview(touchX,touchY,event.getRawX(),event.getRawY(), true);
                    invalidate();
                }else if(action == MotionEvent.ACTION_UP){
                    // Up closes the outline back to the start point and reports 5 to the listener
                    // instead of a mode constant.
                    dashedPath.lineTo(touchX,touchY);
                    dashedPath.lineTo(startX,startY);
                    showPathPreview(touchX,touchY,event.getRawX(),event.getRawY(), false);
                    invalidate();
                    if (actionListener != null) {
                        actionListener.onStrokeFinished(5);
                    }

                }else if(action == MotionEvent.ACTION_MOVE){
                    dashedPath.lineTo(touchX,touchY);
                    showPathPreview(touchX,touchY,event.getRawX(),event.getRawY(), true);
                    invalidate();
                }else{
                    return false;
                }
            }

            if (mode == MODE_ERASE || mode == MODE_SHADER) {
                // Half the brush side, used to centre square stamps on the cursor.
                int halfSide = radius / 2;
                touchX = event.getX();
                touchY = event.getY() - offsetPx;
                needsLayerRefresh = true;
                cursorPaint.setStrokeWidth(toScaled(strokeWidthPx, scale));
                showEraserPreview(touchX,touchY,event.getRawX(),event.getRawY(), true);

                if (action == MotionEvent.ACTION_DOWN) {
                    brushPaint.setStrokeWidth(radius);
                    currentPath = new Path();
                    // A square brush stamps one rectangle per event, while a round brush builds a
                    // polyline.
                    if (squareBrush) {
                        currentPath.addRect(touchX - halfSide, touchY - halfSide, touchX + halfSide, touchY + halfSide, Path.Direction.CW);
                    } else {
                        currentPath.moveTo(touchX, touchY);
                    }
                    invalidate();

                }else if(action == MotionEvent.ACTION_MOVE){
                        if (currentPath != null) {
                            if (squareBrush) {
                                currentPath.addRect(touchX - halfSide, touchY - halfSide, touchX + halfSide, touchY + halfSide, Path.Direction.CW);
                            } else {
                                currentPath.lineTo(touchX, touchY);
                            }
                            invalidate();
                            hasPendingSegment = true;
                        }
                } else if (action == MotionEvent.ACTION_UP) {
                            showEraserPreview(touchX,touchY,event.getRawX(),event.getRawY(), false);

                    if (currentPath != null) {
                                if (squareBrush) {
                                    currentPath.addRect(touchX - halfSide, touchY - halfSide, touchX + halfSide, touchY + halfSide, Path.Direction.CW);
                                } else {
                                    currentPath.lineTo(touchX, touchY);
                                }
                                invalidate();

                                try {
                                    // Inserting at historyIndex + 1 pushes any redo entries to the
                                    // right, and truncateHistory below removes them. The width and
                                    // flags are stored so redrawHistory can rebuild the same paint
                                    // later.
                                    paths.add(historyIndex + 1, new Path(currentPath));
                                    brushWidths.add(historyIndex + 1, radius);
                                    historyModes.add(historyIndex + 1, mode);
                                    squareFlags.add(historyIndex + 1, squareBrush);
                                    fillPointLists.add(historyIndex + 1, null);
                                    fillFlags.add(historyIndex + 1, eraseOnLayer);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The history holds its own copy, so resetting the live path does
                                // not change it.
                                currentPath.reset();
                                historyIndex++;
                                truncateHistory();
                        currentPath = null;
                    }
                }else{
                    return false;
                }
            }
        }

        // After a move, the point is added once more and redo entries are dropped, so starting a
        // new stroke discards redo history before the stroke is stored.
        if (currentPath != null && hasPendingSegment) {
            if (mode == MODE_ERASE || mode == MODE_SHADER) {
                int halfSide = radius / 2;
                if (squareBrush) {
                    currentPath.addRect(touchX - halfSide, touchY - halfSide, touchX + halfSide, touchY + halfSide, Path.Direction.CW);
                } else {
                    currentPath.lineTo(touchX, touchY);
                }
                invalidate();
                truncateHistory();
                hasPendingSegment = false;
            }
        }

        if(mode == MODE_NONE) {
            // Gestures transform the parent view rather than this view.
            multiTouchTracker.onTouchEvent((View) view.getParent(), event);
        }
        invalidate();
        showEraserPreview(touchX,touchY,event.getRawX(),event.getRawY(), false);

        return true;
    }



    /**
     * Each call builds a fresh mutable layer the size of the bitmap, points canvas at it and shows
     * it; only the first call saves originalBitmap. Undo and redo rely on this by passing
     * originalBitmap back in. The border path traces the outermost pixels for the magnifier. Null
     * is ignored and failures are swallowed.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            try {
            if (originalBitmap == null) {
                originalBitmap = bitmap.copy(bitmap.getConfig(), true);
            }
            width = bitmap.getWidth();
            height = bitmap.getHeight();
                layerBitmap = Bitmap.createBitmap(width, height, bitmap.getConfig());
                canvas = new Canvas();
                canvas.setBitmap(layerBitmap);
                canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
                if(touchEnabled){
                    enableTouch(true);
                }
                borderPath.reset();
                borderPath.moveTo(0,0);
                borderPath.lineTo(layerBitmap.getWidth() - 1,0);
                borderPath.lineTo(layerBitmap.getWidth() - 1,layerBitmap.getHeight() - 1);
                borderPath.lineTo(0,layerBitmap.getHeight() - 1);
                borderPath.lineTo(0,0);
                borderPath.close();

                super.setImageBitmap(layerBitmap);
            } catch (Exception | OutOfMemoryError e) {
            }
        }
    }

    /**
     * onTouchAction receives each single-finger action code; onStrokeFinished receives the mode
     * when history changes, or 5 when a path is closed.
     */
    public interface ActionListener {
        void onTouchAction(int actionType);
        void onStrokeFinished(int modeType);
    }

    /**
     * historyLength is the number of applied entries, and futureLength the number of redo entries.
     */
    public interface UndoRedoListener {
        void setUndoEnabled(boolean enable, int historyLength);

        void setRedoEnabled(boolean enable, int futureLength);
    }
}
