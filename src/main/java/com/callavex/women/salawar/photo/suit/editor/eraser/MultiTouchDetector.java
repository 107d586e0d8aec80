/*
 * Tracks a two-pointer gesture from raw MotionEvents and reports it to a Callback as start,
 * pointer-change and scale events. onTouchEvent drives a small state machine: the first finger
 * becomes the primary pointer, and a second finger starts the gesture. Further downs, ups or a
 * cancel then restart or end the gesture. Copies of the baseline event and of the latest event are
 * kept, and updateState derives from them the pointer-to-pointer vectors, the midpoint focus and
 * the summed pressures that the getters expose.
 */
package com.callavex.women.salawar.photo.suit.editor.eraser;

import android.view.MotionEvent;
import android.view.View;

public class MultiTouchDetector {

    private final Callback callback;
    private boolean active;
    /**
     * Set when a tracked pointer is missing from an event. onTouchEvent then returns false for
     * every event until the next ACTION_DOWN clears the flag.
     */
    private boolean ignoreTouch;
    private int primaryPointerId;
    private int secondaryPointerId;
    /**
     * When a new pointer goes down during an active gesture, this decides which old id stays
     * primary: true keeps primaryPointerId, and false promotes secondaryPointerId.
     */
    private boolean primaryFirst;
    private float scaleRatio;
    private AngleTracker angleTracker = new AngleTracker();
    private MotionEvent currentEvent;
    /**
     * Baseline event owned by this detector, against which spans and pressures are measured. Each
     * copy is recycled before it is replaced.
     */
    private MotionEvent startEvent;
    private float focusX, focusY;
    private float currentSpan, startSpan;
    private float currentPressure, startPressure;
    private float startDeltaX, startDeltaY;
    private float deltaX, deltaY;

    public MultiTouchDetector(Callback callback) {
        this.callback = callback;
    }

    /**
     * Returns the first index that is neither ignoredIndex nor the index of pointerId, or -1 if
     * there is none. For example, with pointers at indices 0, 1 and 2, pointerId at index 1 and
     * ignoredIndex 0, the result is 2.
     */
    private int findOtherPointerIndex(MotionEvent event, int pointerId, int ignoredIndex) {
        final int pointerCount = event.getPointerCount();
        final int fromPointerIndex = event.findPointerIndex(pointerId);
        for (int i = 0; i < pointerCount; i++) {
            if (i == ignoredIndex || i == fromPointerIndex) {
                continue;
            }
            return i;
        }
        return -1;
    }

    /**
     * Recycles both owned event copies and clears the ids and flags. primaryFirst, the focus point
     * and the deltas keep their last values.
     */
    private void reset() {
        if (startEvent != null) {
            startEvent.recycle();
            startEvent = null;
        }
        if (currentEvent != null) {
            currentEvent.recycle();
            currentEvent = null;
        }
        active = false;
        primaryPointerId = secondaryPointerId = -1;
        ignoreTouch = false;
    }

    private void updateState(View view, MotionEvent moveEvent) {
        if (currentEvent != null) {
            currentEvent.recycle();
        }
        currentEvent = MotionEvent.obtain(moveEvent);

        // -1 marks each cached value as not yet computed, so the getters recompute it from the new
        // deltas.
        currentSpan = startSpan = scaleRatio = -1f;
        angleTracker.set(0, 0);

        final MotionEvent startEvent = this.startEvent;
        final int primaryStart = startEvent.findPointerIndex(primaryPointerId);
        final int secondaryStart = startEvent.findPointerIndex(secondaryPointerId);
        final int primaryMove = moveEvent.findPointerIndex(primaryPointerId);
        final int secondaryMove = moveEvent.findPointerIndex(secondaryPointerId);

        // If either tracked pointer is absent from the baseline or from this event, nothing is
        // measured. The detector stops consuming touches and, if a gesture was running, notifies
        // the callback.
        if (primaryStart < 0 || secondaryStart < 0 || primaryMove < 0 || secondaryMove < 0) {
            ignoreTouch = true;
            if (active) {
                callback.onPointerChanged(view, this);
            }
            return;
        }

        final float startPrimaryX = startEvent.getX(primaryStart);
        final float startPrimaryY = startEvent.getY(primaryStart);
        final float startSecondaryX = startEvent.getX(secondaryStart);
        final float startSecondaryY = startEvent.getY(secondaryStart);

        final float primaryX = moveEvent.getX(primaryMove);
        final float primaryY = moveEvent.getY(primaryMove);
        // These form the vector from the primary pointer to the secondary one, and the focus is
        // its midpoint. For example, primary at (100, 200) and secondary at (300, 200) give dx
        // 200, dy 0 and focus (200, 200).
        final float dx = moveEvent.getX(secondaryMove) - primaryX;
        final float dy = moveEvent.getY(secondaryMove) - primaryY;

        angleTracker.set(dx, dy);
        startDeltaX = startSecondaryX - startPrimaryX;
        startDeltaY = startSecondaryY - startPrimaryY;
        deltaX = dx;
        deltaY = dy;
        focusX = primaryX + dx * .5f;
        focusY = primaryY + dy * .5f;

        currentPressure = moveEvent.getPressure(primaryMove) +
                moveEvent.getPressure(secondaryMove);
        startPressure = startEvent.getPressure(primaryStart) +
                startEvent.getPressure(secondaryStart);
    }

