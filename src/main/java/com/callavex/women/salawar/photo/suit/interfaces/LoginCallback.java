package com.callavex.women.salawar.photo.suit.interfaces;

/** The feed, told by the login screen that a user signed in: it rebuilds its tabs. */
public interface LoginCallback {
    void setupTabs();

    default void onLoginSuccess() {
        setupTabs();
    }
}
