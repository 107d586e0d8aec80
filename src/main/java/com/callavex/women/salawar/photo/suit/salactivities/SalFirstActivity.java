/*
 * Lets the user lay a suit image over a photo read from the "filePath" intent extra, change the
 * backdrop to a bundled or picked image, erase parts of the photo and export the composed layout
 * as a PNG. Taps in the header and bottom menus go to handleMenuSelection, which changes the
 * DrawingView inside mainLayout, whether the suit overlay takes touches, and which panel or
 * thumbnail strip is visible. Locked suits are unlocked by watching a rewarded ad, and the unlock
 * is recorded in shared preferences. Exporting and the auto-erase step write PNG files on an
 * RxJava io thread, then show an interstitial before opening SalFinalActivity or
 * SalEraserActivity. The eraser screen's result replaces the DrawingView with one built on the
 * decoded erased image.
 */
package com.callavex.women.salawar.photo.suit.salactivities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.adapters.BottomMenuAdapter;
import com.callavex.women.salawar.photo.suit.adapters.EffectMenuAdapter;
import com.callavex.women.salawar.photo.suit.adapters.ThumbnailAdapter;
import com.callavex.women.salawar.photo.suit.constants.AppConstants;
import com.callavex.women.salawar.photo.suit.listeners.RecyclerItemClickListener;
import com.callavex.women.salawar.photo.suit.salmodels.ButtonModel;
import com.callavex.women.salawar.photo.suit.utils.DrawingView;
import com.callavex.women.salawar.photo.suit.utils.TouchTransformListener;
import com.callavex.women.salawar.photo.suit.utils.AppUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Only one DrawingView is on screen at a time. It is replaced rather than reset whenever a new
 * bitmap must be edited (after an eraser result or a reset), so code must always go through the
 * photoView field and never keep an older reference to it.
 */
public class SalFirstActivity extends AppCompatActivity {

    // UI
    private  DrawingView photoView;
    private AppUtils appUtils;
    private View rootView;
    private RecyclerView headerRecycler, bottomRecycler, suitRecycler;
    private EffectMenuAdapter headerAdapter;
    private BottomMenuAdapter bottomAdapter;
    private ThumbnailAdapter suitAdapter;
    /**
     * allLayout is the view that captureEditedBitmap draws into the exported bitmap. mainLayout is
     * the parent that the DrawingView is added to, and it is emptied before a replacement view is
     * added.
     */
    private RelativeLayout mainLayout, allLayout;
    private ImageView suitImage, backgroundImage;
    /**
     * distanceSeekBar drives the DrawingView's verticalOffset, eraseSeekBar the brush size,
     * opacitySeekBar the view alpha and seekBarContrast the contrast. Their listeners are attached
     * in setupSeekBarListeners, at the end of onCreate.
     */
    private AppCompatSeekBar distanceSeekBar, eraseSeekBar, opacitySeekBar, seekBarContrast;

    private LinearLayout layoutOpacityContrast, layoutErase;

    // Data
    private List<ButtonModel> headerButtons = new ArrayList<>();
    private List<ButtonModel> bottomButtons = new ArrayList<>();
    /**
     * suitThumbs and suitLarge are filled lazily from appUtils.getDrawableList and are read with
     * the same index. Strip position n therefore shows suitLarge.get(n), and index 0 hides the
     * overlay in showLargeSuit.
     */
    private ArrayList<Integer> suitThumbs = new ArrayList<>();
    private ArrayList<Integer> suitLarge = new ArrayList<>();
    /**
     * Both background lists get one extra element at index 0, ahead of the loaded drawables. Strip
     * position 0 is left to the image picker, and position n maps to backgroundLarge.get(n).
     */
    private ArrayList<Integer> backgroundThumbs = new ArrayList<>();
    private ArrayList<Integer> backgroundLarge = new ArrayList<>();

    // Media
    private Bitmap editedBitmap;
    /**
     * originalBitmap is decoded once in onCreate and kept so that a reset can rebuild the
     * DrawingView after an eraser result has replaced it. editedBitmap is non-null only while such
     * a result is loaded.
     */
    private Bitmap originalBitmap;

    /**
     * Each ad is loaded only while its field is null and is set back to null when dismissed, so a
     * shown ad is never reused. A new rewarded ad is requested on the next onResume, and a new
     * interstitial right after dismissal.
     */
    private RewardedAd rewardedAd;
    private InterstitialAd interstitialAd;
    // Modes
    private int thumbMode = 0; // 1 = suit, 2 = background
    /**
     * Holds the suit position whose reward is pending, with -1 meaning the reward goes to the
     * other branch of rewardCallback. It is set just before rewardedAd.show and cleared when that
     * ad is dismissed.
     */
    private int selectedIndex = -1;
    /**
     * The mode values only need to be distinct. activeMode takes idleMode or moveMode through
     * setActiveMode, while lastMode alternates between zoomMode and eraseMode to record what the
     * move button did last, so the next tap does the opposite.
     */
    private int idleMode = 0;
    private int moveMode = 1;
    private int activeMode = 0;
    private int zoomMode = 5;
    private int eraseMode = 6;
    private int lastMode = 6;
    /**
     * Opened on the REWARD_PREFS file. Unlocked suits are kept in a separate UNLOCKED_SUITS file,
     * which rewardCallback opens itself.
     */
    private SharedPreferences preferences;
    /**
     * Each listener is stored so the next setup call can remove it before adding its replacement.
     * Without that, rebuilding a menu or switching the strip between suits and backgrounds would
     * stack handlers, and one tap would fire several times.
     */
    private RecyclerItemClickListener headerClickListener, bottomClickListener, suitClickListener;

    // Disposables of the background work
    private CompositeDisposable saveDisposables = new CompositeDisposable();
    /**
     * These hold the observers for the export write and the erase-file write. Both are disposed in
     * onDestroy so that a late onNext does not act on a destroyed activity.
     */
    private CompositeDisposable editDisposables = new CompositeDisposable();


