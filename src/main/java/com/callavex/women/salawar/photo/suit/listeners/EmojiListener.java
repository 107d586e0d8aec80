package com.callavex.women.salawar.photo.suit.listeners;

/** An emoji was chosen in the sticker sheet. */
public interface EmojiListener {
    void onEmojiSelected(String emoji);
}
