/*
 * Stops a RecyclerView drag that begins mostly across its single scroll axis.
 * onInterceptTouchEvent tracks the active pointer and records the movement since its down event in
 * deltaX and deltaY, and it never claims the gesture. When the scroll state goes from idle to
 * dragging, onScrollStateChanged compares those deltas with the layout manager's axis and calls
 * stopScroll. It works only when registered as both a touch and a scroll listener.
 */
package com.callavex.women.salawar.photo.suit.utils;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

final class SingleDirectionScrollListener extends RecyclerView.OnScrollListener implements RecyclerView.OnItemTouchListener {
    /**
     * Pointer whose movement is measured. It is replaced whenever a new finger comes down.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private int lastTouchX;
    private int lastTouchY;
    private int deltaX;
    private int deltaY;
    private int lastScrollState;

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        int pointerIndex;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.activePointerId = e.getPointerId(0);
                // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
                // pixel; 2.6 becomes 3.
                this.lastTouchX = (int) (e.getX() + 0.5F);
                this.lastTouchY = (int) (e.getY() + 0.5F);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pointerIndex = e.getActionIndex();
                // The newest finger becomes the active pointer, and its position becomes the new
                // start point.
                this.activePointerId = e.getPointerId(pointerIndex);
                this.lastTouchX = (int) (e.getX(pointerIndex) + 0.5F);
                this.lastTouchY = (int) (e.getY(pointerIndex) + 0.5F);
                break;
            case MotionEvent.ACTION_MOVE:
                pointerIndex = e.findPointerIndex(this.activePointerId);
                // Deltas stop updating once the list is dragging, so they keep the motion that led
                // into the drag.
                if (pointerIndex >= 0 && lastScrollState != RecyclerView.SCROLL_STATE_DRAGGING) {
                    int x = (int) (e.getX(pointerIndex) + 0.5F);
                    int y = (int) (e.getY(pointerIndex) + 0.5F);
                    this.deltaX = x - this.lastTouchX;
                    this.deltaY = y - this.lastTouchY;
                }
                break;
            default:
                break;
        }

        // Returning false lets RecyclerView handle every event itself.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        int previousState = this.lastScrollState;
        this.lastScrollState = newState;
        // Only the first change into dragging is checked; later drags from settling are not.
        if (previousState == RecyclerView.SCROLL_STATE_IDLE && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null) {
                boolean canScrollHorizontally = layoutManager.canScrollHorizontally();
                boolean canScrollVertically = layoutManager.canScrollVertically();
                // If both axes or neither can scroll, there is no single direction to enforce.
                if (canScrollHorizontally == canScrollVertically) {
                    return;
                }
                // For example, a horizontal list with deltaX 5 and deltaY 20 is stopped, because
                // the gesture is mostly vertical.
                if (canScrollHorizontally && Math.abs(this.deltaY) > Math.abs(this.deltaX) || canScrollVertically && Math.abs(this.deltaX) > Math.abs(this.deltaY)) {
                    recyclerView.stopScroll();
                }
            }
        }
    }
}
