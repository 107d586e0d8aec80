/*
 * Static bitmap helpers for the eraser. They tile a texture into a rectangle, cut that texture to
 * a circle by alpha-masking it with a scaled circle drawable, and resize a bitmap to fit a view
 * box while keeping its aspect ratio. createCircleBitmap chains dpToPx, createTiledBitmap and
 * maskBitmap. Every method that builds a bitmap catches failures, OutOfMemoryError included, and
 * returns null, so callers must expect null.
 */
package com.callavex.women.salawar.photo.suit.editor.eraser;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;

import com.callavex.women.salawar.photo.suit.R;

public class BitmapUtils {

    /**
     * Returns a new ARGB_8888 bitmap the size of src. Each src pixel keeps its colour, but DST_IN
     * multiplies its alpha by the mask's alpha at the same spot. The mask is drawn unscaled at the
     * origin, so it should match src in size; src areas the mask bitmap does not cover stay
     * unchanged.
     */
    public static Bitmap maskBitmap(Bitmap src, Bitmap mask) {
        try {
            Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            // src has to be on the canvas first, because DST_IN masks whatever is already there,
            // which is the destination.
            canvas.drawBitmap(src, 0, 0, null);
            canvas.drawBitmap(mask, 0, 0, paint);
            paint.setXfermode(null);
            return result;
        } catch (OutOfMemoryError | Exception e) {
            return null;
        }
    }

    /**
     * Uses the system display density and truncates the result; for example, 150 dp at density
     * 2.625 gives 393 px.
     */
    public static int dpToPx(Context context, int dp) {
        context.getResources();
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static Bitmap createCircleBitmap(Context context, int drawableTexture) {
        try {
            // The texture and the mask are both sized to this one square, so maskBitmap gets
            // inputs of equal size.
            int size = dpToPx(context, 150);
            Bitmap tiled = createTiledBitmap(context, drawableTexture, size, size);

            Bitmap mask = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.circle);
            // The circle drawable is resized with filtering to the tile size before it is used as
            // the alpha mask.
            mask = Bitmap.createScaledBitmap(mask, size, size, true);
            return maskBitmap(tiled, mask);
        } catch (OutOfMemoryError | Exception e) {
            return null;
        }
    }


    /**
     * Fills a width x height ARGB_8888 bitmap with the texture resource. A REPEAT shader repeats
     * the texture across and down from the top-left corner.
     */
    public static Bitmap createTiledBitmap(Context context, int drawableTexture, int width, int height) {
        try {
            Rect rect = new Rect(0, 0, width, height);
            Paint paint = new Paint();

            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap textureBitmap = BitmapFactory.decodeResource(context.getResources(), drawableTexture, options);
            paint.setShader(new BitmapShader(textureBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawRect(rect, paint);
            return bitmap;
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Returns original resized to fit inside viewWidth x viewHeight with its aspect ratio kept. A
     * larger image is shrunk, and a smaller one is enlarged until one side meets the box.
     */
    public static Bitmap scaleToFit(Bitmap original, int viewWidth, int viewHeight) {
        if (original == null) return null;
        float targetWidth = viewWidth;
        float targetHeight = viewHeight;
        float imgWidth = original.getWidth();
        float imgHeight = original.getHeight();

        float aspectRatio = imgWidth / imgHeight;
        float invRatio = imgHeight / imgWidth;

        // Example: a 2000x1000 image in a 1000x1000 box gives invRatio 0.5 and newHeight 500,
        // which fits, so the result is 1000x500.
        if (imgWidth > targetWidth) {
            float newHeight = invRatio * targetWidth;
            if (newHeight > targetHeight) {
                targetWidth = targetHeight * aspectRatio;
            } else {
                targetHeight = newHeight;
            }
        } else if (imgHeight > targetHeight) {
            float newWidth = aspectRatio * targetHeight;
            if (newWidth > targetWidth) {
                targetHeight = targetWidth * invRatio;
            } else {
                targetWidth = newWidth;
            }
        } else {
            // Example: a 300x600 image in a 1000x800 box has aspectRatio 0.5 and invRatio 2, so
            // newWidth is 400 and the result is 400x800.
            if (aspectRatio > 0.75f) {
                float newHeight = invRatio * targetWidth;
                if (newHeight > targetHeight) {
                    targetWidth = targetHeight * aspectRatio;
                } else {
                    targetHeight = newHeight;
                }
            } else if (invRatio > 1.5f) {
                float newWidth = aspectRatio * targetHeight;
                if (newWidth > targetWidth) {
                    targetHeight = targetWidth * invRatio;
                } else {
                    targetWidth = newWidth;
                }
            } else {
                float newHeight = invRatio * targetWidth;
                if (newHeight > targetHeight) {
                    targetWidth = targetHeight * aspectRatio;
                } else {
                    targetHeight = newHeight;
                }
            }
        }

        try {
            // Each side is forced to at least 1 px because createScaledBitmap rejects zero sizes.
            // Filtering is off, so pixels are sampled without smoothing.
            return Bitmap.createScaledBitmap(original, Math.max((int) targetWidth, 1), Math.max((int) targetHeight, 1), false);
        } catch (OutOfMemoryError | Exception e) {
            return null;
        }
    }


}
