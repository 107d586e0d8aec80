/*
 * Lets the user paint image stamps over a picture with a DrawView, switch to an eraser, clear the
 * strokes, and export the result. onCreate loads a picture from AppConstants.IMAGE_PATH, builds a
 * horizontal list of brush thumbnails, and sets the pen size, opacity and eraser seek bars. Done
 * draws mainLayout into a bitmap, trims its transparent border, and scales it to the picture's
 * size. That bitmap is then written as a PNG on an io thread, passed to the static editListener,
 * and the screen closes; Back instead writes SalFinalActivity.tempBitmap and closes. Locked
 * brushes are unlocked with a rewarded ad, and pendingPosition carries the chosen row from the
 * unlock dialog to the reward and dismissal callbacks.
 */
package com.callavex.women.salawar.photo.suit.salactivities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.constants.AppConstants;
import com.callavex.women.salawar.photo.suit.listeners.EditListener;
import com.callavex.women.salawar.photo.suit.utils.salmagicbrush.DrawView;
import com.callavex.women.salawar.photo.suit.utils.AppUtils;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as the click listener for the eraser toggle; the toolbar buttons use method references
 * instead.
 */
public class SalMagicBrushActivity extends AppCompatActivity implements View.OnClickListener {

    // ── Views ─────────────────────────────────────────────────────────────────
    private ImageView mainImage;
    private ImageView eraserButton;
    private RelativeLayout mainLayout;
    private RecyclerView brushRecycler;
    /**
     * Drawing surface stacked with the picture; its public mode field picks PAINT or ERASE, and
     * setBitmap gives it the stamp images for painting.
     */
    private DrawView drawView;

    /**
     * Static so the static updatePanelVisibility can reach them; onDestroy sets them to null, and
     * selectBrush returns early while they are null.
     */
    private static LinearLayout brushPanel;
    private static LinearLayout eraserPanel;
    /**
     * Its range is set in initSeekBars to 0..100, starting at 25.
     */
    public static AppCompatSeekBar eraserSeekBar;

    // ── Brush config ─────────────────────────────────────────────────────────
    private int maxBrushSize = 10;
    /**
     * With these values the pen seek bar gets a maximum of (10 - 4) / 1 = 6 steps and the starting
     * pen size is 4 + 10 = 14.
     */
    private int minBrushSize = 4;
    private int brushStep = 1;

    // ── State ────────────────────────────────────────────────────────────────
    private ArrayList<Bitmap> brushBitmaps = new ArrayList<>();
    private boolean isErasing = false;
    /**
     * Thumbnail resource ids in list order, so position i holds the id looked up for
     * "brush_image_" + (i + 1).
     */
    private ArrayList<Integer> brushIds = new ArrayList<>();
    private BrushAdapter brushAdapter;
    /**
     * Row whose unlock ad is showing; set only just before the ad is shown, read by onRewardEarned
     * and the dismissal callback, and put back to -1 after dismissal.
     */
    private int pendingPosition = -1;
    /**
     * Last brush row the user picked while it was accessible; restored as the highlighted row when
     * leaving eraser mode. Stays -1 until a row is clicked or unlocked.
     */
    private int selectedPosition = -1;
    /**
     * Both composites are disposed in onDestroy, so an export or save still running after the
     * screen closes cannot call back into it.
     */
    private CompositeDisposable loadDisposable = new CompositeDisposable();
    private CompositeDisposable saveDisposable = new CompositeDisposable();
    private AppUtils toolkit;
    /**
     * Its width and height set the size of the exported image in renderAndSaveImage.
     */
    private Bitmap mainBitmap;

    // ── Ads ──────────────────────────────────────────────────────────────────
    private RewardedAd rewardedAd;
    /**
     * Stored once so every show of the rewarded ad reports the reward to onRewardEarned.
     */
    private final OnUserEarnedRewardListener rewardListener =
            this::onRewardEarned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // toolkit must exist before any step below; initViews must run before the image, list,
        // draw view and seek bar steps, because they use the views it finds. If loadMainImage
        // calls finish(), onCreate still runs the remaining steps.
        super.onCreate(savedInstanceState);
        toolkit = new AppUtils(this);
        setContentView(R.layout.salactivity_magic_brush);
        toolkit.logModuleEvent("Magic Brush Activity");

