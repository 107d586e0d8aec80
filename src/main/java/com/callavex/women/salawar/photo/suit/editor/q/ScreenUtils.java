/*
 * Static helpers for screen size in pixels, dp-to-pixel conversion, clamping a value into a range,
 * and the distance between two touch points.
 */
package com.callavex.women.salawar.photo.suit.editor.q;

import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float dpToPx(Context context, float dp) {
        // Scales by display density: at density 2.0, 8 dp gives 16 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float clamp(float value, float min, float max) {
        // If min is greater than max, the result is always min.
        return Math.max(min, Math.min(value, max));
    }

    /** Distance between the first two pointers. */
    public static double getPinchDistance(MotionEvent event) {
        // Reads pointer index 1, so the event needs at least two pointers down.
        double dx = event.getX(0) - event.getX(1);
        double dy = event.getY(0) - event.getY(1);
        return Math.sqrt(dx * dx + dy * dy);
    }
}
