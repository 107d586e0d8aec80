/*
 * Single-method callback that passes an updated Bitmap to its implementer.
 */
package com.callavex.women.salawar.photo.suit.listeners;

import android.graphics.Bitmap;

public interface ImageResultListener {
    void onBitmapUpdated(Bitmap bitmap);
}
