/*
 * Watches the touches a RecyclerView would intercept and reports taps and long presses on a child,
 * with that child's adapter position. Each event over a child goes through a GestureDetector. A
 * tap is reported from onInterceptTouchEvent, while a long press comes from the detector's own
 * callback, which looks up the child again under the press point.
 */
package com.callavex.women.salawar.photo.suit.listeners;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Turns a tap on a RecyclerView child into onItemClick and a long press into onItemLongClick. */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface ItemClickCallback {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final ItemClickCallback callback;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, ItemClickCallback callback) {
        this.callback = callback;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent return true on the lift that
                // ends a tap, which is the signal onInterceptTouchEvent waits for.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && callback != null) {
                    // getChildAdapterPosition gives NO_POSITION (-1) for a child whose adapter
                    // position is unknown, and that value is passed on unchanged.
                    callback.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // Because of short-circuit evaluation, events over empty space, or any event when callback
        // is null, never reach the detector.
        if (child != null && callback != null && gestureDetector.onTouchEvent(e)) {
            callback.onItemClick(child, view.getChildAdapterPosition(child));
            // Intercepting the up event sends the child a cancel, so the child's own click
            // listener does not also fire for this tap.
            return true;
        }
        // Down and move events pass through, so the list still scrolls.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
