package com.callavex.women.salawar.photo.suit.interfaces;

/** The feed, told by the upload screen that a post went up. */
public interface PostListener {
    void setupTabsAfterUpload();
}
