// Stands in for QuadFlask's colour picker (com.flask.colorpicker), which no registry serves: only what the app calls.
// A colour wheel: the angle around the centre is the hue, the distance from it the saturation (in `density` steps).
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    /**
     * This stub defines only FLOWER, while the library's enum also has CIRCLE.
     */
    public enum WHEEL_TYPE {
        FLOWER
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int density = 10;
    private int selectedColor;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
    }

    public void setInitialColor(int color) {
        selectedColor = color;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f * 0.9f;
    }

    /** The wheel's colour at (x, y), or 0 outside the wheel. */
    private int colorAt(float x, float y) {
        float dx = x - getWidth() / 2f, dy = y - getHeight() / 2f;
        float r = radius();
        float dist = (float) Math.hypot(dx, dy);
        if (r <= 0 || dist > r) return 0;
        float hue = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
        float sat = Math.round(dist / r * (density - 1)) / (float) (density - 1);
        return Color.HSVToColor(new float[]{hue, sat, 1f});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius(), cx = getWidth() / 2f, cy = getHeight() / 2f;
        float dot = r / density;
        for (int ring = density - 1; ring >= 0; ring--) {
            float d = r * ring / (density - 1);
            int count = Math.max(1, (int) (2 * Math.PI * d / (2 * dot)));
            for (int k = 0; k < count; k++) {
                double a = 2 * Math.PI * k / count;
                float x = cx + (float) (d * Math.cos(a)), y = cy + (float) (d * Math.sin(a));
                paint.setColor(colorAt(x, y));
                canvas.drawCircle(x, y, dot * 0.9f, paint);
            }
        }
        paint.setColor(selectedColor);
        canvas.drawRect(0, 0, dot * 2, dot * 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int color = colorAt(event.getX(), event.getY());
        if (color != 0) {
            selectedColor = color;
            invalidate();
            if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
                listener.onColorSelected(color);
            }
        }
        return true;
    }
}
