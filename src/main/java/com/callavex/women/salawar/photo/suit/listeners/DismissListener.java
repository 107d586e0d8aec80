package com.callavex.women.salawar.photo.suit.listeners;

/** The sticker sheet was hidden or cancelled. */
public interface DismissListener {
    void onDialogDismissed();
}
