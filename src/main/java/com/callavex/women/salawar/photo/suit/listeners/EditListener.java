/*
 * One-method callback through which a Bitmap result is delivered.
 */
package com.callavex.women.salawar.photo.suit.listeners;

import android.graphics.Bitmap;

public interface EditListener {
    void onMagicBitmapReady(Bitmap bitmap);
}
