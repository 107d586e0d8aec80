// Stands in for Android-Image-Cropper 2.8.0 (com.theartofdev.edmodo:android-image-cropper), which no registry serves:
// only the members the app calls. The crop keeps the whole picture.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    private CropImage() {
    }

    /** A crop screen that first lets the user pick a picture. */
    public static ActivityBuilder activity() {
        return new ActivityBuilder(null);
    }

    /** A crop screen for the given picture. */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result of the crop screen, or null when it returned none. */
    public static ActivityResult getActivityResult(Intent data) {
        // Reads a bare Uri, where the library stores a full ActivityResult, error included, under
        // this key.
        Uri uri = data == null ? null : (Uri) data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT);
        return uri == null ? null : new ActivityResult(uri);
    }

    public static final class ActivityBuilder {
        private final Uri source;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(CROP_IMAGE_EXTRA_SOURCE, source);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult extends CropImageView.CropResult {
        ActivityResult(Uri uri) {
            super(uri);
        }
    }
}
