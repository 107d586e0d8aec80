package com.callavex.women.salawar.photo.suit.listeners;

/** A sticker drawable was chosen in the sticker sheet. */
public interface StickerListener {
    void onStickerSelected(int resId);
}
