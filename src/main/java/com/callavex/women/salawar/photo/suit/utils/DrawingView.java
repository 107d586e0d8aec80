/*
 * Custom View that shows a photo under a pan, zoom and rotate matrix and lets the user paint or
 * erase strokes into an off-screen copy of it. When drawMode is false, touches change
 * currentMatrix. When it is true, touches build a smoothed Path at a point shifted above the
 * finger, and finishPath stores that path with inverseMatrix and a copy of the paint as a
 * StrokeRecord. redraw rebuilds outputBitmap from baseBitmap and the stored strokes, and undo and
 * redo move records between strokes and undoneStrokes. onSizeChanged must run before any drawing,
 * because it creates outputBitmap, drawCanvas and inverseMatrix through setBitmap.
 */
package com.callavex.women.salawar.photo.suit.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.callavex.women.salawar.photo.suit.R;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class DrawingView extends View {

    public Paint dotPaint;
    /**
     * Pixels by which the drawing point sits above the touch point; onTouchEvent and onDraw both
     * subtract it from handleY.
     */
    public int verticalOffset = 30;
    /**
     * Brush radius in view pixels. The stroke width is twice this (70 px by default), and the
     * handle bitmap is scaled to the same diameter.
     */
    public float brushRadius = 35;
    public Paint ringPaint;
    /**
     * Composited result, the same size as the base bitmap; drawCanvas draws into it.
     */
    public Bitmap outputBitmap;
    /**
     * Maps bitmap pixels to view pixels. setBitmap sets it to a fit scale, and pan, pinch and
     * rotate gestures change it.
     */
    public Matrix currentMatrix = new Matrix();
    public boolean panEnabled = true;
    /**
     * When true, touches move the handle, and onDraw shows the ring, handle, dot and live path.
     */
    public boolean handleVisible = true;
    /**
     * Inverse of currentMatrix as it was when setBitmap ran. It maps view-space path points back
     * into bitmap pixels for drawCanvas.
     */
    public Matrix inverseMatrix;
    public Paint strokePaint;
    Path currentPath;
    /**
     * Redo stack. Starting a new stroke clears it.
     */
    ArrayList<StrokeRecord> undoneStrokes;
    /**
     * Replayed in insertion order by redraw.
     */
    ArrayList<StrokeRecord> strokes;
    Canvas drawCanvas;
    /**
     * True means touches draw; false means touches pan and zoom.
     */
    boolean drawMode;
    float anchorX;
    float anchorY;
    public Matrix savedMatrix;
    /**
     * Last touch position of the handle. The pair (0,0) counts as unset, and onDraw replaces it
     * with (90,750).
     */
    float handleX;
    float handleY;
    float handleScale;
    float rotationAngle;
    Matrix handleMatrix;
    /**
     * startPoint is the touch-down point for panning, centerPoint is the pinch midpoint, and
     * startDistance and startAngle are the pinch values at the second finger's down.
     */
    PointF startPoint = new PointF();
    PointF centerPoint = new PointF();
    float startDistance = 1f;
    float[] initialAngle = null;
    float startAngle = 0f;
    private Bitmap sourceBitmap;
    private Bitmap baseBitmap;
    private Bitmap handleBitmap;
    /**
     * contrast multiplies each RGB channel in onDraw, and brightness is added to each channel as
     * the color matrix offset.
     */
    private float contrast;
    private float brightness;
    private Shader tileShader;
    /**
     * Half of the view size, set in onSizeChanged and used for the fit scale, the dot size and the
     * text position.
     */
    private int halfWidth, halfHeight;
    private float lastX;
    private float lastY;
    /**
     * 0 means no gesture, 1 means pan and 2 means zoom/rotate.
     */
    private int touchMode = 0;
    private float pinchAngle = 0f;

    /**
     * The bitmap is only stored here; nothing is drawn until onSizeChanged passes it to setBitmap.
     */
    public DrawingView(Context context, Bitmap bitmap) {
        super(context);

        drawMode = true;
        strokes = new ArrayList<StrokeRecord>();
        undoneStrokes = new ArrayList<StrokeRecord>();
        savedMatrix = new Matrix();
        sourceBitmap = bitmap;
        handleScale = 0;
        handleX = 0;
        handleY = 0;
        contrast = 1f;
        brightness = 1f;
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(brushRadius * 2);
        strokePaint.setAntiAlias(true);
        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3);
        ringPaint.setColor(ContextCompat.getColor(context, R.color.md_red_700));
        dotPaint = new Paint();
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setStrokeWidth(3);
        dotPaint.setColor(ContextCompat.getColor(context, R.color.green));
        currentPath = new Path();
        // Drawn at the brush position and scaled to the brush diameter in onDraw.
        handleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.salimg_blank);
        handleMatrix = new Matrix();
    }

    /**
     * Angle in degrees of the line from the second finger to the first, in the range -180..180.
     * For example, fingers at (100,100) and (0,0) give atan2(100,100) = 45. The result is cached
     * in rotationAngle, which is returned when fewer than two pointers are down.
     */
    private float computeAngle(MotionEvent event) {
        try {
            if (event != null && event.getPointerCount() >= 2) {
                // Get the positions of the first and second fingers
                float x1 = event.getX(0);
                float y1 = event.getY(0);
                float x2 = event.getX(1);
                float y2 = event.getY(1);
                rotationAngle = (float) Math.toDegrees(Math.atan2(y1 - y2, x1 - x2));
                return (float) Math.toDegrees(Math.atan2(y1 - y2, x1 - x2));
            }
        } catch (Exception e) {
            return rotationAngle;
        }

        return rotationAngle;
    }


    @SuppressLint("FloatMath")
    private float computeDistance(MotionEvent event) {
        try {
            float x = 0, y = 0;
            if (event != null && event.getPointerCount() >= 2) {
                x = event.getX(0) - event.getX(1);
                y = event.getY(0) - event.getY(1);
                return (float) Math.sqrt(x * x + y * y);
            }
            return (float) Math.sqrt(x * x + y * y);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Needs at least two pointers. For example, (0,0) and (100,50) give (50,25).
     */
    private void computeMidpoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Ignores moves under 4 px on both axes. Otherwise it adds a quadratic curve that uses the
     * previous point as the control point and ends at the midpoint, so the line passes through
     * midpoints. For example, last point (10,10) and new point (20,10) give quadTo(10,10,15,10).
     */
    private void addSmoothPoint(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        if (dx >= 4 || dy >= 4) {
            currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
    }

    private void startPath(float x, float y) {
        currentPath.reset();
        currentPath.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    @SuppressLint("NewApi")
    private void startDrawing() {
        setToggle(true);
        panEnabled = false;
        handleVisible = true;
        undoneStrokes.clear();
        strokes.clear();
        ringPaint.setAlpha(0);
        dotPaint.setAlpha(0);
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        redraw();
        invalidate();
    }

    /**
     * StrokeRecord copies the path, matrix and paint, so the reset that follows does not empty the
     * stored stroke.
     */
    private void finishPath() {
        currentPath.lineTo(lastX, lastY);
        strokes.add(new StrokeRecord(currentPath, inverseMatrix, strokePaint));
        currentPath.reset();
    }

    /**
     * The scale is the larger of halfWidth/width and halfHeight/height. For example, a 1080x1920
     * view and a 1000x1000 bitmap give 0.54 and 0.96, so 0.96 is used. If allocating the output
     * fails with OutOfMemoryError, the method returns before any matrix or canvas is set up. Any
     * exception is swallowed.
     */
    private void setBitmap(Bitmap bitmap) {
        try {
            float scale;
            baseBitmap = bitmap;
            try {
                outputBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError outOfMemoryError) {
                return;
            }
            float scaleX = (float) halfWidth / baseBitmap.getWidth();
            float scaleY = (float) halfHeight / baseBitmap.getHeight();
            scale = scaleX > scaleY ? scaleX : scaleY;
            currentMatrix.setScale(scale, scale);
            drawCanvas = new Canvas(outputBitmap);
            inverseMatrix = new Matrix();
            currentMatrix.invert(inverseMatrix);
            drawCanvas.drawBitmap(baseBitmap, 0f, 0f, null);
            tileShader = new BitmapShader(baseBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            tileShader.setLocalMatrix(new Matrix(currentMatrix));
            strokes.clear();
            undoneStrokes.clear();
            invalidate();
        } catch (Exception e) {
        }
    }

    public void enableErasing() {
        // The CLEAR mode makes each stroke turn outputBitmap pixels transparent, and the ring and
        // dot become fully visible as an eraser cursor.
        setToggle(true);
        panEnabled = false;
        handleVisible = true;
        ringPaint.setAlpha(255);
        dotPaint.setAlpha(255);
        strokePaint.setColor(Color.TRANSPARENT);
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        strokePaint.setShader(null);
    }

    public boolean isDrawMode() {
        return drawMode;
    }

    /**
     * Resets drawCanvas to identity so the base bitmap lands at bitmap coordinates. Each stroke is
     * then drawn under its own saved inverse matrix and paint. Errors, such as drawCanvas still
     * being null before setBitmap has run, are swallowed.
     */
    public void redraw() {
        try {
            drawCanvas.setMatrix(new Matrix());
            drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            drawCanvas.drawBitmap(baseBitmap, 0f, 0f, null);
            for (StrokeRecord record : strokes) {
                drawCanvas.setMatrix(record.getMatrix());
                drawCanvas.drawPath(record.getPath(), record.getPaint());
            }
        } catch (Exception e) {
        }
    }

    public void redo() {
        // Takes the most recently undone stroke and replays everything.
        if (undoneStrokes.isEmpty()) return;
        strokes.add(undoneStrokes.remove(undoneStrokes.size() - 1));
        redraw();
        invalidate();
    }

    public void startDrawingMode() {
        startDrawing();
    }

    public void undo() {
        // Even when there is nothing to undo, this switches draw mode on, ends with panEnabled
        // true, hides the ring and dot, and sets SCREEN blending.
        setToggle(true);
        panEnabled = false;
        panEnabled = true;
        ringPaint.setAlpha(0);
        dotPaint.setAlpha(0);
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        if (strokes.isEmpty()) return;
        undoneStrokes.add(strokes.remove(strokes.size() - 1));
        redraw();
        invalidate();
    }

    public void enablePanMode() {
        // With drawMode false, touches move the image. Setting the stroke paint's alpha to 0 makes
        // later strokes drawn with it invisible.
        setToggle(false);
        panEnabled = true;
        handleVisible = false;
        ringPaint.setAlpha(0);
        dotPaint.setAlpha(0);
        strokePaint.setAlpha(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // Rows of the color matrix: contrast scales R, G and B, and brightness is added to
            // each of them. Alpha is left unchanged. For example, contrast 1.5 turns red 100 into
            // 150 plus the brightness offset.
            float[] mat = new float[]{
                    contrast, 0, 0, 0, brightness,
                    0, contrast, 0, 0, brightness,
                    0, 0, contrast, 0, brightness,
                    0, 0, 0, 1, 0};
            ColorMatrix cm = new ColorMatrix(mat);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            if (outputBitmap != null) {
                canvas.drawBitmap(outputBitmap, currentMatrix, paint);
                if (drawMode && handleVisible) {
                    if (handleX == 0 && handleY == 0) {
                        handleY = 750;
                        handleX = 90;
                    }
                    anchorX = handleX;
                    anchorY = handleY - verticalOffset;
                    // Scales the handle bitmap to the brush diameter. For example, radius 35 and a
                    // 140-px-wide bitmap give 0.5.
                    handleScale = (brushRadius * 2) / handleBitmap.getWidth();
                    handleMatrix.setScale(handleScale, handleScale);
                    handleMatrix.postTranslate(anchorX - brushRadius, anchorY - brushRadius);
                    canvas.drawCircle(anchorX, anchorY, brushRadius, ringPaint);
                    canvas.drawBitmap(handleBitmap, handleMatrix, null);
                    // Dot at the finger position with radius halfWidth/20, computed with integer
                    // division.
                    canvas.drawCircle(handleX, handleY, halfWidth / 20, dotPaint);
                    // The live path is painted into outputBitmap on every frame through
                    // inverseMatrix. It is stored as a StrokeRecord only when the finger lifts.
                    drawCanvas.setMatrix(inverseMatrix);
                    drawCanvas.drawPath(currentPath, strokePaint);
                }
            } else {
                strokePaint.setTextSize(50);
                // Shown while outputBitmap is null, for example before the first size change or
                // after an allocation failure.
                canvas.drawText("No image", halfWidth / 4, halfHeight / 2, strokePaint);
            }
        } catch (Exception e) {
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        halfWidth = w / 2;
        halfHeight = h / 2;
        try {
            setBitmap(sourceBitmap);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The handle follows the finger only while it is visible; otherwise currentX and currentY
        // stay at the last handle position.
        if (handleVisible) {
            handleX = event.getX();
            handleY = event.getY();
        }
        float currentX = handleX;
        float currentY = handleY - verticalOffset;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (!drawMode) {
                    savedMatrix.set(currentMatrix);
                    startPoint.set(event.getX(), event.getY());
                    touchMode = 1;  // PAN_MODE
                } else {
                    // A new stroke invalidates the redo history.
                    if (!undoneStrokes.isEmpty()) {
                        undoneStrokes.clear();
                    }
                    startPath(currentX, currentY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawMode && handleVisible) {
                    finishPath();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Zoom starts only when the two fingers are more than 10 px apart. The angle and
                // the finger positions are captured in either case.
                if (!drawMode && panEnabled) {
                    startDistance = computeDistance(event);
                    if (startDistance > 10f) {
                        savedMatrix.set(currentMatrix);
                        computeMidpoint(centerPoint, event);
                        touchMode = 2;  // ZOOM_MODE
                    }
                    initialAngle = new float[4];
                    initialAngle[0] = event.getX(0);
                    initialAngle[1] = event.getX(1);
                    initialAngle[2] = event.getY(0);
                    initialAngle[3] = event.getY(1);
                    startAngle = computeAngle(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!drawMode && panEnabled) {
                    if (touchMode == 1) {  // PAN_MODE
                        // Each move applies the full offset since touch-down to the matrix saved
                        // at that time, so offsets do not accumulate across events.
                        currentMatrix.set(savedMatrix);
                        float dx = event.getX() - startPoint.x;
                        float dy = event.getY() - startPoint.y;
                        currentMatrix.postTranslate(dx, dy);
                    } else if (touchMode == 2) {  // ZOOM_MODE
                        float newDistance = computeDistance(event);
                        if (newDistance > 10f) {
                            currentMatrix.set(savedMatrix);
                            // Ratio of the current to the starting finger distance. For example,
                            // 200 px growing to 300 px gives 1.5, applied around the pinch
                            // midpoint.
                            float scale = (newDistance / startDistance);
                            currentMatrix.postScale(scale, scale, centerPoint.x, centerPoint.y);
                        }
                        // Java groups this as (initialAngle != null and two pointers) or three
                        // pointers.
                        if (initialAngle != null && event.getPointerCount() == 2 || event.getPointerCount() == 3) {
                            pinchAngle = computeAngle(event);
                            float rotationAngle = pinchAngle - startAngle;
                            float[] mat = new float[9];
                            currentMatrix.getValues(mat);
                            float tx = mat[Matrix.MTRANS_X];
                            float ty = mat[Matrix.MTRANS_Y];
                            // The rotation pivot is the translation plus half the measured size
                            // times MSCALE_X, on both axes.
                            float cDx = tx + (getMeasuredWidth() / 2 * mat[Matrix.MSCALE_X]);
                            float cDy = ty + (getMeasuredHeight() / 2 * mat[Matrix.MSCALE_X]);
                            currentMatrix.postRotate(rotationAngle, cDx, cDy);
                        }
                    }
                }
                // Runs for every move in either mode, but a new path is started only on a
                // touch-down in draw mode.
                addSmoothPoint(currentX, currentY);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends zoom. Panning does not resume until the next ACTION_DOWN
                // sets touchMode to 1.
                touchMode = 0;
                initialAngle = null;
                break;
        }
        invalidate();
        return true;
    }

    public void setToggle(boolean isChecked) {
        // Only the mode flag changes here; the callers set panEnabled and the paint alphas
        // themselves.
        drawMode = isChecked;
        invalidate();
    }

    public void set_contrast(int level) {
        // The level is a percentage: 150 gives a contrast of 1.5.
        contrast = (level / 100f);
        invalidate();
    }

    /** True when the photo was moved, zoomed or turned since inverseMatrix was last computed. */
    public boolean isMatrixChanged() {
        Matrix inverse = new Matrix();
        // Matrix.equals compares the nine values, so any float difference counts as a change.
        currentMatrix.invert(inverse);
        return !inverse.equals(inverseMatrix);
    }

    /** Drops every stroke: the photo as it was given. */
    public void clear() {
        strokes.clear();
        undoneStrokes.clear();
        // With no strokes left, redraw repaints only the base bitmap.
        redraw();
        invalidate();
    }
}
