package com.callavex.women.salawar.photo.suit.listeners;

import android.graphics.Bitmap;

/** Hands the art screen's result back to the editor (SalFinalActivity). */
public interface ApplyListener {
    void onToonBitmapReady(Bitmap bitmap);
}
