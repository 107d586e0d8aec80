/*
 * Controls a movable, rotatable band drawn by a LinearShiftView, with a CrosshairView marking it.
 * One finger drags the band's center, two fingers rotate it and pinch its radius, and a tap
 * without movement moves the center to the tap point. Center, angle and radius are shared state
 * that applyTransform passes to both views after each change. Fade animations also drive redraws:
 * startAnimation records a state number, and the shared listener uses it to pick the drawing type
 * and to show or hide the crosshair. setup must run before show or handleTouch, because it
 * supplies the views and bitmaps and loads the animations.
 */
package com.callavex.women.salawar.photo.suit.editor.q;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.callavex.women.salawar.photo.suit.R;

class FocusController {
    private Context context;
    private Animation photoAlphaInAnimation;
    private Animation alphaInAnimation;
    private Animation alphaOutAnimation;
    private LinearShiftView linearShiftView;
    private CrosshairView focusView;
    private Bitmap sourceBitmap;
    private Bitmap maskBitmap;
    /**
     * Rotation in degrees; two-finger turns wrap it back into 0 to 360.
     */
    private float angle;
    /**
     * Band size in screen pixels; pinching scales it, but never below 40.
     */
    private float radius;
    private int size;
    /**
     * Gates applyTransform. A single-finger down clears it, so an up with no movement in between
     * counts as a tap.
     */
    private boolean touchActive;
    private TouchPoint rawPoint = new TouchPoint();
    private TouchPoint firstPoint = new TouchPoint();
    private TouchPoint secondPoint = new TouchPoint();
    /**
     * Last raw position for drag deltas; -1 in both coordinates means it must be re-anchored on
     * the next move.
     */
    private TouchPoint lastRawPoint = new TouchPoint();
    /**
     * Previous positions of the first two pointers in view coordinates, used as the reference
     * vector for rotation.
     */
    private TouchPoint firstPointer = new TouchPoint();
    private TouchPoint secondPointer = new TouchPoint();
    private double pinchDistance;
    /**
     * 1 means tap or show, 2 means drag started, 3 means fade-out; read by the animation
     * callbacks.
     */
    private int state;
    /**
     * Kept in raw screen coordinates, the same space as getRawX and getRawY.
     */
    private TouchPoint center = new TouchPoint();

    /**
     * Example: a 1080 px wide screen gives a center of (540, 540) and a radius of 405.
     */
    public FocusController(Context context) {
        this.context = context;
        this.size = ScreenUtils.getScreenWidth(context);
        this.center.set(this.size / 2, this.size / 2);
        this.angle = 0.0F;
        this.radius = this.size * 0.375F;
    }

    /**
     * State 1 chains straight into the fade-out as state 3. States 3 and 2 finish by drawing type
     * 1 or type 0 respectively and hiding the crosshair.
     */
    private void handleAnimationEnd() {
        switch (state) {
            case 1:
                startAnimation(focusView, alphaOutAnimation, 3);
                return;
            case 3:
                applyTransform(1);
                focusView.setVisibility(View.GONE);
                return;
            case 2:
                applyTransform(0);
                focusView.setVisibility(View.GONE);
                return;
        }
    }

    /**
     * Runs just after startAnimation sets state, so the value read here belongs to the animation
     * that is starting.
     */
    private void handleAnimationStart() {
        switch (state) {
            case 1:
                applyTransform(0);
                focusView.setVisibility(View.VISIBLE);
                break;
            case 2:
                focusView.setVisibility(View.VISIBLE);
                break;
            case 3:
                applyTransform(0);
                break;
        }
    }

    private void loadAnimations() {
        alphaInAnimation = AnimationUtils.loadAnimation(context, R.anim.salalpha_in);
        alphaOutAnimation = AnimationUtils.loadAnimation(context, R.anim.salphoto_alpha_out);
        photoAlphaInAnimation = AnimationUtils.loadAnimation(context, R.anim.salphoto_alpha_in);
        configureAnimation(photoAlphaInAnimation);
        configureAnimation(alphaInAnimation);
        configureAnimation(alphaOutAnimation);
    }

    /**
     * Fill-after keeps the final alpha once an animation ends. All three animations share one
     * listener type, which routes through state.
     */
    private void configureAnimation(Animation animation) {
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        animation.setAnimationListener(new AnimationStateListener());
    }

