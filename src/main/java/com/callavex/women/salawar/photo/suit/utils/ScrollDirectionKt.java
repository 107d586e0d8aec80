/*
 * Registers one SingleDirectionScrollListener on a RecyclerView as both its item-touch listener
 * and its scroll listener, so the listener sees the finger's movement and the scroll-state change
 * together.
 */
package com.callavex.women.salawar.photo.suit.utils;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollDirectionKt {
    public static void enforceSingleScrollDirection(RecyclerView recyclerView) {
        SingleDirectionScrollListener listener = new SingleDirectionScrollListener();
        recyclerView.addOnItemTouchListener(listener);
        recyclerView.addOnScrollListener(listener);
    }
}
