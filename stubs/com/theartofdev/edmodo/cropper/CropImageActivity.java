// Stands in for Android-Image-Cropper 2.8.0's crop screen: shows the picture (picked first when none was given),
// and on "Crop" writes the chosen area (the whole picture) to a JPEG file and returns its uri.
package com.theartofdev.edmodo.cropper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CropImageActivity extends AppCompatActivity {
    private Bitmap picture;
    private ImageView imageView;

    private final ActivityResultLauncher<String> pickLauncher =
            registerForActivityResult(new ActivityResultContracts.GetContent(), this::show);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(v -> crop());
        layout.addView(crop);
        imageView = new ImageView(this);
        layout.addView(imageView, new LinearLayout.LayoutParams(-1, -1));
        setContentView(layout);

        Uri source = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        if (source != null) {
            show(source);
        } else if (savedInstanceState == null) {
            pickLauncher.launch("image/*");
        }
    }

    private void show(Uri uri) {
        picture = null;
        if (uri != null) {
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                picture = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (picture == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        imageView.setImageBitmap(picture);
    }

    /** Writes the cropped picture and returns it to the caller. */
    private void crop() {
        try {
            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The whole picture is written, since this screen offers no crop frame, whereas
                // Android-Image-Cropper saves only the area the user marked with its crop overlay.
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The result extra is a bare file Uri, whereas the library stores a parcelable
            // CropImage.ActivityResult under this key.
            setResult(RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, Uri.fromFile(file)));
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