    public float getCurrentSpan() {
        if (currentSpan == -1) {
            currentSpan = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        }
        return currentSpan;
    }

    public AngleTracker getAngleTracker() {
        return angleTracker;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    public float getStartSpan() {
        if (startSpan == -1) {
            startSpan = (float) Math.sqrt(startDeltaX * startDeltaX + startDeltaY * startDeltaY);
        }
        return startSpan;
    }

    /**
     * Ratio of the current span to the baseline span: fingers 100 px apart at the baseline and 150
     * px apart now give 1.5.
     */
    public float getScaleRatio() {
        if (scaleRatio == -1) {
            scaleRatio = getCurrentSpan() / getStartSpan();
        }
        return scaleRatio;
    }

    public boolean isActive() {
        return active;
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        final int actionMasked = event.getActionMasked();
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            reset();  // Start fresh
        }
        if (ignoreTouch) {
            return false;
        }

        if (active) {
            switch (actionMasked) {
                case MotionEvent.ACTION_MOVE:
                    updateState(view, event);
                    // Skip updates while the combined pressure falls to 67% of the start or below
                    if (!(currentPressure / startPressure <= 0.67f)) {
                        // When the callback accepts the scale, the baseline moves to this event,
                        // so later ratios are relative to it. Spans of 100 then 110 give 1.1, and
                        // a next span of 121 gives 1.1 again, not 1.21. If startPressure is 0, the
                        // pressure ratio is NaN or infinite, the test above does not skip, and
                        // onScale still runs.
                        if (callback.onScale(view, this)) {
                            startEvent.recycle();
                            startEvent = MotionEvent.obtain(event);
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // This count still includes the pointer being lifted, so a value above 2 means
                    // at least two pointers remain to carry the gesture.
                    final int ptrDownCount = event.getPointerCount();
                    boolean reexamine = false;
                    final int upIndex = event.getActionIndex();
                    final int upId = event.getPointerId(upIndex);
                    boolean curPrimaryPtrValid = true;
                    if (ptrDownCount > 2) {
                        reexamine = true;
                        // A tracked pointer lifted. The callback is told first, then another
                        // remaining pointer takes its place and the gesture restarts from this
                        // event.
                        if (upId == primaryPointerId) {
                            final int newIndex = findOtherPointerIndex(event, secondaryPointerId,
                                    upIndex);
                            if (newIndex < 0) {
                                curPrimaryPtrValid = false;
                            } else {
                                callback.onPointerChanged(view, this);
                                primaryPointerId = event.getPointerId(newIndex);
                                primaryFirst = true;
                                startEvent.recycle();
                                startEvent = MotionEvent.obtain(event);
                                updateState(view, event);
                                active = callback.onGestureStart(view, this);
                            }
                        } else if (upId == secondaryPointerId) {
                            final int newIndex = findOtherPointerIndex(event, primaryPointerId,
                                    upIndex);
                            if (newIndex < 0) {
                                curPrimaryPtrValid = false;
                            } else {
                                callback.onPointerChanged(view, this);
                                secondaryPointerId = event.getPointerId(newIndex);
                                primaryFirst = false;
                                startEvent.recycle();
                                startEvent = MotionEvent.obtain(event);
                                updateState(view, event);
                                active = callback.onGestureStart(view, this);
                            }
                        }
                    } else {
                        curPrimaryPtrValid = false;
                    }

                    // Whenever three or more pointers were down, including when an untracked
                    // pointer lifted, the baseline is moved to this event.
                    if (reexamine) {
                        startEvent.recycle();
                        startEvent = MotionEvent.obtain(event);
                        updateState(view, event);
                    }

                    if (!curPrimaryPtrValid) {
                        // No other pointer can take over: end the gesture and keep
                        // the remaining pointer as the primary one.
                        updateState(view, event);
                        // The lifting event still holds both pointers, so updateState can measure
                        // them. The pointer that stays becomes primaryId, and the focus moves onto
                        // it before the callback is notified.
                        final int primaryId;
                        if (upId == primaryPointerId) {
                            primaryId = secondaryPointerId;
                        } else {
                            primaryId = primaryPointerId;
                        }
                        final int itmIndex = event.findPointerIndex(primaryId);
                        focusX = event.getX(itmIndex);
                        focusY = event.getY(itmIndex);
                        callback.onPointerChanged(view, this);
                        // reset clears the ids, so the remaining pointer is written back
                        // afterwards. This leaves the detector inactive with one primary pointer,
                        // ready for the next ACTION_POINTER_DOWN.
                        reset();
                        primaryPointerId = primaryId;
                        primaryFirst = true;
                    }

                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A new pointer went down: restart the gesture with it as the secondary pointer
                    final int oldPrimaryPointerId = primaryPointerId;
                    final int oldSecondaryPointerId = secondaryPointerId;

                    callback.onPointerChanged(view, this);
                    reset();

                    startEvent = MotionEvent.obtain(event);
                    primaryPointerId = (primaryFirst ? oldPrimaryPointerId : oldSecondaryPointerId);
                    secondaryPointerId = event.getPointerId(event.getActionIndex());
                    primaryFirst = false;

                    // Keep the primary pointer valid and distinct from the secondary one
                    if (event.findPointerIndex(primaryPointerId) < 0 ||
                            primaryPointerId == secondaryPointerId) {
                        primaryPointerId = event.getPointerId(
                                findOtherPointerIndex(event, secondaryPointerId, -1));
                    }
                    // The gesture continues only if onGestureStart returns true; otherwise later
                    // events take the inactive branch below.
                    updateState(view, event);
                    active = callback.onGestureStart(view, this);

                    break;
                // A cancel notifies the callback before clearing, whereas ACTION_UP below clears
                // without notifying.
                case MotionEvent.ACTION_CANCEL:
                    callback.onPointerChanged(view, this);
                    reset();
                    break;
                case MotionEvent.ACTION_UP:
                    reset();
                    break;
            }
            return true;
        }

        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                primaryPointerId = event.getPointerId(0);
                primaryFirst = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // startEvent may still hold a copy from a gesture that onGestureStart declined, so
                // it is recycled before being replaced.
                if (startEvent != null) {
                    startEvent.recycle();
                }
                startEvent = MotionEvent.obtain(event);

                final int secondaryIndex = event.getActionIndex();
                final int primaryIndex = event.findPointerIndex(primaryPointerId);
                secondaryPointerId = event.getPointerId(secondaryIndex);
                // Keep the primary pointer valid and distinct from the new one
                if (primaryIndex < 0 || primaryIndex == secondaryIndex) {
                    primaryPointerId = event.getPointerId(
                            findOtherPointerIndex(event, secondaryPointerId, -1));
                }
                primaryFirst = false;
                updateState(view, event);
                active = callback.onGestureStart(view, this);
                break;
            case MotionEvent.ACTION_UP:
                reset();
                break;
        }

        return true;
    }

    /**
     * The result of onGestureStart decides whether the detector becomes active. When onScale
     * returns true, the baseline moves to the current event. onPointerChanged runs before the
     * tracked pointers change or the gesture ends.
     */
    public interface Callback {
        boolean onGestureStart(View view, MultiTouchDetector multiTouchDetector);

        void onPointerChanged(View view, MultiTouchDetector multiTouchDetector);

        boolean onScale(View view, MultiTouchDetector multiTouchDetector);
    }

    /**
     * Every method does nothing or returns false, so used as it is, it never activates the
     * detector. A subclass can override just the methods it needs.
     */
    public static class MultiTouchListener implements Callback {

        @Override
        public boolean onGestureStart(View view, MultiTouchDetector multiTouchDetector) {
            return false;
        }

        @Override
        public void onPointerChanged(View view, MultiTouchDetector multiTouchDetector) {

        }

        @Override
        public boolean onScale(View view, MultiTouchDetector multiTouchDetector) {
            return false;
        }
    }
}
