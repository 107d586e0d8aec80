// Stands in for Android-Image-Cropper 2.8.0's CropImageView: only the result type the app reads.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

/**
 * A plain class here, not the library's View.
 */
public class CropImageView {
    public static class CropResult {
        private final Uri uri;

        CropResult(Uri uri) {
            this.uri = uri;
        }

        /** The file holding the cropped picture. */
        public Uri getUri() {
            return uri;
        }
    }
}