    /* -------------------- ActivityResult launchers -------------------- */
    private Uri cameraUri = null;
    /**
     * Launchers are created as field initializers because the Activity Result API requires
     * registration before the activity reaches STARTED. This one's result is handled in
     * onEraserResult.
     */
    ActivityResultLauncher<Intent> eraserLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onEraserResult
    );

    /**
     * Returns from the app details settings page. onSettingsResult ignores the result code and
     * checks the permission state directly.
     */
    ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onSettingsResult
    );
    /**
     * GetContent delivers the picked Uri, or null when the user cancels.
     */
    ActivityResultLauncher<String> pickImageLauncher = registerForActivityResult(
            new ActivityResultContracts.GetContent(),
            this::onImagePicked
    );
    /**
     * TakePicture reports only whether the photo was written to the Uri given to launch. That is
     * why cameraUri is stored before launching, since it is the only way to know where the picture
     * went.
     */
    ActivityResultLauncher<Uri> takePictureLauncher = registerForActivityResult(
            new ActivityResultContracts.TakePicture(),
            this::onTakePictureResult
    );
    /**
     * With a suit pending, selectedIndex is added to the list stored under UNLOCKED_SUITS. The
     * list is kept as indices joined by '#', then a comma and appUtils.getCurrentDate(). Only the
     * text before the first comma is carried over, so the stored date is replaced on every unlock.
     */
    private final OnUserEarnedRewardListener rewardCallback = new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
            if (selectedIndex != -1) {
                try {
                    String data, finalSub = "";

                    SharedPreferences preferences1 = null;
                    try {
                        preferences1 = getSharedPreferences(AppConstants.UNLOCKED_SUITS, Context.MODE_PRIVATE);
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                    String sub = preferences1.getString(AppConstants.UNLOCKED_SUITS, "");

                    // Example: a stored "2#4,D" splits into "2#4" and "D". With selectedIndex 7,
                    // finalSub becomes "2#4#7", and the value written back is "2#4#7," followed by
                    // the current date. With nothing stored, finalSub is just "7".
                    if (sub != null && !sub.isEmpty()){
                        String[] split = sub.split(",");
                        finalSub = split[0] + "#" + selectedIndex;
                    } else {
                        finalSub = String.valueOf(selectedIndex);
                    }

                    SharedPreferences.Editor editor = preferences1.edit();
                    data = finalSub + "," + appUtils.getCurrentDate();
                    editor.putString(AppConstants.UNLOCKED_SUITS, data);
                    editor.apply();

                    // The strip is rebound after the stored list changes, so thumbnails are
                    // redrawn against the new unlock data.
                    if (suitAdapter != null){
                        suitAdapter.notifyDataSetChanged();
                    }

                    // The suit is shown right away only if appUtils.isUnlocked now accepts the
                    // index. The progress dialog started here is dismissed inside showLargeSuit.
                    if (appUtils.isUnlocked(selectedIndex)) {
                        appUtils.showProgress(getString(R.string.please_wait));
                        showLargeSuit(selectedIndex);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                // With no suit pending, the reward is stored under REWARD_PREFS as "true," plus
                // the date. The rewarded ad's dismiss callback in loadRewardedAd reads this value
                // and then runs bottom item 1.
                try {
                    SharedPreferences.Editor editor = preferences.edit();
                    String prefCode = "true," + appUtils.getCurrentDate();
                    editor.putString(AppConstants.REWARD_PREFS, prefCode);
                    editor.apply();
                } catch (Exception ignored){
                }
            }
        }
    };

    /* --------------------- UI initialization and menus --------------------- */
    private void setupBottomMenu() {
        // The list is cleared first because refreshMenus calls this again; without the clear, each
        // call would append another five buttons.
        if (bottomButtons.size() > 0) {
            bottomButtons.clear();
        }

        try {
            // The order of these adds fixes the positions that handleMenuSelection switches on: 0
            // move, 1 auto, 2 erase, 3 suit, 4 background. A 5-column grid places all five in one
            // row.
            bottomButtons.add(new ButtonModel(getString(R.string.move), "", R.drawable.zoom));
            bottomButtons.add(new ButtonModel(getString(R.string.auto), "", R.drawable.ic_auto_erase));
            bottomButtons.add(new ButtonModel(getString(R.string.erase), "", R.drawable.ic_erase));
            bottomButtons.add(new ButtonModel(getString(R.string.suit), "", R.drawable.ic_suit));
            bottomButtons.add(new ButtonModel(getString(R.string.background), "", R.drawable.bg_btn));

            if (bottomButtons != null && bottomButtons.size() > 0) {
                bottomAdapter = new BottomMenuAdapter(this, bottomButtons);
                bottomRecycler.setAdapter(bottomAdapter);
                bottomRecycler.setLayoutManager(new GridLayoutManager(this, 5));
                bottomRecycler.removeOnItemTouchListener(bottomClickListener);
                bottomRecycler.addOnItemTouchListener(
                        bottomClickListener = new RecyclerItemClickListener(this, bottomRecycler, new RecyclerItemClickListener.ItemClickCallback() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // Selection positions are static on the adapter classes. Clearing
                                // the header's selection and setting the bottom's keeps a single
                                // highlighted item across both menus, and both adapters are then
                                // redrawn. headerAdapter exists here because onCreate builds the
                                // header menu first.
                                EffectMenuAdapter.setSelectedPosition(-1);
                                BottomMenuAdapter.setSelectedPosition(position);
                                headerAdapter.notifyDataSetChanged();
                                bottomAdapter.notifyDataSetChanged();
                                handleMenuSelection(position, AppConstants.BOTTOM_MENU);
                            }

                            @Override
                            public void onItemLongClick(View view, int position) {
                            }
                        })
                );
            } else {
                try {
                    recreate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            appUtils.showToast(getString(R.string.something_went_wrong));
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void handleMenuSelection(int position, String state) {
        try {
            hideAllPanels();
            if (state.equalsIgnoreCase(AppConstants.HEADER_MENU)) {
                switch (position) {
                    case 0:
                        showOpacityContrast();
                        resetPhotoView();
                        setActiveMode(idleMode);
                        break;
                    case 1:
                        undoEdit();
                        setActiveMode(idleMode);
                        break;
                    case 2:
                        applyErase();
                        setActiveMode(idleMode);
                        break;
                    case 3:
                        showResetDialog();
                        break;
                    // Export needs a loaded suitLarge list. Action value 1 makes
                    // checkStoragePermissions call saveImage once every requested permission is
                    // granted.
                    case 4:
                        setActiveMode(idleMode);
                        resetPhotoView();

                        if (!AppUtils.isEmptyCollection(suitLarge)) {
                            checkStoragePermissions(1);
                        } else {
                            if (rootView != null) {
                                appUtils.showSnackbar(rootView, getString(R.string.cant_go_without_suit));
                            } else {
                                appUtils.showToast(getString(R.string.cant_go_without_suit));
                            }
                        }
                        break;
                }
            } else if (state.equalsIgnoreCase(AppConstants.BOTTOM_MENU)) {
                switch (position) {
                    case 0:
                        // Toggles between dragging the suit and idle. Trace from onCreate:
                        // activeMode 0 and lastMode 6 fail the test, so move mode starts and
                        // lastMode becomes 5. The next tap finds lastMode 5 and, unless the
                        // DrawingView is in draw mode, returns to idle with lastMode 6. The icon
                        // at position 0 is swapped to match each state.
                        if (!photoView.isDrawMode() && (activeMode == moveMode || lastMode == zoomMode)) {
                            if (bottomButtons != null && bottomButtons.size() > 0) {
                                bottomButtons.set(0, new ButtonModel(getString(R.string.move), "", R.drawable.zoom));
                            }
                            lastMode = eraseMode;
                            resetEraseState();
                            setActiveMode(idleMode);
                        } else {
                            if (bottomButtons != null && bottomButtons.size() > 0) {
                                bottomButtons.set(0, new ButtonModel(getString(R.string.move), "", R.drawable.ic_suit_move));
                            }
                            lastMode = zoomMode;
                            resetPhotoView();
                            setActiveMode(moveMode);
                        }

                        if (bottomAdapter != null) {
                            bottomAdapter.notifyItemChanged(0);
                        }
                        break;

                    case 1:
                        // This local editedBitmap shadows the field of the same name, and the
                        // field is left unchanged. The view's current output bitmap is written to
                        // a file on an io thread and then handed to the eraser screen.
                        Bitmap editedBitmap = null;
                        try {
                            editedBitmap = photoView.outputBitmap;
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        if (editedBitmap != null) {
                            prepareEraseBitmap(editedBitmap);
                        } else {
                            appUtils.showToast(getString(R.string.something_went_wrong));
                        }

                        setActiveMode(idleMode);
                        // The menus are rebuilt so that no item stays highlighted while the
                        // background write runs.
                        refreshMenus();
                        break;
                    case 2:
                        showEraseTools();
                        setActiveMode(idleMode);
                        break;

                    case 3:
                        // Suits and backgrounds share suitRecycler. Each show method rebuilds the
                        // adapter and replaces the click listener.
                        resetPhotoView();
                        setActiveMode(idleMode);
                        showSuitList();
                        break;

                    case 4:
                        resetPhotoView();
                        setActiveMode(idleMode);
                        showBackgroundList();
                        break;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setActiveMode(int mode) {
        // The move toggle in handleMenuSelection reads activeMode to decide whether the next tap
        // turns move mode off.
        activeMode = mode;
        // Only the move mode lets the suit be dragged and scaled
        suitImage.setOnTouchListener(mode != moveMode ? null : new TouchTransformListener());
    }

    private void hideAllPanels() {
        layoutErase.setVisibility(View.GONE);
        layoutOpacityContrast.setVisibility(View.GONE);
        suitRecycler.setVisibility(View.GONE);
    }

    /**
     * The DrawingView's handle is hidden and setToggle(false) is called before the opacity and
     * contrast seek bars appear.
     */
    private void showOpacityContrast() {
        if (photoView != null) {
            photoView.handleVisible = false;
            photoView.setToggle(false);
        }
        layoutOpacityContrast.setVisibility(View.VISIBLE);
    }

    /**
     * Setting the ring, dot and stroke paints to alpha 0 hides the brush marks. invalidate then
     * makes the view redraw without them.
     */
    private void resetPhotoView() {
        if (photoView != null) {
            photoView.setToggle(false);
            photoView.handleVisible = false;
            photoView.ringPaint.setAlpha(0);
            photoView.dotPaint.setAlpha(0);
            photoView.strokePaint.setAlpha(0);
            photoView.invalidate();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showEraseTools() {
        // Shows the brush handle and puts the DrawingView into erasing. inverseMatrix is
        // recomputed as the inverse of currentMatrix when the view reports a changed matrix and
        // has an output bitmap. Nothing appears if photoView is null.
        if (photoView != null) {
            photoView.handleVisible = true;
            photoView.enableErasing();
            if (photoView.isMatrixChanged() && photoView.outputBitmap != null) {
                photoView.currentMatrix.invert(photoView.inverseMatrix);
            }
            layoutErase.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void resetEraseState() {
        // Switches from erasing to pan mode and recomputes the inverse matrix the same way. The
        // move toggle uses this when it returns to idle.
        if (photoView != null) {
            photoView.handleVisible = false;
            photoView.enablePanMode();
            try {
                if (photoView.isMatrixChanged() && photoView.outputBitmap != null) {
                    photoView.currentMatrix.invert(photoView.inverseMatrix);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Header item 2 arrives here. It runs photoView.redo, then recomputes the inverse matrix just
     * as undoEdit does.
     */
    private void applyErase() {
        if (photoView != null) {
            photoView.redo();
            if (photoView.isMatrixChanged() && photoView.outputBitmap != null) {
                photoView.currentMatrix.invert(photoView.inverseMatrix);
            }
        }
    }

    private void undoEdit() {
        if (photoView != null) {
            photoView.undo();
            if (photoView.isMatrixChanged() && photoView.outputBitmap != null) {
                photoView.currentMatrix.invert(photoView.inverseMatrix);
            }
        }
    }

    /**
     * Move mode is turned off first. The reset itself runs only from the positive button, in
     * onResetConfirmed.
     */
    private void showResetDialog() {
        setActiveMode(idleMode);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.reset);
        builder.setMessage(R.string.alert_dialog_reset);
        builder.setPositiveButton(R.string.yes_button, this::onResetConfirmed);
        builder.setNegativeButton(R.string.no_button, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * Clears the DrawingView's edits. If an eraser result had replaced the photo (editedBitmap
     * non-null), the view is rebuilt from originalBitmap with the setup onCreate uses (pan mode,
     * verticalOffset 120), returning to the first loaded photo. editedBitmap is nulled first, so a
     * second reset only clears the edits.
     */
    private void onResetConfirmed(DialogInterface dialog, int which) {
        if (photoView != null) {
            photoView.clear();
        }
        if (editedBitmap != null) {
            editedBitmap = null;
            try {
                mainLayout.removeAllViews();
                photoView = new DrawingView(this, originalBitmap);
                mainLayout.addView(photoView);
                photoView.enablePanMode();
                photoView.verticalOffset = 120;
                photoView.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Rebuilding both menus clears every highlight, sets bottom item 0 back to its zoom icon and
     * replaces both click listeners. It runs after the auto step and after a save.
     */
    private void refreshMenus() {
        EffectMenuAdapter.setSelectedPosition(-1);
        BottomMenuAdapter.setSelectedPosition(-1);
        setupHeaderMenu();
        setupBottomMenu();
    }

    /**
     * Highlights item 0 of the named menu and clears the other. Any state other than HEADER_MENU
     * is treated as the bottom menu.
     */
    private void highlightMenu(String state) {
        if (state.equalsIgnoreCase(AppConstants.HEADER_MENU)) {
            EffectMenuAdapter.setSelectedPosition(0);
            BottomMenuAdapter.setSelectedPosition(-1);
        } else {
            EffectMenuAdapter.setSelectedPosition(-1);
            BottomMenuAdapter.setSelectedPosition(0);
        }
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
        if (bottomAdapter != null) {
            bottomAdapter.notifyDataSetChanged();
        }
    }


    /* --------------------- Suit & Background lists --------------------- */

    private void showSuitList() {
        // Thumbnails are loaded on the first call and reused afterwards. A progress dialog left
        // from an earlier step is dismissed once there is something to show, and if the list stays
        // empty the strip is not made visible.
        if (suitThumbs != null && suitThumbs.size() <= 0) {
            suitThumbs = appUtils.getDrawableList("suit_small");
        }

        if (suitThumbs != null && suitThumbs.size() > 0) {
            appUtils.dismissDialog();
            suitRecycler.setVisibility(View.VISIBLE);
            // thumbMode is set before the listener is attached and is read on every tap, because
            // the same recycler can later hold backgrounds.
            thumbMode = 1;
            suitAdapter = new ThumbnailAdapter(this, suitThumbs, 1);
            suitRecycler.setAdapter(suitAdapter);
            suitRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            suitRecycler.removeOnItemTouchListener(suitClickListener);
            suitRecycler.addOnItemTouchListener(suitClickListener = new RecyclerItemClickListener(this, suitRecycler, new RecyclerItemClickListener.ItemClickCallback() {
                @Override
                public void onItemClick(View view, int position) {
                    if (thumbMode == 1) {
                        // A locked suit opens a dialog showing its thumbnail and a watch-video
                        // button. setCancelable(false) means back presses and outside taps do not
                        // close it; only the cancel image or the watch button dismiss it.
                        if (appUtils.isUnlocked(position)) {
                            appUtils.showProgress(getString(R.string.please_wait));
                            showLargeSuit(position);
                        } else {
                            Dialog dialog = new Dialog(SalFirstActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setCancelable(false);
                            dialog.setContentView(R.layout.sallayout_dialog);
                            ImageView mCancel = dialog.findViewById(R.id.iv_cancel);
                            ImageView mFrame = dialog.findViewById(R.id.iv_feature);
                            TextView mTitle = dialog.findViewById(R.id.tv_title);
                            TextView mMessage = dialog.findViewById(R.id.tv_message);
                            LinearLayout buttonReward = dialog.findViewById(R.id.ll_watch);

                            try {
                                mFrame.setImageResource(suitThumbs.get(position));
                            } catch (Exception | OutOfMemoryError e) {
                                e.printStackTrace();
                            }

                            String watchAVideoStr = getString(R.string.watch_a_video);
                            String suitStr = getString(R.string.suit);
                            String watchAVideo = watchAVideoStr + " " + suitStr;

                            String unlock = getString(R.string.unlock);
                            String unlocked = unlock + " " + suitStr;

                            mMessage.setText(watchAVideo);
                            mTitle.setText(unlocked);

                            mCancel.setOnClickListener(view1 -> {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            });

                            buttonReward.setOnClickListener(v -> {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                // The reward is tied to the tapped position by setting
                                // selectedIndex just before show. If no ad is loaded, one is
                                // requested and the user is told that none is available, so a
                                // later tap can show it.
                                if (SalFirstActivity.this.appUtils.isNetworkAvailable()) {
                                    if (rewardedAd != null) {
                                        selectedIndex = position;
                                        rewardedAd.show(SalFirstActivity.this, rewardCallback);
                                    } else {
                                        loadRewardedAd();
                                        appUtils.showToast(getString(R.string.no_video_available));
                                    }
                                } else {
                                    appUtils.showToast(getString(R.string.no_internet));
                                }
                            });
                            dialog.show();
                        }
                    } else if (thumbMode == 2) {
                        showBackgroundLarge(position);
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {
                }
            }));
        }
    }

    /**
     * Called from the permission dialog's positive button. With isSettings true, the app details
     * page opens and onSettingsResult rechecks on return; otherwise the permission request is
     * repeated with the same action.
     */
    private void handleStorageSettingsChoice(boolean isSettings, int action, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (isSettings) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", SalFirstActivity.this.getPackageName(), null);
            intent.setData(uri);
            settingsLauncher.launch(intent);
            dialog.dismiss();
        } else {
            checkStoragePermissions(action);
        }
    }

    /**
     * isSettings decides what the grant button does. It is true after a permanent denial, when
     * Android no longer shows its own permission prompt, so the user is sent to the settings page
     * instead.
     */
    private void showPermissionDialog(boolean isSettings, int action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.need_storage_permission));
        builder.setMessage(getString(R.string.suit_need_storage_permission));
        builder.setPositiveButton(getString(R.string.grant),
                (dialog, which) -> handleStorageSettingsChoice(isSettings, action, dialog, which));
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Requests write storage, read storage and camera together. Action 1 means export; any other
     * value only runs the request.
     */
    private void checkStoragePermissions(int action) {
        Dexter.withContext(this)
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // If every permission is granted, the action runs. If some are denied but
                        // none permanently, the retry dialog appears. Any permanent denial shows
                        // the settings dialog. The two checks are separate ifs but cannot both
                        // hold, so at most one dialog is shown.
                        if (report.areAllPermissionsGranted()) {
                            if (action == 1) {
                                saveImage();
                            }
                        } else if (!report.isAnyPermissionPermanentlyDenied()) {
                            showPermissionDialog(false, action);
                        }
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            showPermissionDialog(true, action);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continuing the token lets Dexter go straight on to the system prompt
                        // instead of waiting for a custom rationale.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showLargeSuit(int key) {
        if (suitLarge != null && suitLarge.size() <= 0) {
            suitLarge = appUtils.getDrawableList("suit_large");
        }

        if (suitLarge != null && suitLarge.size() > 0) {
            try {
                if (key == 0) {
                    suitImage.setVisibility(View.GONE);
                } else {
                    suitImage.setImageResource(suitLarge.get(key));
                    suitImage.setVisibility(View.VISIBLE);
                }
                appUtils.dismissDialog();
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
                appUtils.dismissDialog();
            }
        }
    }

    /**
     * Built the same way as the bottom menu. Positions 0 opacity, 1 undo, 2 redo, 3 reset and 4
     * next match the HEADER_MENU cases in handleMenuSelection.
     */
    private void setupHeaderMenu() {
        try {
            if (headerButtons != null && headerButtons.size() > 0) {
                headerButtons.clear();
            }
            headerButtons.add(new ButtonModel(getString(R.string.opacity), "", R.drawable.ic_opacity));
            headerButtons.add(new ButtonModel(getString(R.string.undo), "", R.drawable.ic_undo));
            headerButtons.add(new ButtonModel(getString(R.string.redo), "", R.drawable.ic_redo));
            headerButtons.add(new ButtonModel(getString(R.string.reset), "", R.drawable.ic_refresh));
            headerButtons.add(new ButtonModel(getString(R.string.next), "", R.drawable.ic_next));

            if (headerButtons != null && headerButtons.size() > 0) {
                headerAdapter = new EffectMenuAdapter(this, headerButtons);
                headerRecycler.setAdapter(headerAdapter);
                headerRecycler.setLayoutManager(new GridLayoutManager(this, 5));
                headerRecycler.removeOnItemTouchListener(headerClickListener);
                headerRecycler.addOnItemTouchListener(headerClickListener = new RecyclerItemClickListener(this, headerRecycler,
                        new RecyclerItemClickListener.ItemClickCallback() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // This is the reverse of the bottom listener: the header takes the
                                // selection. bottomAdapter is already built here because onCreate
                                // calls setupBottomMenu right after this method, before any tap
                                // can happen.
                                EffectMenuAdapter.setSelectedPosition(position);
                                BottomMenuAdapter.setSelectedPosition(-1);
                                headerAdapter.notifyDataSetChanged();
                                bottomAdapter.notifyDataSetChanged();
                                handleMenuSelection(position, AppConstants.HEADER_MENU);
                            }

                            @Override
                            public void onItemLongClick(View view, int position) {
                            }
                        }));
            } else {
                try {
                    recreate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            appUtils.showToast(getString(R.string.something_went_wrong));
        }
    }

    /* --------------------- Ads --------------------- */

    private void loadRewardedAd() {
        // The dismiss callback is built on every call but attached only when an ad finishes
        // loading. Setting rewardedAd to null on dismissal is what lets the next call, from
        // onResume or from a tap when no ad is held, fetch a new one.
        FullScreenContentCallback contentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                rewardedAd = null;
                if (selectedIndex != -1) {
                    selectedIndex = -1;
                } else {
                    // When no suit was pending, a stored REWARD_PREFS value containing "true"
                    // sends the flow to bottom item 1, the auto step.
                    String rewardState = preferences.getString(AppConstants.REWARD_PREFS, "");
                    if (rewardState != null && !rewardState.equalsIgnoreCase("") && rewardState.contains("true")) {
                        handleMenuSelection(1, AppConstants.BOTTOM_MENU);
                    }
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
            }
        };
        if (rewardedAd == null) {
            RewardedAd.load(this, getString(R.string.reward_ad_id), AppUtils.buildAdRequest(), new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedAd ad) {
                    rewardedAd = ad;
                    rewardedAd.setFullScreenContentCallback(contentCallback);
                }
            });
        }
    }

    /**
     * Called from onCreate and after each interstitial is dismissed. Calls made while an ad is
     * held, or before a load completes, do nothing or start another load.
     */
    private void loadInterstitialAd() {
        if (interstitialAd == null) {
            InterstitialAd.load(this, getString(R.string.interstitial_id), AppUtils.buildAdRequest(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd ad) {
                            interstitialAd = ad;
                        }
                    });
        }
    }

    /* --------------------- Image picking & ActivityResult handlers --------------------- */

    private void onEraserResult(ActivityResult result) {
        // The eraser screen leaves its output at ERASED_IMAGE_PATH. On RESULT_OK that file is
        // decoded, and a new DrawingView is built on it in place of the old one, with
        // setToggle(false), no handle and verticalOffset 120. editedBitmap is assigned even when
        // decoding returns null.
        if (result.getResultCode() == Activity.RESULT_OK) try {
            appUtils.showProgress(getString(R.string.please_wait));
            String paths = new File(AppConstants.ERASED_IMAGE_PATH).getPath();
            if (!paths.isEmpty()) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(paths);
                    editedBitmap = bitmap;
                    if (bitmap != null) {
                        mainLayout.removeAllViews();
                        photoView = new DrawingView(this, editedBitmap);
                        mainLayout.addView(photoView);
                        photoView.setToggle(false);
                        photoView.handleVisible = false;
                        photoView.verticalOffset = 120;
                        photoView.invalidate(); // redraw
                    } else {
                        appUtils.dismissDialog();
                        appUtils.showToast(getString(R.string.something_went_wrong));
                    }
                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                    appUtils.dismissDialog();
                    appUtils.showToast(getString(R.string.something_went_wrong));
                }
            } else {
                appUtils.dismissDialog();
                appUtils.showToast(getString(R.string.something_went_wrong));
            }
            // The dialog is dismissed again after every branch, so the success path closes it too.
            appUtils.dismissDialog();
        } catch (Exception e){
            e.printStackTrace();
            appUtils.dismissDialog();
        }
        // This runs for any result code: bottom item 0 is highlighted and the move toggle runs,
        // just as at the end of onCreate.
        highlightMenu(AppConstants.BOTTOM_MENU);
        handleMenuSelection(0, AppConstants.BOTTOM_MENU);
    }

    private void onSettingsResult(ActivityResult result) {
        // Only the first entry of STORAGE_PERMISSIONS is checked. If it is granted, the full
        // Dexter check runs again with action 1, which exports; otherwise nothing happens.
        boolean granted = ContextCompat.checkSelfPermission(this, AppConstants.STORAGE_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            checkStoragePermissions(1);
        }
    }

    /**
     * Both image sources lead into the cropper. Its result comes back through onActivityResult
     * under CROP_IMAGE_ACTIVITY_REQUEST_CODE, not through a launcher.
     */
    private void onImagePicked(Uri uri) {
        if (uri != null) {
            CropImage.activity(uri).start(this);
        } else {
            appUtils.showToast(getString(R.string.image_invalid));
        }
    }

    private void onTakePictureResult(Boolean saved) {
        if (Boolean.TRUE.equals(saved) && cameraUri != null) {
            CropImage.activity(cameraUri).start(this);
        } else {
            appUtils.showToast(getString(R.string.image_invalid));
        }
    }

    private void showPictureSourceDialog() {
        String[] options = {getString(R.string.dialog_message_select_picture),
                getString(R.string.dialog_message_take_picture)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_message_get_picture));
        builder.setItems(options, this::onPictureSourceSelected);
        builder.show();
    }

    /**
     * For the camera, a temp file is created in the app's external Pictures directory, named with
     * the JPEG_ prefix and a yyyyMMdd_HHmmss stamp, with createTempFile adding digits before .jpg.
     * It is shared through FileProvider. cameraUri must be set before launch because
     * onTakePictureResult reads it. If the file cannot be created, the error is printed and no
     * camera opens.
     */
    private void onPictureSourceSelected(DialogInterface dialog, int which) {
        if (which == 0) {
            pickImageLauncher.launch("image/*");
        } else if (which == 1) {
            try {
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File imageFile = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
                cameraUri = FileProvider.getUriForFile(this, "com.callavex.women.salawar.photo.suit.provider", imageFile);
                takePictureLauncher.launch(cameraUri);
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        dialog.dismiss();
    }

    /**
     * The path is the PNG written by saveEraseBitmap, passed to SalEraserActivity under the
     * "eraseImage" extra.
     */
    private void openEraser(String imagePath) {
        Intent intent = new Intent(this, SalEraserActivity.class);
        intent.putExtra("eraseImage", imagePath);
        eraserLauncher.launch(intent);
    }


    /* --------------------- Background list & large --------------------- */

    private void showBackgroundList() {
        // The list is filled only when empty, with one element added ahead of the loaded
        // drawables. Because of that element, the strip is shown only when the list holds more
        // than one item.
        if (backgroundThumbs.size() <= 0) {
            try {
                backgroundThumbs.add(123);
                backgroundThumbs.addAll(appUtils.getDrawableList("background_small"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (backgroundThumbs != null && backgroundThumbs.size() > 1) {
            suitRecycler.setVisibility(View.VISIBLE);
            thumbMode = 2;
            suitAdapter = new ThumbnailAdapter(this, backgroundThumbs, 2);
            suitRecycler.setAdapter(suitAdapter);
            suitRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            suitRecycler.removeOnItemTouchListener(suitClickListener);
            suitRecycler.addOnItemTouchListener(suitClickListener = new RecyclerItemClickListener(this, suitRecycler, new RecyclerItemClickListener.ItemClickCallback() {
                @Override
                public void onItemClick(View view, int position) {
                    // Position 0 opens a picker. Below Android R, CropImage.activity() with no Uri
                    // lets the cropper ask for the source itself; from R on,
                    // showPictureSourceDialog is used. Every other position shows the matching
                    // large background.
                    if (position == 0 && thumbMode == 2) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            CropImage.activity().start(SalFirstActivity.this);
                        } else {
                            SalFirstActivity.this.showPictureSourceDialog();
                        }
                    } else {
                        if (thumbMode == 2) {
                            showBackgroundLarge(position);
                        } else if (thumbMode == 1) {
                            if (appUtils.isUnlocked(position)) {
                                appUtils.showProgress(getString(R.string.please_wait));
                                showLargeSuit(position);
                            } else {
                                Dialog dialog = new Dialog(SalFirstActivity.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setCancelable(false);
                                dialog.setContentView(R.layout.sallayout_dialog);
                                ImageView mCancel = dialog.findViewById(R.id.iv_cancel);
                                ImageView mFrame = dialog.findViewById(R.id.iv_feature);
                                TextView mTitle = dialog.findViewById(R.id.tv_title);
                                TextView mMessage = dialog.findViewById(R.id.tv_message);
                                LinearLayout buttonReward = dialog.findViewById(R.id.ll_watch);

                                try {
                                    mFrame.setImageResource(suitThumbs.get(position));
                                } catch (Exception | OutOfMemoryError e) {
                                    e.printStackTrace();
                                }

                                String watchAVideoStr = getString(R.string.watch_a_video);
                                String suitStr = getString(R.string.suit);
                                String watchAVideo = watchAVideoStr + " " + suitStr;

                                String unlock = getString(R.string.unlock);
                                String unlocked = unlock + " " + suitStr;

                                mMessage.setText(watchAVideo);
                                mTitle.setText(unlocked);

                                mCancel.setOnClickListener(view1 -> {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                });

                                buttonReward.setOnClickListener(v -> {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    if (SalFirstActivity.this.appUtils.isNetworkAvailable()) {
                                        if (rewardedAd != null) {
                                            selectedIndex = position;
                                            rewardedAd.show(SalFirstActivity.this, rewardCallback);
                                        } else {
                                            loadRewardedAd();
                                            appUtils.showToast(getString(R.string.no_video_available));
                                        }
                                    } else {
                                        appUtils.showToast(getString(R.string.no_internet));
                                    }
                                });
                                dialog.show();
                            }
                        }
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {
                }
            }));
        }
    }

    /**
     * The large list is built on first use with the same added first element, so position n from
     * the strip shows backgroundLarge.get(n). The progress dialog is dismissed on both success and
     * failure.
     */
    private void showBackgroundLarge(int position) {
        if (backgroundLarge.size() <= 0) {
            backgroundLarge.add(123);
            backgroundLarge.addAll(appUtils.getDrawableList("background_large"));
        }

        if (backgroundLarge != null && backgroundLarge.size() > 0) {
            try {
                backgroundImage.setImageResource(backgroundLarge.get(position));
                appUtils.dismissDialog();
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
                appUtils.dismissDialog();
            }
        } else {
            if (rootView != null) {
                appUtils.showSnackbar(rootView, getString(R.string.something_went_wrong));
            } else {
                appUtils.showToast(getString(R.string.something_went_wrong));
            }
        }
    }


    /* --------------------- Activity result / export --------------------- */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // On a crop result, the cropped image's Uri is turned into a file path, decoded and set on
        // backgroundImage, replacing any bundled background. Any result other than RESULT_OK, for
        // any request code, resets the bottom menu to the move toggle. super is called last so the
        // base class still receives every result.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImageView.CropResult result = CropImage.getActivityResult(data);
                appUtils.showProgress(getString(R.string.please_wait));
                Bitmap bitmap = null;
                String path = null;
                try {
                    path = AppUtils.getFilePath(this, result.getUri());
                } catch (Exception e){
                    e.printStackTrace();
                }

                if (path != null) {
                    File file = new File(path);
                    try {
                        bitmap = BitmapFactory.decodeFile(file.getPath());
                    } catch (Exception | OutOfMemoryError e) {
                        e.printStackTrace();
                    }

                    // A null decode keeps the old background and shows no message. The progress
                    // dialog is still closed below.
                    if (bitmap != null) {
                        backgroundImage.setImageBitmap(bitmap);
                    }
                } else {
                    if (rootView != null) {
                        appUtils.showSnackbar(rootView, getString(R.string.image_invalid));
                    } else {
                        appUtils.showToast(getString(R.string.image_invalid));
                    }
                }
                appUtils.dismissDialog();
            }
        } else {
            highlightMenu(AppConstants.BOTTOM_MENU);
            handleMenuSelection(0, AppConstants.BOTTOM_MENU);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Capturing and writing run on Schedulers.io, and the result comes back on the main thread to
     * the observer. The io subscription is required: saveEditedImage blocks until the main thread
     * has drawn the layout, so running it on the main thread would make it wait on itself.
     */
    private void saveImage() {
        appUtils.showProgress(getString(R.string.please_wait));
        DisposableObserver<String> observer = createSaveObserver();
        saveObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        saveDisposables.add(observer);
    }

    /**
     * Follows the same pattern as saveImage for the auto step. The bitmap is written on an io
     * thread, and createEraseObserver then opens the eraser with the file path.
     */
    private void prepareEraseBitmap(Bitmap bitmap) {
        appUtils.showProgress(getString(R.string.please_wait));
        DisposableObserver<String> observer = createEraseObserver();
        eraseBitmapObservable(bitmap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        editDisposables.add(observer);
    }

    /**
     * Draws allLayout and all its children into an ARGB_8888 bitmap of the layout's current size,
     * so it must run on the main thread. The ring and dot paints are set to alpha 0 first so the
     * brush handle is left out. A zero width or height makes createBitmap throw, and null is
     * returned.
     */
    private Bitmap captureEditedBitmap() {
        try {
            Bitmap bitmap = Bitmap.createBitmap(allLayout.getWidth(), allLayout.getHeight(), Bitmap.Config.ARGB_8888);
            photoView.ringPaint.setAlpha(0);
            photoView.dotPaint.setAlpha(0);
            Canvas canvas = new Canvas(bitmap);
            allLayout.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * onNext receives the written file path. If an interstitial is loaded, it is shown first and
     * the eraser opens from its dismiss callback. A failed show calls that same callback, so the
     * eraser opens either way. An empty path or any exception finishes this activity.
     */
    private DisposableObserver<String> createEraseObserver() {
        return new DisposableObserver<String>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable throwable) {
                appUtils.dismissDialog();
                appUtils.showToast(getString(R.string.something_went_wrong));
            }

            @Override
            public void onNext(String path) {
                appUtils.dismissDialog();
                try {
                    if (!AppUtils.isEmptyString(path)) {
                        if (interstitialAd != null) {
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();
                                    // interstitialAd is cleared before loading because
                                    // loadInterstitialAd skips while the field is set.
                                    interstitialAd = null;
                                    loadInterstitialAd();
                                    openEraser(path);
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                    onAdDismissedFullScreenContent();
                                }
                            });
                            interstitialAd.show(SalFirstActivity.this);
                        } else {
                            loadInterstitialAd();
                            openEraser(path);
                        }
                    } else {
                        appUtils.showToast(getString(R.string.something_went_wrong));
                        SalFirstActivity.this.finish();
                    }
                } catch (Exception e) {
                    appUtils.showToast(getString(R.string.something_went_wrong));
                    SalFirstActivity.this.finish();
                }
            }
        };
    }

    /**
     * Works like the erase observer but opens SalFinalActivity with the path under "editedFile".
     * refreshMenus runs first, so no item is still highlighted when the user comes back. An empty
     * path only closes the progress dialog.
     */
    private DisposableObserver<String> createSaveObserver() {
        return new DisposableObserver<String>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable throwable) {
                appUtils.dismissDialog();
                appUtils.showToast(getString(R.string.something_went_wrong));
            }

            @Override
            public void onNext(String path) {
                appUtils.dismissDialog();
                refreshMenus();
                if (!AppUtils.isEmptyString(path)) {
                    if (interstitialAd != null) {
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                interstitialAd = null;
                                loadInterstitialAd();
                                // The path reaches SalFinalActivity only after the ad closes or
                                // fails to show.
                                Intent intent = new Intent(SalFirstActivity.this, SalFinalActivity.class);
                                intent.putExtra("editedFile", path);
                                startActivity(intent);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                onAdDismissedFullScreenContent();
                            }
                        });
                        interstitialAd.show(SalFirstActivity.this);
                    } else {
                        Intent intent = new Intent(SalFirstActivity.this, SalFinalActivity.class);
                        intent.putExtra("editedFile", path);
                        startActivity(intent);
                    }
                }
            }
        };
    }

    private Observable<String> eraseBitmapObservable(Bitmap bitmap) {
        // Observable.just only gives map a single item to run on the subscribing thread. RxJava 3
        // does not let map return null, so when saveEraseBitmap fails and returns null, the stream
        // ends in onError, which shows the error toast, instead of reaching onNext.
        return Observable.just(Boolean.TRUE).map(value -> saveEraseBitmap(bitmap, value));
    }

    private Observable<String> saveObservable() {
        // Same null rule as the erase stream: a null path from saveEditedImage ends in onError,
        // not in onNext.
        return Observable.just(Boolean.TRUE).map(this::saveEditedImage);
    }

    /**
     * Writes ERASE_FILE_NAME.png in appUtils.getPicturesDirPath(). The whole PNG is compressed
     * into memory first and then written in one go. Any exception or OutOfMemoryError leaves path
     * null. The name is fixed, so each run replaces the previous file.
     */
    private String saveEraseBitmap(Bitmap bitmap, Boolean value) throws Throwable {
        String path = null;
        try {
            String directory = appUtils.getPicturesDirPath();
            File file = new File(directory, AppConstants.ERASE_FILE_NAME + ".png");
            // createNewFile returns false when the file already exists. The FileOutputStream below
            // then truncates it, so old contents are always replaced.
            file.createNewFile();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            byte[] bytes = outputStream.toByteArray();
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                fileOutputStream.write(bytes);
                fileOutputStream.flush();
            }
            path = file.getPath();
        } catch (Exception | OutOfMemoryError ignored) {
        }
        return path;
    }

    private String saveEditedImage(Boolean value) throws Throwable {
        String path = null;
        Bitmap bitmap = null;
        // If captureEditedBitmap returns null, fromCallable raises a NullPointerException.
        // blockingGet rethrows it on this io thread, and the catch leaves bitmap null, so no file
        // is written and the method returns null.
        try {
            // the layout is drawn on the main thread; only the writing runs here
            bitmap = Single.fromCallable(this::captureEditedBitmap).subscribeOn(AndroidSchedulers.mainThread()).blockingGet();
        } catch (Exception | OutOfMemoryError ignored) {
        }
        if (bitmap != null) {
            try {
                String directory = appUtils.getPicturesDirPath();
                // Fixed name EDITED_FILE_NAME.png, overwritten on every export. The quality value
                // of 100 has no effect because PNG compression is lossless.
                File file = new File(directory, AppConstants.EDITED_FILE_NAME + ".png");
                file.createNewFile();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                byte[] bytes = outputStream.toByteArray();
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    fileOutputStream.write(bytes);
                    fileOutputStream.flush();
                }
                path = file.getPath();
            } catch (Exception | OutOfMemoryError ignored) {
            }
        }
        return path;
    }

    /* --------------------- Lifecycle --------------------- */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before every findViewById below. loadInterstitialAd can run
        // before appUtils is created because it uses only the static AppUtils.buildAdRequest.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sal_first_activity);

        loadInterstitialAd();
        appUtils = new AppUtils(this);
        appUtils.logModuleEvent("First Activity");
        loadInterstitialAd();

        // Opened before any menu can be tapped, because rewardCallback and the rewarded ad's
        // dismiss callback both read it.
        preferences = getSharedPreferences(AppConstants.REWARD_PREFS, Context.MODE_PRIVATE);

        rootView = findViewById(android.R.id.content);
        // The photo to edit comes from the "filePath" extra, and new File(...).getPath() turns it
        // into a normalised path string.
        String filePath = getIntent().getStringExtra("filePath");
        String originalFilePath = new File(filePath).getPath();

        headerRecycler = findViewById(R.id.rv_header);
        bottomRecycler = findViewById(R.id.rv_bottom);
        suitRecycler = findViewById(R.id.rv_suit_back);
        mainLayout = findViewById(R.id.rl_main);
        allLayout = findViewById(R.id.rl_all);
        suitImage = findViewById(R.id.iv_suit);
        backgroundImage = findViewById(R.id.iv_background);
        distanceSeekBar = findViewById(R.id.sb_distance);

        eraseSeekBar = findViewById(R.id.sb_erase);
        opacitySeekBar = findViewById(R.id.sb_opacity);
        seekBarContrast = findViewById(R.id.sb_contrast);

        layoutOpacityContrast = findViewById(R.id.ll_opacity_contrast);
        layoutErase = findViewById(R.id.ll_erase);
        // The menus are built before photoView exists. The lines after this block select bottom
        // item 0 and rely on both adapters having been created here.
        try {
            setupHeaderMenu();
            setupBottomMenu();
        } catch (Exception | OutOfMemoryError e){
            e.printStackTrace();
        }
        showLargeSuit(1);
        EffectMenuAdapter.setSelectedPosition(-1);
        BottomMenuAdapter.setSelectedPosition(0);
        headerAdapter.notifyDataSetChanged();
        bottomAdapter.notifyDataSetChanged();

        // finish() does not leave onCreate, so the calls after this block still run when the photo
        // cannot be loaded. handleMenuSelection catches the exceptions raised while photoView is
        // null.
        if (!originalFilePath.isEmpty()) {
            try {
                originalBitmap = BitmapFactory.decodeFile(originalFilePath);
                if (originalBitmap != null) {
                    // Pan mode and verticalOffset 120 are the same values that reset and the
                    // eraser result use. 120 corresponds to distanceSeekBar progress 60 under its
                    // progress * 2 mapping.
                    photoView = new DrawingView(this, originalBitmap);
                    mainLayout.addView(photoView);
                    photoView.enablePanMode();
                    photoView.verticalOffset = 120;
                    photoView.invalidate();
                } else {
                    if (rootView != null) {
                        appUtils.showSnackbar(rootView, getString(R.string.image_invalid));
                    } else {
                        appUtils.showToast(getString(R.string.image_invalid));
                    }
                    finish();
                }
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
                appUtils.showToast(getString(R.string.something_went_wrong));
                finish();
            }
        } else {
            if (rootView != null) {
                appUtils.showSnackbar(rootView, getString(R.string.image_invalid));
            } else {
                appUtils.showToast(getString(R.string.image_invalid));
            }
            finish();
        }
        // From the starting activeMode 0 and lastMode 6, this tap turns move mode on and sets the
        // move icon, so the suit can be dragged straight away.
        handleMenuSelection(0, AppConstants.BOTTOM_MENU);
        setupSeekBarListeners();
    }

    /**
     * Each listener goes through the photoView field, so it keeps working after the DrawingView is
     * replaced. Exceptions inside the listeners are ignored.
     */
    private void setupSeekBarListeners() {
        distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (photoView != null) {
                    try {
                        photoView.invalidate();
                        // invalidate only schedules a redraw, so assigning verticalOffset after it
                        // still takes effect on that draw. For example, progress 60 gives an
                        // offset of 120.
                        photoView.verticalOffset = (progress * 2);
                    } catch (Exception e){
                    }

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        seekBarContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (photoView != null) {
                    try {
                        // The progress is passed unchanged to set_contrast.
                        photoView.set_contrast(progress);
                    } catch (Exception e){
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        eraseSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (photoView != null) {
                    try {
                        // Progress of 25 or less is ignored and the brush keeps its last size.
                        // Above that, the stroke width equals the progress and the radius is half
                        // of it; for example, 40 gives width 40 and radius 20.
                        if (progress > 25) {
                            photoView.strokePaint.setStrokeWidth(progress);
                            photoView.brushRadius = progress / 2.0f;
                        }
                        photoView.invalidate();
                    } catch (Exception e){
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // Sets the alpha of the whole DrawingView: progress 50 gives 0.5 and 100 gives
                    // full opacity. A null photoView throws here, and the exception is swallowed.
                    photoView.setAlpha((float) progress / 100.0f);
                } catch (Exception e){
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is closed and both disposable sets are disposed, so a pending save
        // or erase write cannot reach its observer after destruction. A disposed
        // CompositeDisposable also disposes anything added to it later.
        try {
            super.onDestroy();
            appUtils.dismissDialog();
            editDisposables.dispose();
            saveDisposables.dispose();
        } catch (Exception e){
        }

    }

    @Override
    protected void onResume() {
        // Each return to the screen requests a rewarded ad if none is held, including after one
        // has been shown and dismissed.
        super.onResume();
        loadRewardedAd();
    }

}
