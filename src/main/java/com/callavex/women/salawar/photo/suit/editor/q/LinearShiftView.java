/*
 * Image view that owns an off-screen ARGB_8888 bitmap of fixed width and height and redraws it on
 * each drawGradientShift call. A chosen bitmap is resized into it, then a vertical gradient
 * rotated about the band center is applied with DST_IN, so the bitmap's alpha follows the gradient
 * across a band. Incoming screen coordinates are divided by scale to map them into bitmap space.
 * The view displays that same bitmap, and getLinearShiftBitmap returns it.
 */
package com.callavex.women.salawar.photo.suit.editor.q;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LinearShiftView extends ImageView {

    private int height;
    private int width;
    private double scale;

    private Paint paint;
    private Bitmap shiftBitmap;
    private Canvas canvas;

    /**
     * drawGradientShift needs width, height, scale, canvas and paint, and only this constructor
     * sets them.
     */
    public LinearShiftView(Context context, int width, int height, double scale) {
        this(context, null);
        this.width = width;
        this.scale = scale;
        this.height = height;
        try {
            shiftBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
        }
        try {
            canvas = new Canvas(shiftBitmap);
            paint = new Paint();
        } catch (OutOfMemoryError | Exception e2) {
            e2.printStackTrace();
        }
    }

    public LinearShiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passes the view's width and height to BitmapScaler.scale and draws the result at the origin
     * of the off-screen canvas.
     */
    private void drawMasked(Bitmap src) {
        if (src == null || src.isRecycled()) return;
        Bitmap scaled = BitmapScaler.scale(src, width, height);
        if (scaled != null && !scaled.isRecycled()) {
            canvas.drawBitmap(scaled, 0, 0, null);
        }
    }

    public void drawGradientShift(int type, float centerX, float centerY, float angle, float radius, Bitmap maskBmp, Bitmap srcBmp) {
        try {
            // Example: with scale 2, a center of (540, 540) and radius 405 become (270, 270) and
            // 202.5.
            final float scaledCenterX = (float)(centerX / scale);
            final float scaledCenterY = (float)(centerY / scale);
            final float scaledRadius = (float)(radius / scale);

            // Type 0 starts from maskBmp and any other type from srcBmp.
            if (type == 0) {
                drawMasked(maskBmp);
            } else {
                drawMasked(srcBmp);
            }

            // The outer pairs are opaque white; the two middle stops use a different colour value.
            int[] colors = new int[]{
                    Color.WHITE, Color.WHITE,
                    16777215, 16777215,
                    Color.WHITE, Color.WHITE
            };

            double adjustedAngle = 360.0;
            double step = angle;
            do {
                adjustedAngle -= step;
                step = 180.0;
            } while (adjustedAngle >= 180.0);

            // Example: height 1000, center 500, radius 400 give edges at 300 and 700. Type 0 adds
            // inner stops at 303 and 697, so each transition is 3 px. Type 1 puts them at 400 and
            // 600.
            final float half = scaledRadius / 2.0F;
            float start     = ScreenUtils.clamp(scaledCenterY - half,     0, height);
            float sharpEnd  = (type == 0)
                    ? ScreenUtils.clamp(scaledCenterY - half + 3, 0, height)
                    : ScreenUtils.clamp(scaledCenterY - scaledRadius / 4.0F, 0, height);

            float sharpStart= (type == 0)
                    ? ScreenUtils.clamp(scaledCenterY + half - 3, 0, height)
                    : ScreenUtils.clamp(scaledCenterY + scaledRadius / 4.0F, 0, height);

            float end = ScreenUtils.clamp(scaledCenterY + half, 0, height);

            // Each edge is divided by height to turn it into a gradient fraction; for the type 0
            // example that is 0, 0.3, 0.303, 0.697, 0.7, 1.
            float[] positions = new float[]{
                    0.0f,
                    start / height,
                    sharpEnd / height,
                    sharpStart / height,
                    end / height,
                    1.0f
            };

            paint.setShader(new LinearGradient(
                    0, 0, 0, height,
                    colors, positions,
                    Shader.TileMode.CLAMP
            ));
            paint.setAntiAlias(true);
            // DST_IN multiplies the drawn bitmap's alpha by the gradient's alpha and discards the
            // gradient's colour.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            // The rotation is undone after drawing, so the next call's drawMasked draws without
            // rotation.
            canvas.save();
            canvas.rotate(angle, scaledCenterX, scaledCenterY);
            // The rectangle extends a full height beyond the bitmap on every side, so after
            // rotation it still reaches past the edges.
            canvas.drawRect(-height, -height, height * 2, height * 2, paint);
            canvas.restore();

            // The same bitmap instance is shown every time; its pixels are changed in place.
            setImageBitmap(shiftBitmap);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the view's own off-screen bitmap, which later drawGradientShift calls keep
     * redrawing.
     */
    public Bitmap getLinearShiftBitmap() {
        return shiftBitmap;
    }
}
