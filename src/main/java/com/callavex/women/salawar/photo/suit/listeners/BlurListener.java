/*
 * One-method callback that hands a resulting Bitmap to its implementer.
 */
package com.callavex.women.salawar.photo.suit.listeners;

import android.graphics.Bitmap;

public interface BlurListener {
    void onBlurBitmapReady(Bitmap bitmap);
}
