// Stands for FishBun (sangcomz/FishBun, image picker), which no registry serves: the entry point, called members only.
package com.sangcomz.fishbun;

import android.app.Activity;

import com.sangcomz.fishbun.adapter.image.ImageAdapter;

public class FishBun {
    public static final int FISHBUN_REQUEST_CODE = 27;
    public static final String INTENT_PATH = "intent_path";

    /** The loader of the picker's thumbnails (FishBun keeps it in a singleton too). */
    public static ImageAdapter imageAdapter;

    private final Activity activity;

    private FishBun(Activity activity) {
        this.activity = activity;
    }

    public static FishBun with(Activity activity) {
        return new FishBun(activity);
    }

    public FishBunCreator setImageAdapter(ImageAdapter imageAdapter) {
        FishBun.imageAdapter = imageAdapter;
        return new FishBunCreator(activity);
    }
}
