/*
 * Moves, scales and rotates any view from its own touches. One finger drags the view, and two
 * fingers that start more than 10 px apart scale it by their spread and rotate it by their
 * turning. A mode field links the events: 1 after the first finger goes down, 2 after a second
 * finger starts a pinch, and 0 once a finger lifts. The released flag blocks moves after the last
 * finger lifts until the next first touch.
 */
package com.callavex.women.salawar.photo.suit.utils;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

public class TouchTransformListener implements View.OnTouchListener {
    private boolean released;
    private float dragOffsetX;
    private float dragOffsetY;
    private float[] startPoints = null;
    private float startAngle = 0.0f;
    private int mode = 0;
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    private float startDistance = 1.0f;

    private void computeMidpoint(PointF output, MotionEvent event) {
        output.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }

    /**
     * Angle in degrees of the line from the second pointer to the first, in -180..180.
     */
    private float computeAngle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
    }

    /**
     * Distance between the first two pointers, truncated to a whole number of pixels.
     */
    private float computeDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (int) Math.sqrt(x * x + y * y);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Offset from the finger's raw screen point to the view's x and y, so a drag keeps
                // the same grip point.
                dragOffsetX = view.getX() - event.getRawX();
                dragOffsetY = view.getY() - event.getRawY();
                this.startPoint.set(event.getX(), event.getY());
                this.released = false;
                this.mode = 1;
                this.startPoints = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Pinch mode starts only when the fingers are more than 10 px apart. The start
                // angle and points are stored either way, but a move checks for mode 2 first.
                this.startDistance = computeDistance(event);
                if (this.startDistance > 10f) {
                    computeMidpoint(this.midPoint, event);
                    this.mode = 2;
                }
                this.startPoints = new float[4];
                this.startPoints[0] = event.getX(0);
                this.startPoints[1] = event.getX(1);
                this.startPoints[2] = event.getY(0);
                this.startPoints[3] = event.getY(1);
                this.startAngle = computeAngle(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!this.released) {
                    if (this.mode == 1) {
                        // A zero-duration animation places the view under the finger at once.
                        view.animate()
                                .x(event.getRawX() + dragOffsetX)
                                .y(event.getRawY() + dragOffsetY)
                                .setDuration(0).start();
                    }

                    if (this.mode == 2 && event.getPointerCount() == 2) {
                        float newDistance = computeDistance(event);
                        if (newDistance > 10f) {
                            // Example: a spread going from 100 to 150 px at scale 1 gives 1.5. The
                            // ratio is multiplied by the view's current scale, and both axes use
                            // the result.
                            float scale = newDistance / this.startDistance * view.getScaleX();
                            view.setScaleX(scale);
                            view.setScaleY(scale);
                        }

                        if (this.startPoints != null) {
                            // Adds the angle change since the second finger went down to the
                            // view's current rotation; e.g. a start angle of 30 and a current
                            // angle of 40 add 10 degrees.
                            float rotate = view.getRotation() +
                                    (computeAngle(event) - this.startAngle);
                            view.setRotation(rotate);
                        }
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                this.released = true;
                this.mode = 0;
                this.startPoints = null;
                break;
            // Lifting one of two fingers ends both pinch and drag, so the remaining finger does
            // not move the view until a new first touch.
            case MotionEvent.ACTION_POINTER_UP:
                this.mode = 0;
                this.startPoints = null;
                break;
            case MotionEvent.ACTION_OUTSIDE:
                this.released = true;
                this.mode = 0;
                this.startPoints = null;
                break;
        }
        return true;
    }
}
