/*
 * Draws two parallel translucent lines, size apart and centred on a point, rotated by an angle
 * about that point, into an offscreen bitmap shown as the view's image. Coordinates come in screen
 * space and are divided by scale.
 */
package com.callavex.women.salawar.photo.suit.editor.q;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CrosshairView extends ImageView {
   private Canvas canvas;
   private double scale;
   private int height;
   private Paint clearPaint, linePaint;
   private Bitmap bitmap;

   public CrosshairView(Context context, int width, int height, double scale) {
      this(context, null);
      this.scale = scale;
      this.height = height;

      try {
         this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      } catch (Exception | OutOfMemoryError e) {
         e.printStackTrace();
      }

      if (this.bitmap != null) {
         this.canvas = new Canvas(this.bitmap);
         // Paints exist only with a bitmap; without one, drawCrosshair skips drawing and sets a
         // null image.
         this.initPaints();
      }

   }

   public CrosshairView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   private void initPaints() {
      this.clearPaint = new Paint();
      this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
      this.linePaint = new Paint();
      this.linePaint.setARGB(178, 255, 255, 255);
      this.linePaint.setStrokeWidth(3.0F);
      this.linePaint.setAntiAlias(true);
   }

   public void drawCrosshair(float centerX, float centerY, float angle, float size) {
      try {
         if (this.canvas != null) {
            this.canvas.drawPaint(this.clearPaint);
            float scaledY = (float)(centerY / this.scale);
            float halfSize = (float)(size / this.scale) / 2.0F;
            // Line positions are limited to 0..height before rotating; centerY 540, size 202.5 and
            // scale 1 give lines at 438.75 and 641.25.
            float topLine = ScreenUtils.clamp(scaledY - halfSize, 0.0F, this.height);
            float bottomLine = ScreenUtils.clamp(halfSize + scaledY, 0.0F, this.height);
            // save/restore keeps this rotation from carrying into later calls on the same canvas.
            this.canvas.save();
            this.canvas.rotate(angle, (float)(centerX / this.scale), scaledY);
            // Lines reach from -height to 2·height, beyond the bitmap's edges, so rotated lines
            // still run across it.
            this.canvas.drawLine(-this.height, topLine, this.height * 2, topLine, this.linePaint);
            this.canvas.drawLine(-this.height, bottomLine, this.height * 2, bottomLine, this.linePaint);
            this.canvas.restore();
         }

         this.setImageBitmap(this.bitmap);
      } catch (Exception | OutOfMemoryError e) {
         e.printStackTrace();
      }
   }
}
