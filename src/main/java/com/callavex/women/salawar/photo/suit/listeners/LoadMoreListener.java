package com.callavex.women.salawar.photo.suit.listeners;

/** Asks for the next page when a post list is scrolled to its end. */
public interface LoadMoreListener {
    void onLoadMore();
}
