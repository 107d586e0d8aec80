package com.callavex.women.salawar.photo.suit.editor.q;

import android.graphics.Bitmap;

public class BitmapScaler {

    /** Stretches src to exactly width x height, so an overlay lines up with the stretched background. */
    public static Bitmap scale(Bitmap src, int width, int height) {
        // Returns null, rather than letting createScaledBitmap throw, when there is no bitmap or a
        // size is zero or less.
        if (src == null || width <= 0 || height <= 0) return null;
        return Bitmap.createScaledBitmap(src, width, height, true);
    }
}
