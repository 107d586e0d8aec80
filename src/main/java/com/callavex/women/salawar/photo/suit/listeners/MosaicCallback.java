/*
 * One-method callback that hands a changed Bitmap to its implementer.
 */
package com.callavex.women.salawar.photo.suit.listeners;

import android.graphics.Bitmap;

public interface MosaicCallback {
    void onEditBitmapChanged(Bitmap bitmap);
}
