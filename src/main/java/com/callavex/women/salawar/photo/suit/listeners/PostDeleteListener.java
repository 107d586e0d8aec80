package com.callavex.women.salawar.photo.suit.listeners;

/** Told after a post was deleted, so that another list reloads. */
public interface PostDeleteListener {
    void onPostDeleted();
}
