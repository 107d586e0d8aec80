/*
 * Runs a photo-eraser screen: it decodes the image file named by the "eraseImage" extra, fits it
 * to the screen on a worker thread, and hands it to an EraserView placed over a tiled background
 * that can be cycled. A loading dialog links the steps: prepareBitmap dismisses it, and its
 * dismiss listener then either finishes the activity or calls setupEraser. Tool buttons switch the
 * eraser between auto, restore and zoom modes, and seek bars tune its offset, radius and
 * threshold. Save takes the eraser's final bitmap, writes it as a PNG on an RxJava io thread, and
 * finishes with RESULT_OK or RESULT_CANCELED.
 */
package com.callavex.women.salawar.photo.suit.salactivities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.constants.AppConstants;
import com.callavex.women.salawar.photo.suit.editor.eraser.BitmapUtils;
import com.callavex.women.salawar.photo.suit.editor.eraser.EraserView;
import com.callavex.women.salawar.photo.suit.editor.eraser.OverlayView;
import com.callavex.women.salawar.photo.suit.editor.eraser.TransformTouchListener;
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
 * This class is the one click handler for the background, save, undo and redo buttons and the
 * three tool layouts, and onClick dispatches on the view id.
 */
public class SalEraserActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Circle bitmap of the tile drawable now shown behind the image; built in InitBackgroundTask
     * and replaced on each background switch.
     */
    public static Bitmap backgroundBitmap;
    /**
     * Repeating shader over a screen-fitted copy of the loaded image, rebuilt each time
     * createPatternBitmap runs.
     */
    public static BitmapShader patternShader;

    /**
     * Filled from the eraser when Save is tapped and read by saveBitmapToFile on the io thread;
     * stays null if getFinalBitmap fails.
     */
    private Bitmap resultBitmap = null;
    /**
     * Ranges over 1 to 5 and picks which tile drawable the next background tap shows; onCreate
     * starts it at 1.
     */
    private int backgroundIndex = 1;

    private ImageView backgroundImage;
    private ImageView backgroundButton;
    private ImageView undoButton;
    private ImageView redoButton;
    private ImageView autoIcon;
    private ImageView restoreIcon;
    private ImageView zoomIcon;
    private ImageView previewImage;


    private TextView headerText;

    private TextView autoLabel;
    private TextView restoreLabel;
    private TextView zoomLabel;
    private TextView undoCounter;
    private TextView redoCounter;

    private RelativeLayout mainLayout;
    private RelativeLayout seekbarLayout;
    private AppCompatSeekBar offsetSeekBar;
    private AppCompatSeekBar autoSeekBar;
    private LinearLayout autoSeekbarLayout;
    private EraserView eraserView;

    /**
     * Together with maxWidth, the area the image is fitted into: full screen width, and screen
     * height less 150dp, for example 1080x1890 on a 1080x2340 screen if 150dp converts to 450px.
     */
    private int maxHeight;
    private int maxWidth;
    private AppUtils loadingHelper;
    /**
     * Decoded in loadSourceImage, possibly replaced by a scaled copy in prepareBitmap, then
     * recycled at the end of setupEraser.
     */
    private Bitmap sourceBitmap = null;
    /**
     * Written on the prepareBitmap worker thread and read in onLoadDismissed once the loading
     * dialog closes.
     */
    private boolean loadFailed = false;

    /**
     * Holds the save observer so that onDestroy can dispose a save still running.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();


    /**
     * Saving Image Code
     * */

    private Observable<String> createSaveObservable() {
        // The value passed to saveBitmapToFile is always TRUE. A null return from the mapper is
        // not passed on: RxJava 3 rejects null from map, so when nothing was saved the observer
        // gets onError (toast, activity stays open) instead of onNext.
        return Observable.just(Boolean.TRUE).map(enabled -> saveBitmapToFile(enabled));
    }

    /**
     * Runs on the main thread because of observeOn in startSave, so it can dismiss the dialog, set
     * the result and finish.
     */
    private DisposableObserver<String> createResultObserver() {
        return new DisposableObserver<String>() {
            @Override
            public void onComplete() {  }
            @Override
            public void onError(Throwable th) {
                loadingHelper.dismissDialog();
                loadingHelper.showToast(getString(R.string.something_went_wrong));
            }
            @Override
            public void onNext(String path) {
                loadingHelper.dismissDialog();
                try {
                    // An empty path gives RESULT_CANCELED; any other path gives RESULT_OK. Neither
                    // result Intent carries the path.
                    if (path == null || path.equalsIgnoreCase("")) {
                        Intent intent = new Intent();
                        setResult(RESULT_CANCELED, intent);
                    } else {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    Intent intent = new Intent();
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            }
        };
    }

    /**
     * Shows the progress dialog first; the matching dismiss happens in the observer's onNext or
     * onError.
     */
    private void startSave() {
        loadingHelper.showProgress(getString(R.string.please_wait));
        DisposableObserver<String> observer = createResultObserver();
        // subscribeOn(io) keeps PNG encoding and file writing off the main thread, and
        // observeOn(mainThread) brings the result back for the UI calls.
        createSaveObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        // Registered after subscribe, so subscriptions.dispose() in onDestroy cancels a save that
        // is still running.
        subscriptions.add(observer);
    }
    /**
     * Data Process Code
     * */
    private void loadSourceImage() {
        // Reset so that a failure left from an earlier run cannot close the screen.
        loadFailed = false;
        loadingHelper.showProgress(getString(R.string.please_wait));
        String absolutePath = getIntent().getStringExtra("eraseImage");
        // If the "eraseImage" extra is missing, the File constructor throws here, and
        // InitBackgroundTask's catch shows the error toast and finishes.
        String pathName = new File(absolutePath).getPath();
        // With an empty path nothing is decoded and sourceBitmap stays null, so prepareBitmap
        // fails on getWidth(), sets loadFailed and the dismiss listener ends the activity.
        if (!pathName.isEmpty()) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Asks for 32-bit ARGB pixels so the image keeps an alpha channel that erasing can
                // write to.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap decoded = BitmapFactory.decodeFile(pathName, options);
                // decodeFile returns null for a missing or unreadable file; that case is handled
                // here, apart from the exception path below.
                if (decoded == null) {
                    loadingHelper.showToast(getString(R.string.something_went_wrong));
                    finish();
                    return;
                }
                this.sourceBitmap = decoded;
            } catch (OutOfMemoryError | Exception e) {
                e.printStackTrace();
                loadingHelper.showToast(getString(R.string.something_went_wrong));
                finish();
                return;
            }
        }
        // Scaling a large bitmap runs off the main thread; this method itself runs on the main
        // thread via InitBackgroundTask.
        new Thread(() -> prepareBitmap()).start();
        // The dismiss listener is the handoff: prepareBitmap dismisses the dialog from the worker,
        // and onLoadDismissed then decides between finishing and setupEraser.
        this.loadingHelper.loadingDialog.setOnDismissListener(dialog -> onLoadDismissed(dialog));
    }

    private void bindViews() {
        headerText = findViewById(R.id.headertext);

        undoCounter = findViewById(R.id.tv_undo_counter);
        redoCounter = findViewById(R.id.tv_redo_counter);


        autoLabel = findViewById(R.id.tv_auto);
        restoreLabel = findViewById(R.id.tv_restore);
        zoomLabel = findViewById(R.id.tv_zoom);

        this.backgroundImage = findViewById(R.id.tbg_img);
        this.backgroundButton = findViewById(R.id.iv_bg);
        this.undoButton = findViewById(R.id.iv_undo);
        this.redoButton = findViewById(R.id.iv_redo);
        this.autoIcon = findViewById(R.id.iv_auto);
        this.restoreIcon = findViewById(R.id.iv_restore);
        this.zoomIcon = findViewById(R.id.iv_zoom);
        ImageView saveButton = findViewById(R.id.save_image_btn);

        this.mainLayout = findViewById(R.id.main_rel);
        this.seekbarLayout = findViewById(R.id.rl_seekbar);
        this.autoSeekbarLayout = findViewById(R.id.ll_seekbar_auto);

        LinearLayout autoLayout = findViewById(R.id.ll_auto);
        LinearLayout restoreLayout = findViewById(R.id.ll_restore);
        LinearLayout zoomLayout = findViewById(R.id.ll_zoom);

        // All these buttons go through onClick, which does nothing until eraserView exists.
        this.backgroundButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        this.undoButton.setOnClickListener(this);
        this.redoButton.setOnClickListener(this);
        autoLayout.setOnClickListener(this);
        restoreLayout.setOnClickListener(this);
        zoomLayout.setOnClickListener(this);

        this.offsetSeekBar = findViewById(R.id.sb_seek_offset);
        SeekBar sizeSeekBar = findViewById(R.id.sb_size);
        this.autoSeekBar = findViewById(R.id.sb_auto);
        SeekBar thresholdSeekBar = findViewById(R.id.sb_threshold);

        // One listener serves both offset bars, so the auto and restore bars write the same eraser
        // offset.
        OffsetSeekListener offsetSeekListener = new OffsetSeekListener();
        this.offsetSeekBar.setOnSeekBarChangeListener(offsetSeekListener);
        this.autoSeekBar.setOnSeekBarChangeListener(offsetSeekListener);

        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean byUser) {
                if (eraserView != null) {
                    // Radius is the progress plus 2, so progress 0 still gives a radius of 2
                    // instead of zero.
                    eraserView.setRadius(progress + 2);
                    eraserView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) { }
        });
        thresholdSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean byUser) { }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) { }

            // The threshold is applied only when the finger lifts, so fillWithLastColor runs once
            // per adjustment and not on every drag step; the threshold is progress plus 10, so
            // progress 0 gives 10.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (eraserView != null) {
                    eraserView.setThreshold(seekBar.getProgress() + 10);
                    eraserView.fillWithLastColor();
                }
            }
        });
    }



    /**
     * Saves the result bitmap as a PNG and returns its path, or null if nothing was saved.
     * */

    private String saveBitmapToFile(Boolean isSharable) throws Throwable {
        // Stays null on every failure path, which the Rx chain then delivers as an error.
        String absolutePath = null;
        try {
            // A null or recycled bitmap means no final image was obtained, so nothing is written.
            if (resultBitmap != null && !resultBitmap.isRecycled()) {
                try {
                    String outputPath = loadingHelper.getPicturesDirPath();
                    // The file name is fixed, so each save overwrites the previous one;
                    // FileOutputStream truncates an existing file before writing.
                    File outputFile = new File(outputPath, AppConstants.erasedImageName + ".png");
                    outputFile.createNewFile();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 is ignored. Encoding goes to
                    // memory first, and the file is written in one call.
                    resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    byte[] bitmapdata = bos.toByteArray();
                    // try-with-resources closes the stream even when write or flush throws.
                    try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                        fos.write(bitmapdata);
                        fos.flush();
                    }
                    absolutePath = outputFile.getPath();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
        return absolutePath;
    }


    // Scales the source image to fit the available screen area
    private void prepareBitmap() {
        try {
            // Scales when either side is larger than the area, or when both sides are smaller.
            // Example with a 1080x1890 area: 2000x1000 scales (too wide), 500x500 scales (both
            // smaller), 1080x900 stays as is (width equal, height smaller).
            if (sourceBitmap.getWidth() > maxWidth || sourceBitmap.getHeight() > maxHeight
                    ||
                    ( (sourceBitmap.getWidth() < maxWidth) && (sourceBitmap.getHeight() < maxHeight)) ) {
                sourceBitmap = BitmapUtils.scaleToFit(sourceBitmap, maxWidth, maxHeight);

            }
            // A null result from scaleToFit counts as a failed load and is acted on in
            // onLoadDismissed.
            if (sourceBitmap == null) {
                loadFailed = true;
            }
            Thread.sleep(100);
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
            loadFailed = true;
            loadingHelper.dismissDialog();
        }
        // Dismissing the dialog fires the listener set in loadSourceImage, which continues the
        // flow on success or failure.
        loadingHelper.dismissDialog();
    }

    /**
     * Called from the loading dialog's dismiss listener; either shows the error and finishes, or
     * builds the editor.
     */
    private void onLoadDismissed(DialogInterface dialogInterface) {
        if (loadFailed) {
            Toast.makeText(this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setupEraser();
    }

    private void setupEraser() {
        if (sourceBitmap != null) {

            //setting up eraser view
            eraserView.setImageBitmap(sourceBitmap);
            // The preview beside the eraser is a green-tinted copy of the image, and building it
            // also refreshes patternShader.
            previewImage.setImageBitmap(createPatternBitmap(sourceBitmap));
            // Touch stays off and mode 0 is set until a tool is chosen in onClick.
            eraserView.enableTouch(false);
            eraserView.setMODE(0);
            eraserView.invalidate();

            //Setting up layout for overlay
            RelativeLayout parentLayout = findViewById(R.id.main_rel_parent);
            RelativeLayout.LayoutParams parentLayoutParams = (RelativeLayout.LayoutParams) parentLayout.getLayoutParams();

            // A full-size OverlayView is added to the outer layout and handed to the eraser as its
            // shader view.
            OverlayView overlayView = new OverlayView(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            overlayView.setLayoutParams(layoutParams);
            parentLayout.addView(overlayView);

            eraserView.setShaderView(overlayView);
            // The container is cleared and its zoom reset to 1 before the preview and eraser are
            // added. The eraser goes in after the preview so it draws on top.
            this.mainLayout.removeAllViews();
            this.mainLayout.setScaleX(1.0f);
            this.mainLayout.setScaleY(1.0f);
            this.mainLayout.addView(this.previewImage);
            this.mainLayout.addView(eraserView);


            // Setting the layout params the layout already has asks for a new layout pass after
            // the child changes.
            parentLayout.setLayoutParams(parentLayoutParams);
            this.eraserView.invalidate();
            this.previewImage.setVisibility(View.VISIBLE);

            // Each callback swaps the button between its active and dimmed drawable, enables or
            // disables it, and shows the step count; updateCounterButton moves the work to the UI
            // thread.
            this.eraserView.setUndoRedoListener(new EraserView.UndoRedoListener() {

                @Override
                public void setUndoEnabled(boolean isEnabled, int counter) {
                    if (isEnabled) {
                        updateCounterButton(undoCounter, counter, undoButton, R.drawable.salic_undo, true);
                        return;
                    }
                    updateCounterButton(undoCounter, counter, undoButton, R.drawable.salic_undo_1, false);
                }


                @Override
                public void setRedoEnabled(boolean isEnabled, int counter) {
                    if (isEnabled) {
                        updateCounterButton(redoCounter, counter, redoButton, R.drawable.salic_redo, true);
                        return;
                    }
                    updateCounterButton(redoCounter, counter, redoButton, R.drawable.salic_redo_1, false);
                }
            });
            // Recycled here, after both eraserView and createPatternBitmap have received it;
            // onDestroy later finds it already recycled.
            this.sourceBitmap.recycle();
            this.eraserView.setActionListener(new EraserView.ActionListener() {

                // Hides the seek bars while a finger is down on the image and shows them again on
                // lift; other actions leave them unchanged.
                private void setSeekbarVisibility(int action) {
                    if (action == MotionEvent.ACTION_DOWN) {
                        seekbarLayout.setVisibility(View.GONE);
                    }
                    if (action == MotionEvent.ACTION_UP) {
                        seekbarLayout.setVisibility(View.VISIBLE);
                    }
                }


                @Override
                public void onTouchAction(int action) {
                    // Posted with runOnUiThread so the visibility change runs on the main thread
                    // whatever thread reports the touch.
                    runOnUiThread(() -> setSeekbarVisibility(action));
                }

                @Override
                public void onStrokeFinished(int modeType) {
                    SalEraserActivity.this.runOnUiThread(() -> {
                    });
                }
            });
        }
    }

    /**
     * Posted from onCreate with a 100 ms delay on the container view, so it runs on the main
     * thread after onCreate returns; it draws the first background and then starts loading the
     * image.
     */
    class InitBackgroundTask implements Runnable {

        @Override
        public void run() {
            try {
                // The first background always tiles tbg1, and backgroundBitmap is built from the
                // same drawable.
                Bitmap bitmap = BitmapUtils.createTiledBitmap(SalEraserActivity.this, R.drawable.tbg1, maxWidth, maxHeight);
                if (bitmap != null && !bitmap.isRecycled()) {
                    backgroundImage.setImageBitmap(bitmap);
                }
                backgroundBitmap = BitmapUtils.createCircleBitmap(SalEraserActivity.this, R.drawable.tbg1);
                // Any exception from loading, including a missing extra, is caught below and ends
                // the activity with a toast.
                loadSourceImage();
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
                loadingHelper.showToast(getString(R.string.something_went_wrong));
                finish();
            }
        }
    }

    /**
     * Clicks handling
     * */
    private void switchBackground() {
        // Cycles 1→2→3→4→5→1. Each tap tiles the drawable the button was showing and sets the
        // button to the next one; for example, index 2 tiles tbg2, sets the button to tbg3 and
        // moves to 3.
        Bitmap resource;
        int i = this.backgroundIndex;
        if (i == 1) {
            this.backgroundIndex = 2;
            // Clears the view's reference to the previous full-screen tile before a new one is
            // created.
            this.backgroundImage.setImageBitmap(null);
            resource = BitmapUtils.createTiledBitmap(this, R.drawable.tbg1, this.maxWidth, this.maxHeight);
            if (resource != null && !resource.isRecycled()) {
                this.backgroundImage.setImageBitmap(resource);
            }
            this.backgroundButton.setBackgroundResource(R.drawable.tbg2);
            // backgroundBitmap always follows the tiled drawable, here tbg1.
            backgroundBitmap = BitmapUtils.createCircleBitmap(this, R.drawable.tbg1);
        } else if (i == 2) {
            this.backgroundIndex = 3;
            this.backgroundImage.setImageBitmap(null);
            resource = BitmapUtils.createTiledBitmap(this, R.drawable.tbg2, this.maxWidth, this.maxHeight);
            if (resource != null && !resource.isRecycled()) {
                this.backgroundImage.setImageBitmap(resource);
            }
            this.backgroundButton.setBackgroundResource(R.drawable.tbg3);
            backgroundBitmap = BitmapUtils.createCircleBitmap(this, R.drawable.tbg2);

        } else if (i == 3) {
            this.backgroundIndex = 4;
            this.backgroundImage.setImageBitmap(null);
            resource = BitmapUtils.createTiledBitmap(this, R.drawable.tbg3, this.maxWidth, this.maxHeight);
            if (resource != null && !resource.isRecycled()) {
                this.backgroundImage.setImageBitmap(resource);
            }
            this.backgroundButton.setBackgroundResource(R.drawable.tbg4);
            backgroundBitmap = BitmapUtils.createCircleBitmap(this, R.drawable.tbg3);
        } else if (i == 4) {
            this.backgroundIndex = 5;
            this.backgroundImage.setImageBitmap(null);
            resource = BitmapUtils.createTiledBitmap(this, R.drawable.tbg4, this.maxWidth, this.maxHeight);
            if (resource != null && !resource.isRecycled()) {
                this.backgroundImage.setImageBitmap(resource);
            }
            this.backgroundButton.setBackgroundResource(R.drawable.tbg);
            backgroundBitmap = BitmapUtils.createCircleBitmap(this, R.drawable.tbg4);
        } else if (i == 5) {
            this.backgroundIndex = 1;
            this.backgroundImage.setImageBitmap(null);
            resource = BitmapUtils.createTiledBitmap(this, R.drawable.tbg, this.maxWidth, this.maxHeight);
            if (resource != null && !resource.isRecycled()) {
                this.backgroundImage.setImageBitmap(resource);
            }
            this.backgroundButton.setBackgroundResource(R.drawable.tbg1);
            backgroundBitmap = BitmapUtils.createCircleBitmap(this, R.drawable.tbg);
        }
    }


    /**
     * Returns a copy of the input with a translucent green wash, and as a side effect sets
     * patternShader to a repeating shader over a screen-fitted copy.
     */
    public Bitmap createPatternBitmap(Bitmap inputBitmap) {
        Bitmap newBitmap = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), inputBitmap.getConfig());
        Canvas srcCanvas = new Canvas(newBitmap);
        // newBitmap is cleared and the input drawn onto it, giving a plain copy that scaleToFit
        // then fits to maxWidth by maxHeight for the shader.
        srcCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        srcCanvas.drawBitmap(inputBitmap, 0.0f, 0.0f, null);
        patternShader = new BitmapShader(BitmapUtils.scaleToFit(newBitmap, this.maxWidth, this.maxHeight), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        Bitmap resultBitmap = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), inputBitmap.getConfig());
        Canvas dstCanvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        // Alpha 80 out of 255 is about 31% opacity.
        paint.setAlpha(80);
        dstCanvas.drawBitmap(inputBitmap, 0.0f, 0.0f, null);
        // drawPaint covers the whole canvas with source-over blending, so transparent areas of the
        // input get the green tint too.
        dstCanvas.drawPaint(paint);

        return resultBitmap;
    }

    /**
     * Each tab selector first turns all three tool icons and labels white through resetToolColors,
     * then colors only its own pair.
     */
    public void selectAutoTab() {
        resetToolColors();
        this.autoIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
        this.autoLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
    }

    public void selectRestoreTab() {
        resetToolColors();
        this.restoreIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
        this.restoreLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
    }

    public void selectZoomTab() {
        resetToolColors();
        this.zoomIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
        this.zoomLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
    }


    /**
     * Maps bar progress to an offset of progress minus 100, so progress 100 gives 0 and progress 0
     * gives -100; selectTool uses the reverse mapping, offset plus 100.
     */
    class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
            if (eraserView != null) {
                eraserView.setOffset(progress - 100);
                eraserView.invalidate();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekbar) { }

        @Override
        public void onStopTrackingTouch(SeekBar seekbar) { }
    }

    /**
     * Called from EraserView's undo and redo callbacks, which can run on the worker threads
     * started in onClick.
     */
    public void updateCounterButton(final TextView counterView, final int count, final ImageView buttonView, final int drawableID, final boolean isEnabled) {
        // View changes must run on the main thread, so the update is posted there; exceptions are
        // logged and dropped.
        runOnUiThread(() -> {
            try {
                buttonView.setImageResource(drawableID);
                buttonView.setEnabled(isEnabled);
                counterView.setText(String.valueOf(count));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Sets all three tool icons and labels to white, clearing any earlier highlight.
     */
    public void resetToolColors() {
        this.autoIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
        this.restoreIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
        this.zoomIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
        this.autoLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        this.restoreLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        this.zoomLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
    }

    /**
     * Accepts the ids of the three tool layouts; other ids change only the preview visibility and
     * the scale call.
     */
    public void selectTool(int toolId) {
        if (toolId == R.id.ll_auto) {
            // Puts the bar at the eraser's current offset plus 100 so the thumb matches the value
            // set by OffsetSeekListener.
            this.autoSeekBar.setProgress(this.eraserView.getOffset() + 100);
            this.autoSeekbarLayout.setVisibility(View.VISIBLE);
            this.headerText.setText(getResources().getString(R.string.auto));
            selectAutoTab();
        }
        if (toolId == R.id.ll_restore) {
            this.offsetSeekBar.setProgress(this.eraserView.getOffset() + 100);
            this.autoSeekbarLayout.setVisibility(View.GONE);
            this.headerText.setText(getResources().getString(R.string.restore));
            selectRestoreTab();
        }
        if (toolId == R.id.ll_zoom) {
            this.autoSeekbarLayout.setVisibility(View.GONE);
            this.headerText.setText(getResources().getString(R.string.zoom));
            selectZoomTab();
        }

        // The tinted preview is shown only in restore mode and hidden for the other tools.
        if (toolId == R.id.ll_restore) this.previewImage.setVisibility(View.VISIBLE);
        else this.previewImage.setVisibility(View.GONE);

        // When entering auto or restore, the eraser gets the container's current X scale, which
        // may have been changed while zoom was active.
        if (toolId != R.id.ll_zoom) {
            eraserView.applyScale(this.mainLayout.getScaleX());
        }
    }

    @Override
    public void onBackPressed() {
        // Releases the eraser before leaving; it may still be null if loading never reached
        // setupEraser.
        if(eraserView!=null){
            eraserView.release();
        }
        Intent intent = new Intent();
        // Back always reports RESULT_CANCELED with "isEraseApplied" set to "no".
        intent.putExtra("isEraseApplied", "no");
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
        finish();
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public void onClick(View view) {
        // eraserView is created in onCreate, so this check passes for every click after that.
        if (this.eraserView != null) {
            switch (view.getId()) {
                case R.id.iv_bg:
                    switchBackground();
                    break;
                case R.id.iv_redo:
                    // Redo and undo run on worker threads and dismiss the loading dialog when they
                    // finish; only undo shows the dialog first.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                SalEraserActivity.this.eraserView.redo();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            loadingHelper.dismissDialog();
                        }
                    }.start();
                    return;
                case R.id.iv_undo:
                    loadingHelper.showProgress(getString(R.string.please_wait));
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                SalEraserActivity.this.eraserView.undo();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            loadingHelper.dismissDialog();
                        }
                    }.start();
                    return;
                case R.id.ll_auto:
                    selectTool(R.id.ll_auto);
                    this.eraserView.enableTouch(true);
                    // Removing the container's touch listener lets touches reach the eraser; auto
                    // sets mode 2 and restore sets mode 4.
                    this.mainLayout.setOnTouchListener(null);
                    this.eraserView.setMODE(2);
                    this.eraserView.invalidate();
                    return;
                case R.id.ll_restore:
                    selectTool(R.id.ll_restore);
                    this.eraserView.enableTouch(true);
                    this.mainLayout.setOnTouchListener(null);
                    this.eraserView.setMODE(4);
                    this.eraserView.invalidate();
                    return;
                case R.id.ll_zoom:
                    this.eraserView.enableTouch(false);
                    // Zoom turns off eraser touch and gives the container a
                    // TransformTouchListener, so gestures act on the container instead of the
                    // image.
                    TransformTouchListener transformTouchListener = new TransformTouchListener();
                    this.mainLayout.setOnTouchListener(transformTouchListener);
                    selectTool(R.id.ll_zoom);
                    this.eraserView.setMODE(0);
                    this.eraserView.invalidate();
                    return;
                case R.id.save_image_btn:
                    try {
                        // If this throws, resultBitmap stays null, saveBitmapToFile writes
                        // nothing, and the save ends in onError.
                        this.resultBitmap = this.eraserView.getFinalBitmap();
                    } catch (Exception | OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                    // The eraser is released after its final bitmap is taken and before the save
                    // starts.
                    this.eraserView.release();
                    startSave();
                    break;
                default:
                    break;
            }

        }
    }


    /**
     * Lifecycle methods
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.salactivity_eraser);

        this.loadingHelper = new AppUtils(this);
        this.loadingHelper.logModuleEvent("Auto Erase Activity");
        // Built in code rather than found in the layout; setupEraser later adds both views to the
        // container.
        this.eraserView = new EraserView(this);
        this.previewImage = new ImageView(this);


        bindViews();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        this.maxWidth = displayMetrics.widthPixels;
        // 150dp is taken off the screen height, converted by BitmapUtils.dpToPx, to leave room for
        // the bars above and below the image.
        this.maxHeight = displayMetrics.heightPixels - BitmapUtils.dpToPx(this, 150);
        this.backgroundIndex = 1;
        // The background and image load start only after this delayed task runs on the main
        // thread.
        this.mainLayout.postDelayed(new InitBackgroundTask(), 100);
    }

    @Override
    protected void onDestroy() {
        try {
            // sourceBitmap is usually already recycled by setupEraser; recycling an already
            // recycled bitmap again does nothing.
            if (this.sourceBitmap != null) {
                this.sourceBitmap.recycle();
                this.sourceBitmap = null;
            }
            if (this.resultBitmap != null) {
                this.resultBitmap.recycle();
                this.resultBitmap = null;
            }

            // Disposing cancels a save still running so its observer cannot call finish or
            // setResult after destruction.
            subscriptions.dispose();
            this.loadingHelper.dismissDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            // Dismissing here closes the loading dialog before the activity leaves the foreground;
            // errors are logged so super.onPause still runs.
            this.loadingHelper.dismissDialog();

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }


}
