package com.callavex.women.salawar.photo.suit.editor.eraser;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.callavex.women.salawar.photo.suit.utils.AppUtils;

public class TransformTouchListener implements View.OnTouchListener {

    private boolean ignoringTouches = false;
    private boolean hitTestPending = true;

    private GestureDetector gestureDetector = null;
    private boolean transparencyCheckEnabled = false;

    private boolean rotationEnabled = true;
    private boolean rotationAllowed = false;
    private boolean canvasScaling = true;
    private boolean translationEnabled = true;
    private float lastX;
    private float lastY;
    private TransformListener transformListener = null;
    private int activePointerId = -1;
    private MultiTouchDetector scaleRotateDetector = new MultiTouchDetector(new GestureTransformListener());
    private float maxScale = 8.0f;
    private float minScale = 0.2f;

    private Bitmap snapshot;

    /**
     * Brings an angle back towards the range [-180, 180] degrees by a single turn
     */
    private static float normalizeAngle(float angle) {
        if (angle > 180) {
            angle -= 360;
        } else if (angle < -180) {
            angle += 360;
        }

        return angle;
    }

    /**
     * Moves the view by the given delta mapped through its matrix
     */
    private static void translateView(View view, float deltaX, float deltaY) {
        float[] mappedVector = new float[]{deltaX, deltaY};
        view.getMatrix().mapVectors(mappedVector);

        view.setTranslationX(view.getTranslationX() + mappedVector[0]);
        view.setTranslationY(view.getTranslationY() + mappedVector[1]);
    }

    /**
     * Set pivot point coordinates for view without moving it on screen
     */
    private static void setPivotKeepPosition(View view, float pivotX, float pivotY) {
        if (view.getPivotX() != pivotX || view.getPivotY() != pivotY) {
            float[] prevPoint = {0.0f, 0.0f};
            view.getMatrix().mapPoints(prevPoint);
            view.setPivotX(pivotX);
            view.setPivotY(pivotY);
            float[] nowPoint = {0.0f, 0.0f};
            view.getMatrix().mapPoints(nowPoint);
            float offsetX = nowPoint[0] - prevPoint[0];
            float offsetY = nowPoint[1] - prevPoint[1];
            view.setTranslationX(view.getTranslationX() - offsetX);
            view.setTranslationY(view.getTranslationY() - offsetY);
        }
    }

