/*
 * Holds a 2D vector and measures the signed rotation in degrees from one vector to another, as the
 * difference of their atan2 angles.
 */
package com.callavex.women.salawar.photo.suit.editor.eraser;

import android.graphics.PointF;

public class AngleTracker extends PointF {
    public static float angleBetween(AngleTracker prev, AngleTracker cur) {
        // Both arguments are normalized in place, so the caller's vectors are changed by this
        // call.
        prev.normalize();
        cur.normalize();
        double startAngle = Math.atan2(prev.y, prev.x);
        double currentAngle = Math.atan2(cur.y, cur.x);
        return (float) Math.toDegrees(currentAngle - startAngle);
    }

    public void normalize() {
        float mag = (float) Math.sqrt(x * x + y * y);
        x = x / mag;
        y = y / mag;
    }
}
