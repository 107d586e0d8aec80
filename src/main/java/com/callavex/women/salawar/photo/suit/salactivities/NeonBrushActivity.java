/*
 * An Android screen for freehand drawing over a picture, then saving the result. onCreate builds
 * the views and a PhotoEditor in brush mode, loads the image named by AppConstants.IMAGE_PATH, and
 * starts a banner ad. The brush button, sliders and undo/redo buttons feed colour, size, opacity
 * and history commands into the same PhotoEditor. On save, the view is captured as a bitmap and
 * written as PNG on an RxJava IO thread. Back on the main thread, the bitmap goes to the static
 * resultListener and the screen finishes; onDestroy disposes any save still pending.
 */
package com.callavex.women.salawar.photo.suit.salactivities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.constants.AppConstants;
import com.callavex.women.salawar.photo.suit.listeners.ImageResultListener;
import com.callavex.women.salawar.photo.suit.utils.AppUtils;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.OnPhotoEditorListener;
import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.ViewType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class NeonBrushActivity extends AppCompatActivity implements View.OnClickListener, OnPhotoEditorListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Static, so one listener is shared by every instance of this screen and stays set after an
     * instance is destroyed; it may be null, in which case the saved bitmap is not delivered
     * anywhere.
     */
    public static ImageResultListener resultListener;
    /**
     * Stays null when the image cannot be decoded; later steps check for that.
     */
    private Bitmap sourceBitmap;
    private PhotoEditorView photoEditorView;
    private PhotoEditor photoEditor;
    private AppUtils appUtils;
    /**
     * Holds the save observer so that onDestroy can cancel delivery of a save still in progress.
     */
    private CompositeDisposable disposables;
    private LinearLayout seekBrushLayout;
    /**
     * Starts as red to match the editor's initial brush; it is updated only when the picker's OK
     * button is pressed.
     */
    private int brushColor;
    private AdView adView;

    public NeonBrushActivity() {
        this.brushColor = Color.RED;
        this.disposables = new CompositeDisposable();
    }

    /**
     * Derives a bare file name from the configured path, for example "/x/y/photo.jpg" gives
     * "photo". The dotIndex > 0 test leaves a name such as ".png" unchanged rather than emptying
     * it. On any failure it shows a toast and calls finish(), but the method keeps running. The
     * final null check therefore stops a missing bitmap from reaching the view.
     */
    private void loadSourceImage() {
        try {
            // Removes drawn views left from earlier editing before the image is set.
            this.photoEditor.clearAllViews();
            String tempImagePath = AppConstants.IMAGE_PATH;
            String imageName = tempImagePath.substring(tempImagePath.lastIndexOf('/') + 1);
            int dotIndex = imageName.lastIndexOf(".");
            if (dotIndex > 0) {
                imageName = imageName.substring(0, dotIndex);
            }
            tempImagePath = this.appUtils.getImagePath(tempImagePath, imageName);
            if (!AppUtils.isEmptyString(tempImagePath)) {
                sourceBitmap = BitmapFactory.decodeFile(tempImagePath);
                if (sourceBitmap != null) {
                    // Copies the bitmap at its own width and height with filtering.
                    sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                } else {
                    appUtils.showToast(getString(R.string.image_invalid));
                    finish();
                }
            } else {
                appUtils.showToast(getString(R.string.image_invalid));
                finish();
            }
            if (sourceBitmap != null) {
                photoEditorView.getSource().setImageBitmap(sourceBitmap);
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @SuppressLint({"MissingPermission"})
    private void saveImage() {
        // The progress dialog opened here is dismissed either by the observer or by the catch
        // block below.
        this.appUtils.showProgress(getString(R.string.please_wait));
        try {
            File myDir = new File(this.appUtils.getPicturesDirPath());
            new File(myDir, AppConstants.outputFileName + ".png").createNewFile();
            // The capture happens on the calling main thread; only the PNG encoding and file write
            // move to the background.
            saveInBackground(AppUtils.getBitmapFromView(this.photoEditorView));
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            this.appUtils.dismissDialog();
            this.appUtils.showToast(getString(R.string.something_went_wrong));
        }
    }

    private void saveInBackground(Bitmap bitmap) {
        DisposableObserver<Bitmap> saveFileObserver = createSaveObserver();
        // subscribeOn(io) keeps compression and disk writes off the UI thread.
        // observeOn(mainThread) lets the observer dismiss dialogs and finish the activity.
        createSaveObservable(bitmap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(saveFileObserver);
        this.disposables.add(saveFileObserver);
    }

    private void showColorPicker() {
        try {
            ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(this);
            builder.setTitle("Choose color");
            int color = this.brushColor;
            // Zero is the value of a fully transparent colour, so only that choice makes the wheel
            // open on the fallback colour; by default it opens on red.
            builder.initialColor(color == 0 ? ContextCompat.getColor(this, R.color.textLightIndigo) : color);
            builder.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER);
            builder.density(12);
            builder.setOnColorSelectedListener(selectedColor -> {
            });
            // Only the OK button applies the colour; selecting on the wheel alone changes nothing.
            builder.setPositiveButton(getString(R.string.ok), (dialog, selectedColor, allColors) -> onColorSelected(dialog, selectedColor, allColors));
            builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
            });
            builder.build().show();
        } catch (Exception e) {
        }
    }

    private DisposableObserver<Bitmap> createSaveObserver() {
        return new DisposableObserver<Bitmap>() {
            public void onComplete() {
            }

            // Reached when saveBitmap throws something other than an IOException, which
            // saveBitmapToFile catches itself.
            public void onError(Throwable e) {
                NeonBrushActivity.this.appUtils.dismissDialog();
                NeonBrushActivity.this.appUtils.showToast(NeonBrushActivity.this.getString(R.string.something_went_wrong));
            }

            public void onNext(Bitmap value) {
                NeonBrushActivity.this.appUtils.dismissDialog();
                // The input bitmap is returned even when the file write fails, so a failed write
                // still ends here and finishes the screen. Only a null or recycled bitmap keeps
                // the screen open.
                if (value != null && !value.isRecycled()) {
                    if (resultListener != null) {
                        resultListener.onBitmapUpdated(value);
                    }
                    finish();
                }
            }
        };
    }

    private Observable<Bitmap> createSaveObservable(final Bitmap bitmap) {
        // Emits exactly one item; the map step runs saveBitmap on the IO thread chosen by
        // subscribeOn.
        return Observable.just(true).map(flag -> saveBitmap(bitmap, flag));
    }

    private void initViews() {
        this.photoEditorView = findViewById(R.id.photoEditorView);
        LinearLayout linearUndo = findViewById(R.id.linearUndo);
        LinearLayout linearBrush = findViewById(R.id.linearBrush);
        LinearLayout linearRedo = findViewById(R.id.linearRedo);
        LinearLayout linearSave = findViewById(R.id.linearSave);
        AppCompatSeekBar seekBarOpacity = findViewById(R.id.seekBarOpacity);
        AppCompatSeekBar seekBarSize = findViewById(R.id.seekBarSize);
        seekBarSize.setOnSeekBarChangeListener(this);
        seekBarOpacity.setOnSeekBarChangeListener(this);
        linearUndo.setOnClickListener(this);
        linearRedo.setOnClickListener(this);
        linearSave.setOnClickListener(this);
        linearBrush.setOnClickListener(this);
        this.seekBrushLayout = findViewById(R.id.linearSeekBrush);
        // The editor must exist before loadSourceImage, which calls clearAllViews on it.
        this.photoEditor = new PhotoEditor.Builder(this, this.photoEditorView).build();
        this.photoEditor.setOnPhotoEditorListener(this);
        this.photoEditor.setBrushDrawingMode(true);
        loadSourceImage();
        // Set after loading so the first stroke matches the initial value of brushColor.
        this.photoEditor.setBrushColor(Color.RED);
        LinearLayout bannerContainer = findViewById(R.id.banner_container);
        this.adView = new AdView(this);
        this.adView.setAdUnitId(getString(R.string.banner_google));
        bannerContainer.addView(this.adView);
        loadBannerAd();
    }

    private void onColorSelected(DialogInterface dialog, int color, Integer[] allColors) {
        if (this.photoEditor != null) {
            this.photoEditor.setBrushColor(color);
        }
        this.brushColor = color;
    }

    public void setResultListener(ImageResultListener imageResultListener) {
        resultListener = imageResultListener;
    }

    // Writes the bitmap as PNG into the output directory; write errors are ignored.
    private Bitmap saveBitmapToFile(Bitmap bitmap, Boolean trigger) {
        if (bitmap != null) {
            try {
                File myDir = new File(this.appUtils.getPicturesDirPath());
                File outputFile = new File(myDir, AppConstants.outputFileName + ".png");
                outputFile.createNewFile();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Quality is 0 but PNG is lossless, so the quality argument has no effect on the
                // pixels.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, bytes);
                byte[] bitmapdata = bytes.toByteArray();
                // Try-with-resources closes the stream even if write or flush throws.
                try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
                    outputStream.write(bitmapdata);
                    outputStream.flush();
                }
            } catch (IOException e) {
            }
        }
        return bitmap;
    }

    private void loadBannerAd() {
        try {
            AdSize adSize = AppUtils.getAdSize(this);
            this.adView.setAdSize(adSize);
            this.adView.loadAd(AppUtils.buildAdRequest());
            this.adView.setVisibility(View.VISIBLE);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Hides the slider row while the editor reports a view change starting, and shows it again at
     * the stop callback.
     */
    public void onStartViewChangeListener(ViewType viewType) {
        setSeekBrushVisibility(true);
    }

    public void onStopViewChangeListener(ViewType viewType) {
        setSeekBrushVisibility(false);
    }

    public void onRemoveViewListener(ViewType viewType, int previousViewSize) {
    }

    public void onAddViewListener(ViewType viewType, int currentViewSize) {
    }

    public void onEditTextChangeListener(View rootView, String text, int colorCode) {
    }

    public void onTouchSourceImage(MotionEvent event) {
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linearBrush:
                showColorPicker();
                return;
            case R.id.linearRedo:
                this.photoEditor.redo();
                return;
            case R.id.linearSave:
                // Hides the slider row before the save starts.
                this.seekBrushLayout.setVisibility(View.GONE);
                saveImage();
                return;
            case R.id.linearUndo:
                this.photoEditor.undo();
                return;
            default:
                return;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neon_brush);
        this.appUtils = new AppUtils(this);
        this.appUtils.logModuleEvent("NeonBrushActivity");
        initViews();
    }

    protected void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }
        // Disposing the observer stops a late save result from calling finish or the listener on a
        // destroyed activity.
        super.onDestroy();
        this.disposables.dispose();
    }

    public void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            // The raw progress value is passed to the editor unchanged. The fromUser flag is not
            // checked, so changes made by code also reach the editor.
            case R.id.seekBarOpacity:
                if (this.photoEditor != null) {
                    this.photoEditor.setOpacity(progress);
                    return;
                }
                return;
            case R.id.seekBarSize:
                if (this.photoEditor != null) {
                    this.photoEditor.setBrushSize(progress);
                    return;
                }
                return;
            default:
                return;
        }
    }

    protected void onResume() {
        super.onResume();
        if (this.adView != null) {
            this.adView.resume();
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * A true argument means the row is hidden and false means it is shown.
     */
    public void setSeekBrushVisibility(boolean hide) {
        this.seekBrushLayout.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /**
     * Runs on the IO thread inside the map step. Anything it throws is passed on and ends up in
     * the observer's onError.
     */
    public Bitmap saveBitmap(Bitmap bitmap, Boolean trigger) {
        try {
            bitmap = this.saveBitmapToFile(bitmap, trigger);
        } catch (Throwable throwable) {
            throw throwable;
        }
        return bitmap;
    }
}
