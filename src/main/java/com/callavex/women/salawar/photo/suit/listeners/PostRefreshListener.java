package com.callavex.women.salawar.photo.suit.listeners;

/** The My posts list, reloaded by its adapter after a delete. */
public interface PostRefreshListener {
    void reload();

    void onRefresh();
}
