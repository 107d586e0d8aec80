/*
 * Draws a translucent white ring with a small centre icon into an offscreen bitmap and shows that
 * bitmap as the view's image. Callers pass screen coordinates, which are divided by scale before
 * drawing, and each drawCircle call clears and redraws the whole bitmap.
 */
package com.callavex.women.salawar.photo.suit.editor.q;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.callavex.women.salawar.photo.suit.R;

public class CenterCircleView extends ImageView {
    private Bitmap bitmap;
    private Canvas canvas;
    private double scale;
    private Paint clearPaint, strokePaint;
    private Context appContext;
    private Bitmap centerBitmap;

    public CenterCircleView(Context context, int width, int height, double scale) {
        // Chains to the two-argument constructor, then replaces its context with the application
        // context; scale is assigned before getCenterBitmap, which divides by it.
        this(context, null);
        appContext = context.getApplicationContext();
        this.scale = scale;
        centerBitmap = getCenterBitmap();

        try {
            // If allocation fails, canvas stays null and drawCircle returns without drawing.
            this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }

        if (this.bitmap != null) {
            canvas = new Canvas(this.bitmap);
        }
        this.initPaints();
    }

    public CenterCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context;
    }

    private void initPaints() {
        this.clearPaint = new Paint();
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.strokePaint = new Paint();
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        // Alpha 178 of 255, about 70% opaque.
        this.strokePaint.setARGB(178, 255, 255, 255);
        this.strokePaint.setStrokeWidth(3.0F);
    }

    private Bitmap getCenterBitmap() {
        // The icon is 25 dp square, converted with ScreenUtils.dpToPx and divided by scale into
        // bitmap pixels.
        int width = (int) (ScreenUtils.dpToPx(appContext, 25.0f) / scale);
        Bitmap temp = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.salphoto_blur_round_center);
        return BitmapScaler.scale(temp, width, width);
    }

    public void drawCircle(float x, float y, float radius) {
        if (this.canvas == null) {
            return;
        }
        this.canvas.drawPaint(this.clearPaint);
        float scaledX = (float) (x / scale), scaledY = (float) (y / scale);
        canvas.drawCircle(scaledX, scaledY, (float) (radius / scale), strokePaint);
        // Centres the icon on the point; the half sizes use integer division, so a 75-px icon is
        // offset by 37.
        canvas.drawBitmap(centerBitmap, scaledX - (centerBitmap.getWidth() / 2), scaledY - (centerBitmap.getHeight() / 2), null);
        this.setImageBitmap(this.bitmap);
    }
}
