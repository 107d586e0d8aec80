// Stands for FishBun's album/picker screens (sangcomz/FishBun): one grid of the device's images (MediaStore),
// with an optional camera cell; returns the chosen Uris under FishBun.INTENT_PATH.
package com.sangcomz.fishbun.ui.picker;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.permission.PermissionCheck;

import java.util.ArrayList;

/**
 * This stub builds its one screen in code, with a GridView of every device image, while the
 * FishBun library uses its own layouts, a RecyclerView grid and an album list that opens before
 * it.
 */
public class PickerActivity extends AppCompatActivity {
    public static final String EXTRA_MAX = "fishbun_max", EXTRA_MIN = "fishbun_min", EXTRA_SPAN = "fishbun_span",
            EXTRA_BAR_COLOR = "fishbun_bar_color", EXTRA_STATUS_COLOR = "fishbun_status_color",
            EXTRA_STATUS_LIGHT = "fishbun_status_light", EXTRA_TITLE_COLOR = "fishbun_title_color",
            EXTRA_CAMERA = "fishbun_camera", EXTRA_EXCEPT_GIF = "fishbun_except_gif", EXTRA_SELECTED = "fishbun_selected",
            EXTRA_AUTO_CLOSE = "fishbun_auto_close", EXTRA_ALL_TITLE = "fishbun_all_title", EXTRA_TITLE = "fishbun_title",
            EXTRA_LIMIT_TEXT = "fishbun_limit_text", EXTRA_NOTHING_TEXT = "fishbun_nothing_text";
    private static final int REQUEST_STORAGE = 28, REQUEST_CAMERA = 128;

    private final ArrayList<Uri> images = new ArrayList<>();
    private ArrayList<Uri> selected;
    private int maxCount, minCount;
    private boolean camera, autoClose;
    private Uri cameraUri;
    private BaseAdapter adapter;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        maxCount = in.getIntExtra(EXTRA_MAX, 10);
        minCount = in.getIntExtra(EXTRA_MIN, 1);
        camera = in.getBooleanExtra(EXTRA_CAMERA, false);
        autoClose = in.getBooleanExtra(EXTRA_AUTO_CLOSE, false);
        ArrayList<Uri> preselected = in.getParcelableArrayListExtra(EXTRA_SELECTED);
        selected = preselected == null ? new ArrayList<>() : new ArrayList<>(preselected);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        String title = in.getStringExtra(EXTRA_ALL_TITLE);
        toolbar.setTitle(title != null ? title : in.getStringExtra(EXTRA_TITLE));
        toolbar.setBackgroundColor(in.getIntExtra(EXTRA_BAR_COLOR, Color.DKGRAY));
        toolbar.setTitleTextColor(in.getIntExtra(EXTRA_TITLE_COLOR, Color.WHITE));
        getWindow().setStatusBarColor(in.getIntExtra(EXTRA_STATUS_COLOR, Color.BLACK));
        if (in.getBooleanExtra(EXTRA_STATUS_LIGHT, false)) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        root.addView(toolbar);

        final int span = in.getIntExtra(EXTRA_SPAN, 4);
        final int cellSize = getResources().getDisplayMetrics().widthPixels / span;
        GridView grid = new GridView(this);
        grid.setNumColumns(span);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size() + (camera ? 1 : 0);
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout cell = new FrameLayout(PickerActivity.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                TextView label = new TextView(PickerActivity.this);
                label.setGravity(Gravity.CENTER);
                // This stub's camera cell shows only the word Camera, while the library shows a
                // camera icon there.
                if (camera && position == 0) {
                    label.setText("Camera");
                } else {
                    Uri uri = images.get(position - (camera ? 1 : 0));
                    ImageView image = new ImageView(PickerActivity.this);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    cell.addView(image, new FrameLayout.LayoutParams(cellSize, cellSize));
                    if (FishBun.imageAdapter != null) FishBun.imageAdapter.loadImage(image, uri);
                    int index = selected.indexOf(uri);
                    if (index >= 0) {
                        label.setText(String.valueOf(index + 1));
                        label.setTextColor(Color.WHITE);
                        label.setBackgroundColor(0x80000000);
                    }
                }
                cell.addView(label, new FrameLayout.LayoutParams(cellSize, cellSize));
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> onCellClick(position));
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        // This stub puts a button that reads Done (count/max) under the grid, while the library
        // finishes the pick from a done action in its toolbar.
        doneButton = new Button(this);
        doneButton.setOnClickListener(v -> onDone());
        root.addView(doneButton);
        setContentView(root);
        updateDone();

        if (new PermissionCheck(this).checkStoragePermission(REQUEST_STORAGE)) {
            loadImages();
        }
    }

    private void loadImages() {
        images.clear();
        boolean exceptGif = getIntent().getBooleanExtra(EXTRA_EXCEPT_GIF, false);
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                exceptGif ? MediaStore.Images.Media.MIME_TYPE + "!=?" : null,
                exceptGif ? new String[]{"image/gif"} : null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                images.add(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getLong(0))));
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void onCellClick(int position) {
        if (camera && position == 0) {
            if (new PermissionCheck(this).checkCameraPermission(REQUEST_CAMERA)) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (cameraUri != null) {
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri), REQUEST_CAMERA);
                }
            }
            return;
        }
        toggle(images.get(position - (camera ? 1 : 0)));
    }

    private void toggle(Uri uri) {
        if (!selected.remove(uri)) {
            if (selected.size() >= maxCount) {
                Toast.makeText(this, getIntent().getStringExtra(EXTRA_LIMIT_TEXT), Toast.LENGTH_SHORT).show();
                return;
            }
            selected.add(uri);
            if (autoClose && selected.size() == maxCount) {
                onDone();
                return;
            }
        }
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        doneButton.setText("Done (" + selected.size() + "/" + maxCount + ")");
    }

    private void onDone() {
        if (selected.size() < minCount) {
            Toast.makeText(this, getIntent().getStringExtra(EXTRA_NOTHING_TEXT), Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(FishBun.INTENT_PATH, selected));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && cameraUri != null) {
            if (resultCode == RESULT_OK) {
                images.add(0, cameraUri);
                toggle(cameraUri);
            } else {
                getContentResolver().delete(cameraUri, null, null);
            }
            cameraUri = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
        if (requestCode == REQUEST_STORAGE) {
            if (granted) {
                loadImages();
            } else {
                new PermissionCheck(this).showPermissionDeniedMessage();
                finish();
            }
        } else if (requestCode == REQUEST_CAMERA && granted) {
            onCellClick(0);
        }
    }
}
