package com.callavex.women.salawar.photo.suit.salmodels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/** Turns a bitmap into bytes (PNG) and back, so an overlay's picture can be kept with its state. */
public class AISPreference {
    private static AISPreference instance;

    public static AISPreference getInstance(Context context) {
        if (instance == null) instance = new AISPreference();
        return instance;
    }

    public byte[] serializeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public Bitmap deserializeBitmap(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
