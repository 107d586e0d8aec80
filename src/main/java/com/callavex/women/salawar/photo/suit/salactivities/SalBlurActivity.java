/*
 * Loads the image stored at a fixed path, shows it as the background of a container, and lets the
 * user choose a square or circular focus blur whose strength comes from a seek bar. Releasing the
 * seek bar, or choosing a mode while the container has no child views, runs a RenderScript
 * Gaussian blur on an io thread and hands the result to a BlurLayerManager, which also receives
 * the container's touches. Done renders the container to a bitmap at the original size, writes it
 * as a PNG temp file and gives it to the static BlurListener before finishing. Back and close
 * instead write SalFinalActivity's temp bitmap to the same file and finish. All background work is
 * tracked in three disposable sets that onDestroy disposes.
 */
package com.callavex.women.salawar.photo.suit.salactivities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.constants.AppConstants;
import com.callavex.women.salawar.photo.suit.editor.q.BlurLayerManager;
import com.callavex.women.salawar.photo.suit.listeners.BlurListener;
import com.callavex.women.salawar.photo.suit.utils.AppUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Screen for applying a circular or square focus blur to an image.
 */
public class SalBlurActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * One set each for the done flow, the back/close flow and preview rendering, so onDestroy can
     * cancel pending callbacks before they touch views of a finished activity.
     */
    private final CompositeDisposable applyTasks = new CompositeDisposable();
    private final CompositeDisposable saveTasks = new CompositeDisposable();
    private final CompositeDisposable previewTasks = new CompositeDisposable();
    /**
     * Static, so it is shared by every instance; it receives the finished bitmap in the done flow
     * and is skipped when null.
     */
    public static BlurListener listener;
    private ImageView doneButton, squareButton, circularButton,
            closeButton;
    private TextView squareLabel, circularLabel;
    private RelativeLayout blurLayout;
    private AppCompatSeekBar blurSeekBar;
    private BlurLayerManager editor;
    private Bitmap originalBitmap;
    private AppUtils helper;
    /**
     * Starts at 25, the same value setupViews gives the seek bar, so the first preview matches the
     * slider position.
     */
    private int blurRadius = 25;
    /**
     * Circular mode is the default, matching the highlight set in setupViews; the preview callback
     * checks noEffect first, then circular, then square.
     */
    private boolean squareMode, circularMode = true, noEffect, blurChanged;

    private AdView adView;

    /**
     * Wraps the file write in a single-item Observable so it can be moved to an io thread; the
     * TRUE seed is only passed along.
     */
    private Observable<Bitmap> createBitmapSaveObservable(final Bitmap bmp) {
        return Observable.just(Boolean.TRUE).map(flag -> saveBitmapToFile(bmp, flag));
    }

    /**
     * Blurs a mutable ARGB_8888 copy, so originalBitmap itself is never changed. The same blurred
     * bitmap fills both array slots. Failures, including a null originalBitmap or out of memory,
     * are caught and give null, which RxJava's map reports as an error to the preview callback.
     */
    private Bitmap[] createBlurredPreviews(final Boolean flag) throws Throwable {
        try {
            Bitmap bitmap = blurBitmap(originalBitmap.copy(Bitmap.Config.ARGB_8888, true), blurRadius);
            if (bitmap != null) {
                return new Bitmap[]{bitmap, bitmap};
            }
        } catch (Exception |
                OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true both after a successful write and when there is no temp bitmap to write;
     * returns false only when an exception or out-of-memory occurs, and the save callback then
     * shows a toast.
     */
    private Boolean saveFinalBitmap(final Boolean flag) throws Throwable {
        try {
            if (SalFinalActivity.tempBitmap != null) {
                String path = helper.getPicturesDirPath();
                File dest = new File(path, AppConstants.TEMP_FILE_NAME + ".png");
                dest.createNewFile();

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument does not change the output.
                SalFinalActivity.tempBitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                byte[] bitmapData = bos.toByteArray();

                try (FileOutputStream fos = new FileOutputStream(dest)) {
                    fos.write(bitmapData);
                    fos.flush();
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            return false;
        }
        return true;
    }

    /**
     * Writes to the same temp file name as saveFinalBitmap; createNewFile does nothing if the file
     * exists and FileOutputStream truncates it, so the newest write replaces the older one.
     * Returns the input on success and null otherwise, which map turns into an error for the apply
     * callback.
     */
    private Bitmap saveBitmapToFile(Bitmap bitmap, Boolean flag) throws Throwable {
        try {
            if (bitmap != null) {
                String path = helper.getPicturesDirPath();
                File dest = new File(path, AppConstants.TEMP_FILE_NAME + ".png");
                dest.createNewFile();

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                byte[] bitmapData = bos.toByteArray();

                try (FileOutputStream fos = new FileOutputStream(dest)) {
                    fos.write(bitmapData);
                    fos.flush();
                }
                return bitmap;
            }

        } catch (Exception | OutOfMemoryError e) {
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back does not simply close the screen; it runs the same save-then-finish flow as the
        // close button.
        saveAndExit();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_close) {
            saveAndExit();

        } else if (id == R.id.iv_square) {
            resetSelectionColors();
            squareButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
            squareLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
            noEffect = false;
            circularMode = false;
            squareMode = true;

            // When the container already holds child views only the mode is switched, 1 meaning
            // square; otherwise a preview is rendered first and its callback applies the mode from
            // the flags just set.
            if (blurLayout.getChildCount() > 0) {
                editor.setMode(1);

            } else {
                refreshPreview();
            }

        } else if (id == R.id.iv_circular) {
            resetSelectionColors();
            circularButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
            circularLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
            noEffect = false;
            circularMode = true;
            squareMode = false;

            if (blurLayout.getChildCount() > 0) {
                editor.setMode(2);
            } else {
                refreshPreview();
            }

        } else if (id == R.id.iv_done) {
            try {
                blurSeekBar.setVisibility(View.GONE);
                // The container is captured at its on-screen size and then scaled to the original
                // image size, so a 1080x1080 view over a 2000x1500 image yields a 2000x1500
                // result. The seek bar is hidden while this runs and shown again here or in the
                // apply callback's onError if it fails.
                applyBitmapAndFinish(Bitmap.createScaledBitmap(helper.drawViewToBitmap(blurLayout, blurLayout.getWidth(), blurLayout.getHeight()), originalBitmap.getWidth(), originalBitmap.getHeight(), true));
            } catch (Exception | OutOfMemoryError e) {
                blurSeekBar.setVisibility(View.VISIBLE);
                helper.showToast(getString(R.string.something_went_wrong));
            }

        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.salactivity_blur);
        helper = new AppUtils(this);
        helper.logModuleEvent("Focus Activity");

        View baseView = findViewById(android.R.id.content);

        blurLayout = findViewById(R.id.layout_blur);
        closeButton = findViewById(R.id.iv_close);
        doneButton = findViewById(R.id.iv_done);
        squareButton = findViewById(R.id.iv_square);
        circularButton = findViewById(R.id.iv_circular);
        circularLabel = findViewById(R.id.tv_circular);
        squareLabel = findViewById(R.id.tv_square);
        blurSeekBar = findViewById(R.id.sb_blur);

        try {
            // The path comes from a shared constant; an empty path or an undecodable file shows an
            // invalid-image message, as a snackbar when the content view exists or a toast
            // otherwise, and finishes the activity.
            String path = new File(AppConstants.IMAGE_PATH).getPath();
            if (!path.isEmpty()) {
                Bitmap rawBitmap = BitmapFactory.decodeFile(path);
                if (rawBitmap != null) {
                    // Scaling to the decoded width and height keeps the size unchanged.
                    originalBitmap = Bitmap.createScaledBitmap(rawBitmap, rawBitmap.getWidth(), rawBitmap.getHeight(), true);

                } else {
                    if (baseView == null) {
                        helper.showToast(getString(R.string.image_invalid));
                    } else {
                        helper.showSnackbar(baseView, getString(R.string.image_invalid));
                    }
                    finish();
                }
            } else {
                if (baseView == null) {
                    helper.showToast(getString(R.string.image_invalid));
                } else {
                    helper.showSnackbar(baseView, getString(R.string.image_invalid));
                }
                finish();
            }
        } catch (Throwable e) {
            // Any failure while loading leaves originalBitmap null, so the background is not set
            // and a later preview or done attempt fails and shows an error toast.
            originalBitmap = null;
        }

        if (originalBitmap != null) {
            BitmapDrawable d = new BitmapDrawable(getResources(), originalBitmap);
            blurLayout.setBackground(d);
        }
        // Posting delays the editor and listener setup until the container is attached, so its
        // size is available when the first preview is built.
        blurLayout.post(this::setupViews);
        // banner ad.
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_google));
        adContainer.addView(adView);
        loadAd();
    }

    @Override
    protected void onDestroy() {
        // Disposing the three sets drops any pending results so their callbacks do not call finish
        // or update views afterwards; any exception during cleanup is ignored.
        try {
            if (adView != null) {
                adView.destroy();
            }
            super.onDestroy();
            helper.dismissDialog();
            previewTasks.dispose();
            saveTasks.dispose();
            applyTasks.dispose();
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only records the radius; the expensive blur waits until the user lets go of the slider.
        blurRadius = progress;
        blurChanged = true;
    }

    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Each release of the slider starts one blur job with the current radius.
        refreshPreview();
    }

    /**
     * Listener for the blur container touch events.
     */
    final class SalBlurTouchListener implements View.OnTouchListener {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Touches on the container go straight to the editor, whose return value tells Android
            // whether the event was consumed.
            return dispatchTouch(motionEvent);
        }
    }

    /**
     * editor is created in setupViews, the same place this listener is attached, so it is set
     * before any touch arrives here.
     */
    final boolean dispatchTouch(MotionEvent motionEvent) {
        return editor.onTouchEvent(motionEvent);
    }

    /**
     * Returns all four mode controls to the neutral color before the chosen one is highlighted.
     */
    public void resetSelectionColors() {
        // reset selection
        circularButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.maincolor));
        squareButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.maincolor));
        circularLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.maincolor));
        squareLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.maincolor));
    }

    /**
     * Although an instance method, it writes the static field, so the listener outlives this
     * activity instance.
     */
    public void setListener(BlurListener listener) {
        SalBlurActivity.listener = listener;
    }

    //Banner ad
    private void loadAd() {
        // Uses an adaptive size from AppUtils; a NullPointerException while loading is ignored,
        // leaving the banner empty.
        try {
            AdSize adSize = AppUtils.getAdSize(this);
            adView.setAdSize(adSize);

            adView.loadAd(AppUtils.buildAdRequest());
            adView.setVisibility(View.VISIBLE);

        } catch (NullPointerException e) {
        }
    }

    // save
    private void saveAndExit() {
        // The progress dialog stays up until the save callback dismisses it on success or error.
        helper.showProgress(getString(R.string.please_wait));

        DisposableObserver<Boolean> tasksCompletedCallback = createSaveCallback();
        createSaveObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(tasksCompletedCallback);
        saveTasks.add(tasksCompletedCallback);
    }

    private DisposableObserver<Boolean> createSaveCallback() {
        return new DisposableObserver<Boolean>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable error) {
                helper.dismissDialog();
                helper.showToast(getString(R.string.something_went_wrong));
            }

            @Override
            public void onNext(Boolean res) {
                helper.dismissDialog();
                if (!res) {
                    helper.showToast(getString(R.string.something_went_wrong));
                }
                finish();
            }
        };
    }

    private Observable<Boolean> createSaveObservable() {
        // Runs saveFinalBitmap once; the TRUE value is passed through unused.
        return Observable.just(Boolean.TRUE).map(flag -> saveFinalBitmap(flag));
    }

    /**
     * Takes the scaled capture from the done button and writes it on an io thread before
     * delivering it.
     */
    private void applyBitmapAndFinish(Bitmap newBitmap) {
        helper.showProgress(getString(R.string.please_wait));

        DisposableObserver<Bitmap> tasksCompletedCallback = createApplyCallback();
        createBitmapSaveObservable(newBitmap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(tasksCompletedCallback);
        applyTasks.add(tasksCompletedCallback);
    }

    private DisposableObserver<Bitmap> createApplyCallback() {
        return new DisposableObserver<Bitmap>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable error) {
                helper.dismissDialog();
                blurSeekBar.setVisibility(View.VISIBLE);
                helper.showToast(getString(R.string.something_went_wrong));
            }

            @Override
            public void onNext(Bitmap resultBmp) {
                helper.dismissDialog();

                // A null or recycled bitmap is neither delivered nor finishes the activity, so the
                // screen stays open.
                if (resultBmp != null && !resultBmp.isRecycled()) {
                    if (listener != null) {
                        listener.onBlurBitmapReady(resultBmp);
                    }
                    finish();
                }
            }
        };
    }

    // blur
    private void refreshPreview() {
        // Shows a progress dialog for each blur job; if subscribing itself throws, the dialog is
        // dismissed here since no callback will run.
        try {
            helper.showProgress(getString(R.string.please_wait));

            DisposableObserver<Bitmap[]> tasksCompletedCallback = createPreviewCallback();
            createPreviewObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(tasksCompletedCallback);
            previewTasks.add(tasksCompletedCallback);

        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            helper.dismissDialog();
        }
    }

    private DisposableObserver<Bitmap[]> createPreviewCallback() {
        return new DisposableObserver<Bitmap[]>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable error) {
                helper.dismissDialog();
                helper.showToast(getString(R.string.something_went_wrong));
            }

            @Override
            public void onNext(Bitmap[] bitmap) {
                helper.dismissDialog();

                if (bitmap != null) {

                    // Passes the flag that turns true once the seek bar has moved, together with
                    // both preview bitmaps, then reapplies the current mode so a new blur keeps
                    // the chosen shape.
                    editor.update(blurChanged, bitmap[0], bitmap[1]);
                    editor.refresh();

                    // modes: 0 no effect, 1 square, 2 circular
                    if (noEffect) {
                        editor.setMode(0);
                    } else if (circularMode) {
                        editor.setMode(2);
                    } else if (squareMode) {
                        editor.setMode(1);
                    }
                }
            }
        };
    }

    private Observable<Bitmap[]> createPreviewObservable() {
        // Runs createBlurredPreviews once; its result reaches createPreviewCallback on the main
        // thread.
        return Observable.just(Boolean.TRUE).map(this::createBlurredPreviews);
    }

    /**
     * The radius is clamped to ScriptIntrinsicBlur's accepted range above 0 and up to 25: a seek
     * bar value of 0 becomes 0.1 and anything above 25 becomes 25.
     */
    private Bitmap blurBitmap(Bitmap bitmap, float radius) {
        // clamp the blur radius to the range accepted by ScriptIntrinsicBlur
        if (radius <= 0) {
            radius = 0.1f;
        } else if (radius > 25) {
            radius = 25; // max radius value (limitation of ScriptIntrinsicBlur
            // class)
        }
        // The blur writes into a new bitmap of the same size, so the input is left as it was.
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        RenderScript renderScript = RenderScript.create(this);
        Allocation tempIn = null;
        Allocation tempOut = null;
        try {
            tempIn = Allocation.createFromBitmap(renderScript, bitmap);
            tempOut = Allocation.createFromBitmap(renderScript, outputBitmap);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
        // If either Allocation could not be created, no blur runs and the method returns null.
        if (tempIn != null && tempOut != null) {
            // Intrinsic Gaussian blur filter
            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

            theIntrinsic.setInput(tempIn);
            // Set the blur radius
            theIntrinsic.setRadius(radius);
            // Start the ScriptIntrinisicBlur
            theIntrinsic.forEach(tempOut);
            // Copy the output to the blurred bitmap
            tempOut.copyTo(outputBitmap);

            theIntrinsic.destroy();
            tempIn.destroy();
            tempOut.destroy();
        } else {
            outputBitmap = null;
        }
        // The RenderScript context is released on both paths, so a new one is created per blur.
        renderScript.destroy();

        return outputBitmap;
    }

    // click listeners
    private void setupViews() {
        // The editor is bound to the container, which by now is laid out, and the first preview is
        // requested right away with radius 25.
        editor = new BlurLayerManager(SalBlurActivity.this, blurLayout);
        blurLayout.setOnTouchListener(new SalBlurTouchListener());
        refreshPreview();

        closeButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        circularButton.setOnClickListener(this);
        squareButton.setOnClickListener(this);
        // The progress is set while the default maximum is still 100, then the maximum drops to
        // 25, so the thumb ends at the right edge. The change listener is attached afterwards, so
        // these calls do not set blurChanged.
        blurSeekBar.setProgress(25);
        blurSeekBar.setMax(25);
        blurSeekBar.setOnSeekBarChangeListener(this);
        circularButton.setColorFilter(ContextCompat.getColor(this, R.color.textLightIndigo));
        circularLabel.setTextColor(ContextCompat.getColor(this, R.color.textLightIndigo));
    }
}