    /**
     * Redraws the band into linearShiftView with the given type (0 or 1), then draws the crosshair
     * at the same center, angle and radius. Nothing is drawn while touchActive is false.
     */
    private void applyTransform(int type) {
        try {
            if (touchActive) {
                linearShiftView.drawGradientShift(type, center.x, center.y, angle, radius, maskBitmap, sourceBitmap);
                linearShiftView.invalidate();
                focusView.drawCrosshair(center.x, center.y, angle, radius);
                focusView.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            // Pointer positions are recorded here so a later two-finger move has a reference
            // vector.
            case MotionEvent.ACTION_DOWN:
                lastRawPoint.x = event.getRawX();
                lastRawPoint.y = event.getRawY();
                firstPointer.x = event.getX(0);
                firstPointer.y = event.getY(0);
                if (event.getPointerCount() >= 2) {
                    secondPointer.x = event.getX(1);
                    secondPointer.y = event.getY(1);
                }
                if (event.getPointerCount() == 1) {
                    touchActive = false;
                }
                break;
            // The pinch baseline is taken when the second finger lands, so the first two-finger
            // move scales relative to this distance.
            case MotionEvent.ACTION_POINTER_DOWN:
                firstPointer.x = event.getX(0);
                firstPointer.y = event.getY(0);
                if (event.getPointerCount() >= 2) {
                    secondPointer.x = event.getX(1);
                    secondPointer.y = event.getY(1);
                    pinchDistance = ScreenUtils.getPinchDistance(event);
                }
                break;
            // A lift with one pointer left either places the band (no drag happened) or fades the
            // crosshair out after a drag or gesture.
            case MotionEvent.ACTION_UP:
                if (event.getPointerCount() != 1) {
                    break;
                } else if (!touchActive) {
                    center.x = event.getRawX();
                    center.y = event.getRawY();
                    touchActive = true; // the tap moved the band: draw it there
                    startAnimation(focusView, alphaInAnimation, 1);
                } else {
                    startAnimation(focusView, alphaOutAnimation, 3);
                    applyTransform(1);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // After a finger was lifted from a multi-touch gesture, the first move only
                // re-anchors, so the center does not jump by the gap between fingers.
                if (lastRawPoint.x == -1 && lastRawPoint.y == -1) {
                    lastRawPoint.x = event.getRawX();
                    lastRawPoint.y = event.getRawY();
                } else {
                    // Any pointer count other than exactly two is handled as a drag of the center
                    // by the raw movement since the last event.
                    if (event.getPointerCount() == 1 || event.getPointerCount() != 2) {
                        rawPoint.x = event.getRawX();
                        rawPoint.y = event.getRawY();
                        if (!touchActive) {
                            touchActive = true;
                            startAnimation(focusView, alphaInAnimation, 2);
                        }
                        rawPoint.x = event.getRawX();
                        rawPoint.y = event.getRawY();
                        center.x = center.x + (rawPoint.x - lastRawPoint.x);
                        center.y += rawPoint.y - lastRawPoint.y;
                        lastRawPoint.x = rawPoint.x;
                        lastRawPoint.y = rawPoint.y;
                        applyTransform(0);
                    } else {
                        touchActive = true;
                        firstPoint.x = event.getX(0);
                        firstPoint.y = event.getY(0);
                        secondPoint.x = event.getX(1);
                        secondPoint.y = event.getY(1);
                        // rotation between the previous and the current two-finger vector
                        float vecX1 = secondPointer.x - firstPointer.x;
                        float vecY1 = secondPointer.y - firstPointer.y;
                        float vecX2 = secondPoint.x - firstPoint.x;
                        float vecY2 = secondPoint.y - firstPoint.y;
                        // The turn angle comes from the arccosine of the normalized dot product,
                        // and the sign of the cross product (det) gives its direction.
                        double len1 = Math.sqrt(vecX1 * vecX1 + vecY1 * vecY1);
                        double len2 = Math.sqrt(vecX2 * vecX2 + vecY2 * vecY2);
                        float dot = vecX1 * vecX2 + vecY1 * vecY2;
                        float det = vecX1 * vecY2 - vecX2 * vecY1;
                        double cosAlpha = dot / len1 / len2;
                        // Rounding can push the ratio slightly outside [-1, 1], where acos returns
                        // NaN.
                        cosAlpha = Math.max(Math.min(cosAlpha, 1.0D), -1.0D);
                        // Divides by acos(-1), which is pi, to convert radians to degrees.
                        float alpha = (float) ((float) Math.acos(cosAlpha) * 180.0F / Math.acos(-1.0D));
                        // Example: previous vector (100, 0) and current (0, 100) give dot 0 and
                        // alpha 90. det is 10000, which is positive, so angle grows by 90.
                        angle += det < 0.0F ? -alpha : alpha;
                        while (angle > 360.0F) {
                            angle -= 360.0F;
                        }
                        while (angle < 0.0F) {
                            angle += 360.0F;
                        }
                        // Example: a pinch going from 200 to 300 px gives zoom 1.5, so a radius of
                        // 405 becomes 607.5.
                        double currentPinch = ScreenUtils.getPinchDistance(event);
                        double zoom = currentPinch / pinchDistance;
                        radius = (float)(radius * zoom);
                        radius = Math.max(radius, 40.0F);
                        applyTransform(0);
                        // The current values become the baseline, so each move applies only the
                        // change since the previous event.
                        pinchDistance = currentPinch;
                        firstPointer.x = firstPoint.x;
                        firstPointer.y = firstPoint.y;
                        secondPointer.x = secondPoint.x;
                        secondPointer.y = secondPoint.y;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Sets the sentinel that the next single-pointer move checks for.
                lastRawPoint.x = -1.0F;
                lastRawPoint.y = -1.0F;
                break;
        }
        return true;
    }

    /**
     * state is set before the animation starts because the listener's start callback reads it
     * right away.
     */
    private void startAnimation(View view, Animation animation, int state) {
        try {
            this.state = state;
            view.startAnimation(animation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the views and bitmaps that applyTransform uses, then loads the animations that show
     * and handleTouch start.
     */
    public void setup(LinearShiftView linearShiftView, CrosshairView focusView, Bitmap src, Bitmap mask) {
        this.linearShiftView = linearShiftView;
        this.focusView = focusView;
        this.sourceBitmap = src;
        this.maskBitmap = mask;
        this.touchActive = true; // new bitmaps are drawn without waiting for a drag
        loadAnimations();
    }

    /**
     * Runs as state 1: on start it draws type 0 and shows the crosshair; on end it fades out and
     * then draws type 1.
     */
    public void show() {
        linearShiftView.setVisibility(View.VISIBLE);
        startAnimation(focusView, photoAlphaInAnimation, 1);
    }

    class AnimationStateListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            handleAnimationStart();
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            handleAnimationEnd();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