        loadRewardAd();
        initViews();
        loadMainImage();
        setupBrushList();
        initDrawView();
        initSeekBars();
        setClickListeners();
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  INIT
    // ─────────────────────────────────────────────────────────────────────────

    private void initViews() {
        mainImage = findViewById(R.id.imageViewMain);
        ImageView doneBtn = findViewById(R.id.imageViewDone);
        ImageView resetBtn = findViewById(R.id.imageViewReset);
        ImageView backBtn = findViewById(R.id.imageViewBack);
        mainLayout = findViewById(R.id.relativeMain);
        brushRecycler = findViewById(R.id.recyclerView);
        brushPanel = findViewById(R.id.linearSeekBrush);
        eraserPanel = findViewById(R.id.linearEraser);
        drawView = findViewById(R.id.drawView);
        eraserSeekBar = findViewById(R.id.eraser_seek);
        eraserButton = findViewById(R.id.imageViewEraser);

        // Wire toolbar buttons
        doneBtn.setOnClickListener(this::onDoneClicked);
        resetBtn.setOnClickListener(this::onResetClicked);
        backBtn.setOnClickListener(this::onBackClicked);
    }

    private void loadMainImage() {
        // getPath only normalises the path string; the empty check catches an unset image path
        // before decoding.
        String path = new File(AppConstants.IMAGE_PATH).getPath();
        if (path.isEmpty()) {
            toolkit.showToast(getString(R.string.image_invalid));
            finish();
            return;
        }
        // decodeFile yields null when the file is missing or cannot be decoded, and the screen
        // then shows a message and closes.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            toolkit.showToast(getString(R.string.image_invalid));
            finish();
            return;
        }
        // Scaled to its own width and height; the result is what setMainBitmap shows and stores as
        // mainBitmap, replacing the bitmap set on the next line.
        Bitmap copy = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
        mainImage.setImageBitmap(bitmap);
        setMainBitmap(copy);
    }

    private void setupBrushList() {
        brushIds = new ArrayList<>();
        // Looks up the 17 names brush_image_1 to brush_image_17; the loop ends early only if a
        // lookup throws.
        for (int i = 1; i < 18; i++) {
            try {
                int id = getResources().getIdentifier(
                        "brush_image_" + i, "drawable", getPackageName());
                brushIds.add(id);
            } catch (Exception e) {
                break;
            }
        }
        // The adapter starts with row 0 selected, so the first bind of row 0 calls selectBrush(0)
        // and the first brush becomes the active stamp without a click.
        if (brushIds != null && brushIds.size() > 0) {
            brushAdapter = new BrushAdapter(0);
            brushRecycler.setAdapter(brushAdapter);
            brushRecycler.setLayoutManager(
                    new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        }
    }

    private void initDrawView() {
        // 4 + 10 = 14, the same size the pen seek bar gives at progress 0.
        drawView.setPenBrushSize(minBrushSize + maxBrushSize);
    }

    private void initSeekBars() {
        AppCompatSeekBar penseek = findViewById(R.id.pen_seek);
        AppCompatSeekBar penalphaseek = findViewById(R.id.seek_pen);
        // (10 - 4) / 1 = 6, so the pen seek bar runs from 0 to 6.
        penseek.setMax((maxBrushSize - minBrushSize) / brushStep);
        eraserSeekBar.setMax(100);
        eraserSeekBar.setProgress(25);

        penseek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Size is 14 minus progress times step: progress 0 gives 14, 3 gives 11, 6 gives 8, so
            // moving the bar right makes the pen thinner.
            final int max = maxBrushSize + minBrushSize;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress != maxBrushSize)
                    drawView.setPenBrushSize(max - (progress * brushStep));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        penalphaseek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Sets the opacity of the whole DrawView, not of single strokes: progress 255
                // gives 1.0 and 128 gives about 0.5.
                drawView.setAlpha(progress / 255f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void setClickListeners() {
        // Only the eraser button is routed to onClick.
        eraserButton.setOnClickListener(this);
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  CLICK HANDLERS
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    public void onClick(View v) {
        // Only eraser button uses the shared OnClickListener in this activity
        try {
            // Each tap flips between eraser and paint mode, swapping the button icon, the visible
            // settings panel and drawView.mode. A NullPointerException from any of these views is
            // swallowed by the catch below.
            if (v.getId() == R.id.imageViewEraser) {
                if (!isErasing) {
                    isErasing = true;
                    eraserButton.setImageResource(R.drawable.ic_paint);
                    eraserPanel.setVisibility(View.VISIBLE);
                    brushPanel.setVisibility(View.GONE);
                    drawView.mode = DrawView.DrawMode.ERASE;
                    if (brushAdapter != null) {
                        // -1 matches no row, so the highlight goes away and no rebind calls
                        // selectBrush while erasing.
                        brushAdapter.selectedIndex = -1;
                        brushAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (brushAdapter != null) {
                        // Restoring the remembered row makes its rebind call selectBrush again,
                        // which reloads its stamp; if no row was ever chosen, selectedPosition is
                        // -1 and nothing is highlighted.
                        brushAdapter.selectedIndex = selectedPosition;
                        brushAdapter.notifyDataSetChanged();
                    }
                    isErasing = false;
                    eraserButton.setImageResource(R.drawable.ic_erase);
                    brushPanel.setVisibility(View.VISIBLE);
                    eraserPanel.setVisibility(View.GONE);
                    drawView.mode = DrawView.DrawMode.PAINT;
                }
            }
        } catch (NullPointerException e) {
            // Ignored
        }
    }

    /**
     * Done — export the drawn canvas as a new bitmap and close the screen
     */
    private void onDoneClicked(View v) {
        try {
            // Both settings panels are hidden before the capture and export start.
            eraserPanel.setVisibility(View.GONE);
            brushPanel.setVisibility(View.GONE);
            exportImage();
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * Reset — clears all drawing after confirmation
     */
    private void onResetClicked(View v) {
        showResetDialog();
    }

    /**
     * Back — explicitly triggers the same save/exit flow as onBackPressed()
     */
    private void onBackClicked(View v) {
        // Same path as the system back key: it writes SalFinalActivity.tempBitmap, not the current
        // drawing.
        saveImage();
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  BRUSH SELECTION
    // ─────────────────────────────────────────────────────────────────────────

    private void selectBrush(int position) {
        // The panels are null after onDestroy, and the method then does nothing.
        if (brushPanel == null) return;
        if (eraserPanel == null) return;

        // Choosing any brush always leaves eraser mode and shows the pen panel.
        isErasing = false;
        eraserButton.setImageResource(R.drawable.ic_erase);
        brushPanel.setVisibility(View.VISIBLE);
        eraserPanel.setVisibility(View.GONE);
        drawView.mode = DrawView.DrawMode.PAINT;

        brushBitmaps.clear();

        // Each thumbnail id is paired with its own stamp drawable by comparing resource ints; when
        // no id matches, the list stays empty and drawView gets an empty list.
        if (brushIds.get(position) == R.drawable.brush_image_1)
            brushBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.d));
        else if (brushIds.get(position) == R.drawable.brush_image_2)
            brushBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.e));
        else if (brushIds.get(position) == R.drawable.brush_image_3)
            brushBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.f));
        else if (brushIds.get(position) == R.drawable.brush_image_4)
            brushBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.g));
        else if (brushIds.get(position) == R.drawable.brush_image_5)
            brushBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.h));
        else if (brushIds.get(position) == R.drawable.brush_image_6)
            brushBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.i));
        else if (brushIds.get(position) == R.drawable.brush_image_7)
            brushBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.j));
        else if (brushIds.get(position) == R.drawable.brush_image_8)
            brushBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.k));
        else if (brushIds.get(position) == R.drawable.brush_image_9)
            brushBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.l));
        else if (brushIds.get(position) == R.drawable.brush_image_10)
            brushBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.m));
        else if (brushIds.get(position) == R.drawable.brush_image_11)
            brushBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.n));
        else if (brushIds.get(position) == R.drawable.brush_image_12)
            brushBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.o));
        else if (brushIds.get(position) == R.drawable.brush_image_13)
            brushBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.p));
        else if (brushIds.get(position) == R.drawable.brush_image_14)
            brushBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.t));
        else if (brushIds.get(position) == R.drawable.brush_image_15)
            brushBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.u));
        else if (brushIds.get(position) == R.drawable.brush_image_16)
            brushBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.v));
        else if (brushIds.get(position) == R.drawable.brush_image_17)
            brushBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.w));
        else {
            drawView.setBitmap(brushBitmaps);
            return;
        }

        drawView.setBitmap(brushBitmaps);
    }

    private void setMainBitmap(Bitmap bitmap) {
        // Also records the bitmap whose size the export is scaled to.
        mainImage.setImageBitmap(bitmap);
        mainBitmap = bitmap;
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  REWARDED AD HELPERS
    // ─────────────────────────────────────────────────────────────────────────

    private void loadRewardAd() {
        // Built on each call but attached only to an ad that finishes loading.
        final FullScreenContentCallback callback = new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // A rewarded ad is shown only once, so the reference is dropped and a new ad is
                // loaded at the end.
                rewardedAd = null;
                // True only if the reward was saved for this row; the unlocked row then becomes
                // the selected one, and the rebind applies its stamp. If the ad was closed without
                // a reward, the row stays locked and the selection is unchanged.
                if (toolkit.isBrushAccessible(pendingPosition) && brushAdapter != null) {
                    selectedPosition = pendingPosition;
                    brushAdapter.selectedIndex = pendingPosition;
                    brushAdapter.notifyDataSetChanged();
                }
                pendingPosition = -1;
                loadRewardAd();
            }
        };

        // A load is started only while no ad is held, so repeat calls do not replace a ready ad.
        if (rewardedAd == null) {
            RewardedAd.load(this,
                    getString(R.string.reward_ad_id),
                    AppUtils.buildAdRequest(),
                    new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(RewardedAd ad) {
                            // The callback is attached at load time so dismissal is handled for
                            // whichever show follows.
                            rewardedAd = ad;
                            rewardedAd.setFullScreenContentCallback(callback);
                        }
                    });
        }
    }

    private void onRewardEarned(RewardItem rewardItem) {
        // Saves the unlock for the row in pendingPosition; the dismissal callback checks it later
        // through isBrushAccessible.
        toolkit.saveBrushUnlocked(pendingPosition);
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  PANEL VISIBILITY
    // ─────────────────────────────────────────────────────────────────────────

    public static void updatePanelVisibility(boolean hidePanels) {
        // Uses the static DrawView.isEraserMode, not this activity's isErasing, to choose which
        // panel to show. Showing one panel does not hide the other. It needs the static panels,
        // which are set only while the activity is alive.
        if (hidePanels) {
            brushPanel.setVisibility(View.GONE);
            eraserPanel.setVisibility(View.GONE);
        } else if (!DrawView.isEraserMode) {
            brushPanel.setVisibility(View.VISIBLE);
        } else {
            eraserPanel.setVisibility(View.VISIBLE);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  EDIT LISTENER
    // ─────────────────────────────────────────────────────────────────────────

    public void setEditListener(EditListener editListener) {
        // A null listener is ignored and the previous one is kept; the static field is shared by
        // every instance and read when an export finishes.
        if (editListener != null) {
            SalMagicBrushActivity.editListener = editListener;
        }
    }

    public static EditListener editListener;

    // ─────────────────────────────────────────────────────────────────────────
    //  SAVE
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    public void onBackPressed() {
        // Does not call super; the screen closes from the save observer once saving ends.
        saveImage();
    }

    private void saveImage() {
        // The progress dialog is shown on the main thread, the file work runs on an io thread, and
        // results return on the main thread. The observer is added to saveDisposable so onDestroy
        // can cancel it.
        toolkit.showProgress(getString(R.string.please_wait));
        DisposableObserver<Boolean> observer = createSaveObserver();
        createSaveObservable().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        saveDisposable.add(observer);
    }

    private Observable<Boolean> createSaveObservable() {
        // A single TRUE is emitted only to run saveFinalImage once; its value is not used.
        return Observable.just(Boolean.TRUE)
                .map(this::saveFinalImage);
    }

    private DisposableObserver<Boolean> createSaveObserver() {
        return new DisposableObserver<Boolean>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable throwable) {
                // Any throwable from saveFinalImage arrives here; the screen then stays open.
                toolkit.dismissDialog();
                toolkit.showToast(getString(R.string.something_went_wrong));
            }

            @Override
            public void onNext(Boolean success) {
                // The screen closes after every result, showing a message first when saving
                // returned false.
                toolkit.dismissDialog();
                if (!success) {
                    toolkit.showToast(getString(R.string.something_went_wrong));
                }
                SalMagicBrushActivity.this.finish();
            }
        };
    }

    /**
     * Writes SalFinalActivity.tempBitmap as a PNG named AppConstants.imageName + ".png" in the
     * pictures folder. When tempBitmap is null nothing is written and the result is still true. An
     * IOException gives false; other throwables reach the observer's onError.
     */
    private Boolean saveFinalImage(Boolean input) throws Throwable {
        if (SalFinalActivity.tempBitmap != null) {
            try {
                String path = toolkit.getPicturesDirPath();
                File file = new File(path, AppConstants.imageName + ".png");
                // createNewFile only returns false when the file already exists; FileOutputStream
                // still overwrites its contents.
                file.createNewFile();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The whole image is encoded into memory first and then written in one call; PNG
                // is lossless, so the quality value has no effect.
                SalFinalActivity.tempBitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                byte[] bitmapData = bos.toByteArray();
                // try-with-resources closes the stream even when write throws.
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(bitmapData);
                    fos.flush();
                }
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  EXPORT
    // ─────────────────────────────────────────────────────────────────────────

    private void showResetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.reset);
        builder.setMessage(R.string.alert_dialog_reset);
        // Yes clears the drawing through onResetConfirmed; No only closes the dialog.
        builder.setPositiveButton(R.string.yes_button,
                (dialog, which) -> onResetConfirmed(dialog, which));
        builder.setNegativeButton(R.string.no_button,
                (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    private void exportImage() {
        // captureView draws the layout on the main thread before subscribing; only scaling and
        // file writing move to the io thread. The observer is added to loadDisposable for
        // onDestroy.
        toolkit.showProgress(getString(R.string.please_wait));
        DisposableObserver<Bitmap> observer = createLoadObserver();
        Bitmap layoutbm = captureView(mainLayout);
        createLoadObservable(layoutbm).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        loadDisposable.add(observer);
    }

    private Observable<Bitmap> createLoadObservable(Bitmap layoutbm) {
        // The TRUE is only a trigger; layoutbm is captured by the lambda and rendered once.
        return Observable.just(Boolean.TRUE)
                .map(input -> renderAndSaveImage(layoutbm, input));
    }

    private DisposableObserver<Bitmap> createLoadObserver() {
        return new DisposableObserver<Bitmap>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable throwable) {
                toolkit.dismissDialog();
                toolkit.showToast(getString(R.string.something_went_wrong));
            }

            @Override
            public void onNext(Bitmap result) {
                // A valid, unrecycled bitmap goes to the shared editListener if one is set; the
                // screen closes either way.
                toolkit.dismissDialog();
                if (result != null && !result.isRecycled()) {
                    if (editListener != null)
                        SalMagicBrushActivity.editListener.onMagicBitmapReady(result);
                }
                else
                    toolkit.showToast(getString(R.string.image_invalid));
                SalMagicBrushActivity.this.finish();
            }
        };
    }

    private Bitmap renderAndSaveImage(Bitmap layoutbm, Boolean input) throws Throwable {
        // The trimmed capture is stretched to the picture's size; for example a 900x1200 crop with
        // a 1800x2400 picture is doubled in both directions, and a crop with a different aspect
        // ratio gets distorted.
        Bitmap resultbm = Bitmap.createScaledBitmap(layoutbm, mainBitmap.getWidth(), mainBitmap.getHeight(), true);

        if (resultbm != null) {
            try {
                String path = toolkit.getPicturesDirPath();
                // Same file name as saveFinalImage, so both flows write to the same file.
                File file = new File(path, AppConstants.imageName + ".png");
                file.createNewFile();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                resultbm.compress(Bitmap.CompressFormat.PNG, 100 /*ignored*/, bos);
                byte[] bitmapData = bos.toByteArray();
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(bitmapData);
                    fos.flush();
                }
            } catch (IOException e) {
                // A write failure returns null.
                return null;
            }
        }
        return resultbm;


    }
    private Bitmap captureView(View view)
    {
        // ARGB_8888 keeps the alpha channel that trimTransparentBorder reads. view.draw renders
        // the layout and its children as they look now. Any exception, such as createBitmap
        // refusing a view with zero width or height, or running out of memory, returns null.
        Bitmap bitmap;
        try {
            // Create a bitmap with the same size and configuration as the view
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                            Bitmap.Config.ARGB_8888 );
            Canvas canvas=new Canvas(bitmap);
            view.draw(canvas);

            return trimTransparentBorder(bitmap);

        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Returns the smallest crop that holds every pixel with non-zero alpha, or null when none
     * does. It reads each pixel with getPixel, so the cost grows with width times height.
     */
    Bitmap trimTransparentBorder(Bitmap bm) {
        int l = bm.getWidth();
        // l and t start past the far edge and r and b before the near edge, so the first visible
        // pixel sets all four bounds.
        int r = -1;
        int t = bm.getHeight();
        int b = -1;

        // Find the bounds of all non-transparent pixels
        for (int y = 0; y < bm.getHeight(); y++) {
            for(int x = 0; x < bm.getWidth(); x++) {
                // Alpha is the most significant 8 bits
                int pix = bm.getPixel(x,y) >> (8 * 3);
                // Alpha is a byte, so 255 is max
                boolean visible = (pix & 0xFF) > 0;
                if (visible) {
                    if (x < l) l = x;
                    if (x > r) r = x;
                    if (y < t) t = y;
                    if (y > b) b = y;
                }
            }
        }

        // No visible pixel leaves r = -1 < l = width.
        if (r < l || b < t) {
            // image is completely transparent
            return null;
        }

        // Bounds are inclusive: visible x from 10 to 109 and y from 20 to 219 give a 100x200 crop
        // starting at (10, 20).
        return Bitmap.createBitmap(bm, l, t, r - l + 1, b - t + 1);
    }
    private void onResetConfirmed(DialogInterface dialog, int which) {
        if (drawView != null) {
            // Clears only the strokes on drawView; the picture in mainImage is unchanged.
            drawView.clear();
        }
        if (dialog != null) dialog.dismiss();
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  ACTIVITY LIFECYCLE
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    protected void onDestroy() {
        // The static view fields are set to null so they do not keep this screen's views after it
        // is gone. Disposing both composites stops pending observers from showing messages or
        // calling finish, and any exception here is swallowed.
        try {
            super.onDestroy();
            eraserSeekBar = null;
            eraserPanel = null;
            brushPanel = null;
            saveDisposable.dispose();
            loadDisposable.dispose();
            toolkit.dismissDialog();
        } catch (Exception e) {
            // Ignored
        }
    }

    // ── BrushAdapter ─────────────────────────────────────────────────────────

    private class BrushAdapter extends RecyclerView.Adapter<BrushAdapter.BrushViewHolder> {

        /**
         * Row to highlight, or -1 for none. Binding that row calls selectBrush, so its stamp is
         * applied again on every rebind, not only on a click.
         */
        int selectedIndex;

        BrushAdapter(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        @NonNull
        @Override
        public BrushViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.salitem_brush, parent, false);
            return new BrushViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull BrushViewHolder holder, int position) {
            if (selectedIndex == position) {
                selectBrush(position);
                holder.itemLayout.setBackground(
                        ContextCompat.getDrawable(getApplicationContext(), R.drawable.salsquare_border));
            } else {
                holder.itemLayout.setBackgroundColor(
                        ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            }

            // The lock overlay covers every row the toolkit reports as not accessible.
            holder.lockedLayout.setVisibility(
                    toolkit.isBrushAccessible(position) ? View.GONE : View.VISIBLE);

            try {
                holder.brushImage.setImageResource(brushIds.get(position));
                // A new listener is set on each bind and keeps the position it was bound with.
                holder.brushImage.setOnClickListener(v -> onItemClicked(position, v));
            } catch (Exception ignored) {
            }
        }

        @Override
        public int getItemCount() {
            // Row count follows brushIds, including any 0 ids added during setup.
            return brushIds.size();
        }

        // ── Click handler ────────────────────────────────────────────────────

        private void onItemClicked(int position, View v) {
            // A locked row opens the unlock dialog. An open row is stored as both the remembered
            // and the highlighted row, and the full rebind applies its stamp.
            if (!toolkit.isBrushAccessible(position)) {
                showUnlockDialog(position);
            } else {
                selectedPosition = position;
                selectedIndex = position;
                notifyDataSetChanged();
            }
        }

        // ── Unlock dialog ────────────────────────────────────────────────────

        private void showUnlockDialog(int position) {
            // Cannot be cancelled by back or an outside tap, so it closes only through the cancel
            // icon or the watch row.
            Dialog dialog = new Dialog(SalMagicBrushActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.sallayout_dialog);

            ImageView ivCancel = dialog.findViewById(R.id.iv_cancel);
            ImageView ivFeature = dialog.findViewById(R.id.iv_feature);
            TextView tvTitle = dialog.findViewById(R.id.tv_title);
            TextView tvMessage = dialog.findViewById(R.id.tv_message);
            LinearLayout llWatch = dialog.findViewById(R.id.ll_watch);

            try {
                // Thumbnail loading errors, including running out of memory, only leave the
                // feature image empty.
                ivFeature.setImageResource(brushIds.get(position));
            } catch (Exception | OutOfMemoryError e) {
                // Ignored
            }

            String watchVideo = getString(R.string.watch_a_video) + " "
                    + getString(R.string.magic_brush);
            String unlock = getString(R.string.unlock) + " "
                    + getString(R.string.magic_brush);
            tvMessage.setText(watchVideo);
            tvTitle.setText(unlock);

            ivCancel.setOnClickListener(v -> {
                if (dialog.isShowing()) dialog.dismiss();
            });
            llWatch.setOnClickListener(v -> unlockWithVideo(dialog, position, v));
            dialog.show();
        }

        private void unlockWithVideo(Dialog dialog, int position, View v) {
            // The dialog closes first. An ad is shown only with a network and a loaded ad, and
            // pendingPosition is set only then; otherwise a load is started and the user gets a
            // message.
            if (dialog.isShowing()) dialog.dismiss();
            if (toolkit.isNetworkAvailable()) {
                if (rewardedAd != null) {
                    pendingPosition = position;
                    rewardedAd.show(SalMagicBrushActivity.this, rewardListener);
                } else {
                    loadRewardAd();
                    toolkit.showToast(getString(R.string.no_video_available));
                }
            } else {
                toolkit.showToast(getString(R.string.no_internet));
            }
        }

        // ── ViewHolder ───────────────────────────────────────────────────────

        class BrushViewHolder extends RecyclerView.ViewHolder {
            ImageView brushImage;
            RelativeLayout lockedLayout;
            RelativeLayout itemLayout;

            BrushViewHolder(@NonNull View itemView) {
                // Finds the thumbnail, the lock overlay and the row background used for
                // highlighting.
                super(itemView);
                brushImage = itemView.findViewById(R.id.imageView);
                lockedLayout = itemView.findViewById(R.id.relativeLocked);
                itemLayout = itemView.findViewById(R.id.relativeMain);
            }
        }
    }
}
