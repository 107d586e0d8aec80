/*
 * Paints either the blurred or the original image, scaled to the view, into an offscreen bitmap,
 * then multiplies its alpha by a radial gradient around a centre point with Porter-Duff DST_IN,
 * and shows the result as the view's image. ShiftTouchHandler calls drawShift with shift mode 0 or
 * 1 as the region moves.
 */
package com.callavex.women.salawar.photo.suit.editor.q;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundShiftView extends ImageView {
    private int width;
    private double scale;
    private int height;
    private Canvas canvas;
    private Paint paint;
    private Bitmap bitmap;

    public RoundShiftView(Context context, int width, int height, double scale) {
        this(context, null);
        this.height = height;
        this.width = width;
        this.scale = scale;

        // paint is null only if this allocation failed, which the paint checks in drawShift cover.
        try {
            this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            this.canvas = new Canvas(this.bitmap);
            this.paint = new Paint();
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }

    }

    public RoundShiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void drawScaledBitmap(Bitmap source) {
        // Null or recycled sources are skipped, and the canvas is not cleared first, so the
        // previous frame's pixels stay and are masked again.
        if (source != null && !source.isRecycled()) {
            Bitmap scaled = BitmapScaler.scale(source, this.width, this.height);
            if (scaled != null && !scaled.isRecycled()) {
                this.canvas.drawBitmap(scaled, 0.0F, 0.0F, null);
            }
        }

    }

    public void drawShift(int shiftMode, float centerX, float centerY, float radius, Bitmap blurBitmap, Bitmap sourceBitmap) {
        float halfRadius = radius / 2.0F;

        try {
            if (shiftMode == 0) {
                this.drawScaledBitmap(blurBitmap);
            } else {
                this.drawScaledBitmap(sourceBitmap);
            }

            int[] colors = new int[]{16777215, 16777215, Color.WHITE, Color.WHITE};
            // Stops are fractions of radius, and the inner and outer radii are limited to
            // 0..height. With radius 202.5, shift 1 gives inner 101.25 and stops 0, 0.5, 1, 1;
            // shift 0 gives inner 199.5 and a second stop of about 0.985.
            float innerRadius = Math.max(Math.min(radius - (shiftMode == 0 ? 3.0F : halfRadius), this.height), 0.0F);
            float outerRadius = Math.max(Math.min(radius, this.height), 0.0F);
            // The centre and the gradient radius are divided by scale to go from screen to bitmap
            // coordinates.
            Shader gradient = new RadialGradient((float)(centerX / this.scale), (float)(centerY / this.scale), (float)(radius / this.scale), colors, new float[]{0.0F, innerRadius / radius, outerRadius / radius, 1.0F}, Shader.TileMode.CLAMP);
            if (this.paint != null) {
                this.paint.setShader(gradient);
            }

            if (this.paint != null) {
                this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                this.canvas.drawRect(0.0F, 0.0F, this.width, this.height, this.paint);
                this.setImageBitmap(this.bitmap);
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the bitmap the view draws into, so later drawShift calls change what the caller
     * holds.
     */
    public Bitmap getRoundShiftBitmap() {
        return this.bitmap;
    }
}
