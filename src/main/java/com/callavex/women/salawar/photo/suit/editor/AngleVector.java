/*
 * PointF subclass that gives the signed angle, in degrees, between two vectors.
 */
package com.callavex.women.salawar.photo.suit.editor;

import android.graphics.PointF;

class AngleVector extends PointF {
    public AngleVector() {}

    /**
     * Normalizes both arguments in place; (1,0) to (0,1) gives 90, and results lie within
     * -360..360.
     */
    public static float angleBetween(AngleVector vector1, AngleVector vector2) {
        vector1.normalize();
        vector2.normalize();
        return (float) Math.toDegrees(Math.atan2(vector2.y, vector2.x) - Math.atan2(vector1.y, vector1.x));
    }

    public void normalize() {
        float normal = (float)Math.sqrt(this.x * this.x + this.y * this.y);
        this.x /= normal;
        this.y /= normal;
    }
}
