/*
 * Paints a touch-driven brush layer. In paint mode, each accepted touch point gets a cluster of
 * randomly sized, randomly rotated stamps taken from the brush bitmap list. In erase mode, a round
 * stroke clears pixels along the finger path. Both modes draw into the offscreen maskBitmap
 * through drawCanvas, and onDraw copies it to the screen with a cursor ring while showCursor is
 * set. Touch-down and touch-up also toggle a panel in the hosting activity.
 */
package com.callavex.women.salawar.photo.suit.utils.salmagicbrush;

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

import androidx.annotation.Nullable;

import com.callavex.women.salawar.photo.suit.salactivities.SalMagicBrushActivity;

import java.util.ArrayList;
import java.util.Random;

public class DrawView extends View {
    public enum DrawMode {
        PAINT,
        ERASE
    }
    /**
     * Static, so every instance shares it; erase touches set it and onDraw reads it to draw the
     * cursor ring.
     */
    public static boolean showCursor;
    public static boolean isEraserMode;
    float lastX;
    float lastY;
    private Bitmap maskBitmap;
    private ArrayList<Bitmap> brushBitmaps = new ArrayList<>();
    private int penBrushSize = 5;
    private int eraserSize = 25;
    private Canvas drawCanvas = new Canvas();
    /**
     * Upper bound for a stamp's side in pixels; drawBrushAt overwrites it with width /
     * penBrushSize.
     */
    double scale = 50.0d;
    private Paint bitmapPaint = new Paint();
    private Paint erasePaint = new Paint();
    /**
     * Radius of the outer stamp ring and half the paint-mode move threshold; it stays 0 until
     * drawBrushAt first runs.
     */
    private int brushSpacing = 0;
    private Random random = new Random();
    public DrawMode mode = DrawMode.PAINT;
    private Paint cursorPaint;
    private Path path = new Path();