    /**
     * Determines whether the touch hits a transparent part of the view. A gesture that starts on a
     * transparent pixel at {@link MotionEvent#ACTION_DOWN} keeps being reported as transparent
     * until {@link MotionEvent#ACTION_UP}.
     *
     * @param v     view that should be hit tested
     * @param event touch event
     * @return true if the touch is on a transparent part of the target view or belongs to an
     * ignored gesture, false otherwise
     */
    private boolean isTransparentTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_MOVE && ignoringTouches)
                return true;

            if (event.getAction() == MotionEvent.ACTION_UP && ignoringTouches) {
                ignoringTouches = false;
                if (snapshot != null) {
                    snapshot.recycle();
                }

                return true;
            }

            // calculate touch event location relative to target view location.
            int imageCoords[] = new int[2];
            v.getLocationOnScreen(imageCoords);

            int touchX = (int) (event.getRawX() - imageCoords[0]);
            int touchY = (int) (event.getRawY() - imageCoords[1]);

            float angle = v.getRotation();

            // Create a matrix for the manipulation
            Matrix matrix = new Matrix();
            // Apply rotation
            matrix.postRotate(-angle);

            float[] pts = new float[2];

            pts[0] = touchX;
            pts[1] = touchY;
            matrix.mapPoints(pts);
            touchX = (int) pts[0];
            touchY = (int) pts[1];

            boolean isTransparent;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ignoringTouches = false;
                snapshot = new AppUtils().drawViewToBitmap(v, v.getWidth(), v.getHeight());

                // Relative size
                float scaleW = snapshot.getWidth() / (snapshot.getWidth() * v.getScaleX());
                float scaleH = snapshot.getHeight() / (snapshot.getHeight() * v.getScaleX());

                touchX *= scaleW;
                touchY *= scaleH;
            }

            if ((touchX < 0 || touchY < 0 || touchX > snapshot.getWidth() || touchY > snapshot.getHeight()))
                return false;

            int pixel = snapshot.getPixel(touchX, touchY);
            isTransparent = pixel == Color.TRANSPARENT;


            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ignoringTouches = isTransparent;
            }

            return isTransparent;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * This method contains all code for transforming and moving container
     *
     * @param view        view to transform
     * @param params      wrapper class that contains transformation data
     */
    private void applyTransform(View view, TransformParams params) {
        try {
            // Set view pivot point to touch focal point
            setPivotKeepPosition(view, params.pivotX, params.pivotY);
            // Translate view
            translateView(view, params.translateX, params.translateY);

            // Scale view considering its scale limit
            float scaleFactor = Math.max(params.minScaleLimit, Math.min(params.maxScaleLimit, view.getScaleX() * params.scaleFactor));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            if (rotationAllowed) {
                // Rotate view
                float angle = view.getRotation();
                angle += params.rotationDelta;
                angle = normalizeAngle(angle);
                view.setRotation(angle);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleRotateDetector.onTouchEvent(v, event);

        // check if there is need to or not perform touch
        if (transparencyCheckEnabled && hitTestPending) {
            boolean result = isTransparentTouch(v, event);
            if (result)
                return false;
            hitTestPending = false;
        }
        if (!translationEnabled)
            return true;
        final int action = event.getAction();
        try {
            switch (action & event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    if (transformListener != null)
                        transformListener.onTransformBegin(v);

                    lastX = event.getX();
                    lastY = event.getY();
                    // save the ID of this pointer
                    activePointerId = event.getPointerId(0);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // find the index of the active pointer and fetch its position
                    int pointerIndex = event.findPointerIndex(activePointerId);

                    if (pointerIndex != -1) {
                        final float x = event.getX(pointerIndex);
                        final float y = event.getY(pointerIndex);

                        if (!scaleRotateDetector.isActive()) {
                            // Calculate the distance moved
                            final float dx = x - lastX;
                            final float dy = y - lastY;

                            // Move object using distance accumulated
                            translateView(v, dx, dy);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    activePointerId = -1;
                    // enable hit testing
                    hitTestPending = true;
                    // inform listener about transformation end
                    if (transformListener != null)
                        transformListener.onTransformEnd(v);

                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    activePointerId = -1;
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = event.getPointerId(pointerIndex);

                    if (pointerId == activePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;

                        lastX = event.getX(newPointerIndex);
                        lastY = event.getY(newPointerIndex);
                        activePointerId = event.getPointerId(newPointerIndex);
                    }
                    break;
                }
            }
        } catch (Exception e) {

        }

        if (gestureDetector == null)
            return true;

        gestureDetector.onTouchEvent(event);

        return true;
    }

    /**
     * Scale and rotation transform listener
     */
    private class GestureTransformListener extends MultiTouchDetector.MultiTouchListener {

        private AngleTracker rotationHelper = new AngleTracker();

        private float focusX;
        private float focusY;

        @Override
        public boolean onScale(View view, MultiTouchDetector detector) {
            TransformParams params = new TransformParams();

            params.scaleFactor = canvasScaling ? detector.getScaleRatio() : 1.0f;

            params.rotationDelta = rotationEnabled ? AngleTracker.angleBetween(rotationHelper, detector.getAngleTracker()) : 0.0f;

            params.translateX = translationEnabled ? detector.getFocusX() - focusX : 0.0f;
            params.translateY = translationEnabled ? detector.getFocusY() - focusY : 0.0f;

            params.pivotX = focusX;
            params.pivotY = focusY;

            params.minScaleLimit = minScale;
            params.maxScaleLimit = maxScale;

            applyTransform(view, params);

            return false;
        }

        @Override
        public boolean onGestureStart(View view, MultiTouchDetector detector) {
            // save focal point
            focusX = detector.getFocusX();
            focusY = detector.getFocusY();

            // reset angle helper
            rotationHelper.set(detector.getAngleTracker());

            return true;
        }
    }


    /**
     * Listener for transformation begin and end events
     */
    public interface TransformListener {
        void onTransformBegin(View v);

        void onTransformEnd(View v);
    }

    private class TransformParams {
        public float scaleFactor;
        public float pivotX;
        public float pivotY;
        public float translateX;
        public float translateY;
        public float rotationDelta;
        public float minScaleLimit;
        public float maxScaleLimit;
    }
}
