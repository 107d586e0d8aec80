/*
 * Lays out a RecyclerView as a LinearLayoutManager, except that an IndexOutOfBoundsException
 * thrown while laying out children is caught and printed instead of propagating.
 */
package com.callavex.women.salawar.photo.suit.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** A LinearLayoutManager that survives a list changed under it between notify calls. */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // When the catch runs, that layout pass stops part way and the printed stack trace is its
        // only trace.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