    public DrawView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.bitmapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.bitmapPaint.setColor(Color.WHITE);
        this.bitmapPaint.setAntiAlias(true);
        // The CLEAR transfer mode makes strokes set covered mask pixels to fully transparent,
        // whatever the colour.
        this.erasePaint.setAlpha(0);
        this.erasePaint.setColor(Color.TRANSPARENT);
        this.erasePaint.setStyle(Paint.Style.STROKE);
        this.erasePaint.setStrokeJoin(Paint.Join.ROUND);
        this.erasePaint.setStrokeCap(Paint.Cap.ROUND);
        this.erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.erasePaint.setAntiAlias(true);
        this.erasePaint.setStrokeWidth(BrushSizes.dpToPx(getContext(), this.eraserSize));
        this.cursorPaint = new Paint();
        this.cursorPaint.setColor(Color.BLUE);
        this.cursorPaint.setStyle(Paint.Style.STROKE);
        this.cursorPaint.setStrokeWidth(BrushSizes.dpToPx(getContext(), 1));
    }

    private void drawPath(Path path, Paint paint) {
        this.drawCanvas.drawPath(path, paint);
        postInvalidate();
    }

    /**
     * Draws one brush bitmap fitted into a width by height box at (px, py) and rotated by a random
     * angle about the box centre. An empty list makes nextInt(0) throw, which the catch swallows,
     * so nothing is drawn.
     */
    public void stampBrush(int height, int width, int px, int py, Canvas cacheCanvas) {
        try {
            Bitmap bitmap;
            if (this.brushBitmaps.size() == 1) {
                bitmap = this.brushBitmaps.get(0);
            } else {
                bitmap = this.brushBitmaps.get(new Random().nextInt(this.brushBitmaps.size()));
            }
            Matrix matrix = new Matrix();
            matrix.reset();
            // CENTER keeps the aspect ratio: a 100x50 bitmap in a 40x40 box becomes 40x20, moved
            // down 10.
            matrix.setRectToRect(new RectF(0.0f, 0.0f, (float) bitmap.getWidth(), (float) bitmap.getHeight()), new RectF(0.0f, 0.0f, (float) width, (float) height), Matrix.ScaleToFit.CENTER);
            matrix.postTranslate((float) px, (float) py);
            matrix.postRotate((float) new Random().nextInt(360), (float) (width / 2 + px), (float) (height / 2 + py));
            cacheCanvas.drawBitmap(bitmap, matrix, this.bitmapPaint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the mask with a blank bitmap of the view's size, dropping anything painted;
     * createBitmap rejects a zero width or height, so the view must be laid out.
     */
    public void initCanvas() {
        this.maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        this.drawCanvas.setBitmap(this.maskBitmap);
        postInvalidate();
    }

    /**
     * Stamps ten images around (x, y). With integer division, a 1080 px wide view and penBrushSize
     * 5 give 216, so stamp sides are random in 0..215 and the rings sit 108 and 216 px out. A
     * penBrushSize of 0 throws ArithmeticException, which is caught, so nothing is drawn.
     */
    public void drawBrushAt(float x, float y) {
        try {
            int height = getHeight();
            int width = getWidth();
            this.scale = this.brushSpacing = width / this.penBrushSize;
            // Creates the mask lazily when initCanvas has not run yet.
            if (this.maskBitmap == null) {
                this.maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            this.drawCanvas.setBitmap(this.maskBitmap);
            int r = (int) (this.scale * ((double) this.random.nextFloat()));
            stampBrush(r, r, ((int) x) - (r / 2), ((int) y) - (r / 2), this.drawCanvas);

            // stamps around the touch point: three at half the spacing, then six at the full spacing
            Random angleRandom = new Random();
            int innerAngle = angleRandom.nextInt(360);

            for (int i = 0; i < 3; i++) {
                int r2 = (int) (this.scale * ((double) this.random.nextFloat()));
                // Each offset is the ring radius times the cosine or sine of the angle, minus half
                // the stamp size; with spacing 216 and angle 0, the stamp centre lies 108 px right
                // of x.
                stampBrush(r2, r2, ((int) ((((float) (this.brushSpacing / 2)) * ((float) Math.cos(Math.toRadians((double) innerAngle)))) + x)) - (r2 / 2), ((int) ((((float) (this.brushSpacing / 2)) * ((float) Math.sin(Math.toRadians((double) innerAngle)))) + y)) - (r2 / 2), this.drawCanvas);
                innerAngle += 120;
            }
            int outerAngle = angleRandom.nextInt(360);
            for (int i2 = 0; i2 < 6; i2++) {
                int r3 = (int) (this.scale * ((double) this.random.nextFloat()));
                stampBrush(r3, r3, ((int) ((((float) this.brushSpacing) * ((float) Math.cos(Math.toRadians((double) outerAngle)))) + x)) - (r3 / 2), ((int) ((((float) this.brushSpacing) * ((float) Math.sin(Math.toRadians((double) outerAngle)))) + y)) - (r3 / 2), this.drawCanvas);
                outerAngle += 60;
            }
            postInvalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (this.maskBitmap != null) {
            canvas.drawBitmap(this.maskBitmap, 0.0f, 0.0f, this.bitmapPaint);
            if (showCursor) {
                // Radius is eraserSize plus half of it with integer division, so 25 gives 37; it
                // is used as pixels without dp conversion.
                canvas.drawCircle(this.lastX, this.lastY, (float) (this.eraserSize + (this.eraserSize / 2)), this.cursorPaint);
            }
        }
    }

    @Override
    @SuppressLint(value = {"ClickableViewAccessibility"})
    public boolean onTouchEvent(MotionEvent event) {
        try {
            float x = event.getX();
            float y = event.getY();
            isEraserMode = this.mode == DrawMode.ERASE;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    SalMagicBrushActivity.updatePanelVisibility(true);
                    this.lastX = x;
                    this.lastY = y;
                    // Only ERASE passes this test. The stroke starts with a one-pixel segment so
                    // that a tap with no movement still clears a dot.
                    if (this.mode != DrawMode.PAINT && this.mode == DrawMode.ERASE) {
                        // The seek bar is re-read at each touch-down, so slider changes apply from
                        // the next stroke.
                        this.eraserSize = SalMagicBrushActivity.eraserSeekBar.getProgress();
                        this.erasePaint.setStrokeWidth(BrushSizes.dpToPx(getContext(), this.eraserSize));
                        this.path = new Path();
                        this.path.moveTo(x, y);
                        this.path.lineTo(x + 1.0f, y + 1.0f);
                        drawPath(this.path, this.erasePaint);
                        showCursor = true;
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    SalMagicBrushActivity.updatePanelVisibility(false);
                    float dx = Math.abs(x - this.lastX);
                    float dy = Math.abs(y - this.lastY);
                    if (this.mode != DrawMode.PAINT) {
                        if (this.mode == DrawMode.ERASE) {
                            this.lastX = x;
                            this.lastY = y;
                            showCursor = false;
                            this.path.lineTo(x, y);
                            // Resetting empties the path, so the following draw clears nothing.
                            this.path.reset();
                            drawPath(this.path, this.erasePaint);
                        }
                        return true;
                    } else if (dx >= ((float) (this.brushSpacing * 2)) || dy >= ((float) (this.brushSpacing * 2))) {
                        this.lastX = x;
                        this.lastY = y;
                        break;
                    } else {
                        return true;
                    }
                case MotionEvent.ACTION_MOVE:
                    float dx2 = Math.abs(x - this.lastX);
                    float dy2 = Math.abs(y - this.lastY);
                    if (this.mode != DrawMode.PAINT) {
                        if (this.mode == DrawMode.ERASE) {
                            this.lastX = x;
                            this.lastY = y;
                            showCursor = true;
                            this.path.lineTo(x, y);
                            // The whole path is redrawn on each move; CLEAR only makes pixels
                            // transparent, so repeating earlier segments changes nothing.
                            drawPath(this.path, this.erasePaint);
                        }
                        return true;
                    } else if (dx2 >= ((float) (this.brushSpacing * 2)) || dy2 >= ((float) (this.brushSpacing * 2))) {
                        this.lastX = x;
                        this.lastY = y;
                        break;
                    } else {
                        return true;
                    }
                default:
                    return true;
            }
            drawBrushAt(x, y);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
        }
        return true;
    }

    public void setBitmap(ArrayList<Bitmap> bitmaps) {
        this.brushBitmaps = bitmaps;
    }

    /**
     * Divisor of the view width in drawBrushAt: larger values give smaller stamps and tighter
     * rings, starting from the next cluster.
     */
    public void setPenBrushSize(int brushSize) {
        this.penBrushSize = brushSize;
    }

    /**
     * Keeps the mask bitmap and its size but makes every pixel transparent; unlike postInvalidate,
     * invalidate must run on the UI thread.
     */
    public void clear() {
        if (this.maskBitmap != null) {
            this.maskBitmap.eraseColor(Color.TRANSPARENT);
        }
        this.path.reset();
        invalidate();
    }
}
