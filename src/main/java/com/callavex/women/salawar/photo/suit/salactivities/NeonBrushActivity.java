package com.callavex.women.salawar.photo.suit.salactivities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import d.c.a.c_2;

import e.a.a.a.b.b;
import e.a.a.c.a;

import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.h_2;
import ja.burhanrashid52.photoeditor.j_2;
import ja.burhanrashid52.photoeditor.m;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class NeonBrushActivity extends AppCompatActivity implements View.OnClickListener, h_2, SeekBar.OnSeekBarChangeListener {

    public static ImageResultListener resultListener;
    private Bitmap sourceBitmap;
    private PhotoEditorView photoEditorView;
    private j_2 photoEditor;
    private AppUtils appUtils;
    private a disposables;
    private LinearLayout seekBrushLayout;
    private int brushColor;
    private AdView adView;

    public NeonBrushActivity() {
        this.brushColor = -65536;
        this.disposables = new a();
    }

    private void loadSourceImage() {
        try {
            this.photoEditor.e();
            String tempImagePath = AppConstants.imagePath;
            String imageName = tempImagePath.substring(tempImagePath.lastIndexOf(47) + 1);
            int i = imageName.lastIndexOf(".");
            if (i > 0) {
                imageName = imageName.substring(0, i);
            }
            tempImagePath = this.appUtils.getImagePath(tempImagePath, imageName);
            if (!AppUtils.isNullOrEmpty(tempImagePath)) {
                sourceBitmap = BitmapFactory.decodeFile(tempImagePath);
                if (sourceBitmap != null) {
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
        this.appUtils.showProgress(getString(R.string.please_wait));
        try {
            File myDir = new File(this.appUtils.getOutputDirPath());
            new File(myDir, AppConstants.outputFileName + ".png").createNewFile();
            saveInBackground(AppUtils.getBitmapFromView(this.photoEditorView));
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            this.appUtils.hideProgress();
            this.appUtils.showToast(getString(R.string.something_went_wrong));
        }
    }

    private void saveInBackground(Bitmap bitmap) {
        e.a.a.g.a<Bitmap> saveFileObserver = createSaveObserver();
        createSaveObservable(bitmap).h(e.a.a.i.a.a()).e(b.b()).a(saveFileObserver);
        this.disposables.b(saveFileObserver);
    }

    private void showColorPicker() {
        try {
            d.c.a.k.b builder = d.c.a.k.b.n(this);
            builder.l("Choose color");
            int color = this.brushColor;
            builder.g(color == 0 ? ContextCompat.getColor(this, R.color.textLightIndigo) : color);
            builder.m(c_2.c_3.FLOWER);
            builder.c(12);
            builder.j(selectedColor -> {
            });
            builder.k(getString(R.string.ok), (dialog, selectedColor, allColors) -> onColorSelected(dialog, selectedColor, allColors));
            builder.i(getString(R.string.cancel), (dialog, which) -> {
            });
            builder.b().show();
        } catch (Exception e) {
        }
    }

    private e.a.a.g.a<Bitmap> createSaveObserver() {
        return new e.a.a.g.a<Bitmap>() {
            public void a() {
            }

            public void c(Throwable e) {
                NeonBrushActivity.this.appUtils.hideProgress();
                NeonBrushActivity.this.appUtils.showToast(NeonBrushActivity.this.getString(R.string.something_went_wrong));
            }

            public void d(Bitmap value) {
                NeonBrushActivity.this.appUtils.hideProgress();
                if (value != null && !value.isRecycled()) {
                    if (resultListener != null) {
                        resultListener.onImageResult(value);
                    }
                    finish();
                }
            }
        };
    }

    private e.a.a.b.b<Bitmap> createSaveObservable(final Bitmap bitmap) {
        return e.a.a.b.b.c(Boolean.valueOf(true)).d(flag -> saveBitmap(bitmap, flag));
    }

    private void initViews() {
        this.photoEditorView = (PhotoEditorView) findViewById(R.id.photoEditorView);
        LinearLayout linearUndo = (LinearLayout) findViewById(R.id.linearUndo);
        LinearLayout linearBrush = (LinearLayout) findViewById(R.id.linearBrush);
        LinearLayout linearRedo = (LinearLayout) findViewById(R.id.linearRedo);
        LinearLayout linearSave = (LinearLayout) findViewById(R.id.linearSave);
        AppCompatSeekBar seekBarOpacity = (AppCompatSeekBar) findViewById(R.id.seekBarOpacity);
        AppCompatSeekBar seekBarSize = (AppCompatSeekBar) findViewById(R.id.seekBarSize);
        seekBarSize.setOnSeekBarChangeListener(this);
        seekBarOpacity.setOnSeekBarChangeListener(this);
        linearUndo.setOnClickListener(this);
        linearRedo.setOnClickListener(this);
        linearSave.setOnClickListener(this);
        linearBrush.setOnClickListener(this);
        this.seekBrushLayout = (LinearLayout) findViewById(R.id.linearSeekBrush);
        this.photoEditor = new j_2.b(this.photoEditorView).c();
        this.photoEditor.j(this);
        loadSourceImage();
        this.photoEditor.h(-65536);
        LinearLayout bannerContainer = (LinearLayout) findViewById(R.id.banner_container);
        this.adView = new AdView(this);
        this.adView.setAdUnitId(getString(R.string.banner_google));
        bannerContainer.addView(this.adView);
        loadBannerAd();
    }

    private void onColorSelected(DialogInterface dialog, int color, Integer[] allColors) {
        if (this.photoEditor != null) {
            this.photoEditor.h(color);
        }
        this.brushColor = color;
    }

    public void setResultListener(ImageResultListener imageResultListener) {
        resultListener = imageResultListener;
    }

    // Writes the bitmap as PNG into the output directory; write errors are ignored.
    private Bitmap saveBitmapToFile(Bitmap file, Boolean isCircle) {
        if (file != null) {
            try {
                File myDir = new File(this.appUtils.getOutputDirPath());
                File filename = new File(myDir, AppConstants.outputFileName + ".png");
                filename.createNewFile();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                file.compress(Bitmap.CompressFormat.PNG, 0, bytes);
                byte[] bitmapdata = bytes.toByteArray();
                FileOutputStream outputStream = new FileOutputStream(filename);
                outputStream.write(bitmapdata);
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
            }
        }
        return file;
    }

    private void loadBannerAd() {
        try {
            AdSize adSize = AppUtils.getAdSize(this);
            this.adView.setAdSize(adSize);
            this.adView.b(AppUtils.getAdRequest());
            this.adView.setVisibility(View.VISIBLE);
        } catch (NullPointerException e) {
        }
    }

    public void S(m viewType) {
        setSeekBrushVisibility(true);
    }

    public void V(m viewType) {
        setSeekBrushVisibility(false);
    }

    public void Y(m viewType, int previousViewSize) {
    }

    public void s(m viewType, int currentViewSize) {
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linearBrush:
                showColorPicker();
                return;
            case R.id.linearRedo:
                this.photoEditor.g();
                return;
            case R.id.linearSave:
                this.seekBrushLayout.setVisibility(View.GONE);
                saveImage();
                return;
            case R.id.linearUndo:
                this.photoEditor.l();
                return;
            default:
                return;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neon_brush);
        this.appUtils = new AppUtils(this);
        this.appUtils.trackScreen("NeonBrushActivity");
        initViews();
    }

    protected void onDestroy() {
        if (this.adView != null) {
            this.adView.a();
        }
        super.onDestroy();
        this.disposables.d();
    }

    public void onPause() {
        if (this.adView != null) {
            this.adView.c();
        }
        super.onPause();
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekBarOpacity:
                if (this.photoEditor != null) {
                    this.photoEditor.k(progress);
                    return;
                }
                return;
            case R.id.seekBarSize:
                if (this.photoEditor != null) {
                    this.photoEditor.i(progress);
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
            this.adView.d();
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void setSeekBrushVisibility(boolean isVisible) {
        this.seekBrushLayout.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    public Bitmap saveBitmap(Bitmap file, Boolean isCircle) {
        try {
            file = this.saveBitmapToFile(file, isCircle);
        } catch (Throwable throwable) {
            throw throwable;
        }
        return file;
    }
}
