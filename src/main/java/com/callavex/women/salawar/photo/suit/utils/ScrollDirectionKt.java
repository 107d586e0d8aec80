package com.callavex.women.salawar.photo.suit.utils;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollDirectionKt {
    public static final void enforceSingleScrollDirection(RecyclerView $this$enforceSingleScrollDirection) {
        SingleDirectionScrollListener listener = new SingleDirectionScrollListener();
        $this$enforceSingleScrollDirection.addOnItemTouchListener(listener);
        $this$enforceSingleScrollDirection.addOnScrollListener(listener);
    }
}
