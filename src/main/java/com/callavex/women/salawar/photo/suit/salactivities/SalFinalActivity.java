/*
 * Shows a photo loaded from a temporary path in an editor view, with a five-button effect menu
 * above it and a five-button tool menu below it, and lets the user layer stickers, emoji and text
 * on top. Any step that needs the image flattened first stores a keyword in pendingAction and
 * calls runPendingAction, which requests permissions through checkStoragePermissions and then
 * hands the editor view's bitmap to saveBitmap. saveBitmap writes the PNG and then uses the same
 * keyword to decide what happens next: open an effect screen, show a message, or just clear
 * tempBitmap. Bitmap callbacks from the listener interfaces clear all overlays, swap the source
 * image and re-save under "filterApplied". The static fields originalBitmap, tempBitmap and
 * imagePaths hold state that lives outside this instance, and some screens are opened only after
 * an interstitial ad has been shown.
 */
package com.callavex.women.salawar.photo.suit.salactivities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.adapters.BottomMenuAdapter;
import com.callavex.women.salawar.photo.suit.adapters.EffectMenuAdapter;
import com.callavex.women.salawar.photo.suit.constants.AppConstants;
import com.callavex.women.salawar.photo.suit.listeners.ApplyListener;
import com.callavex.women.salawar.photo.suit.listeners.BlurListener;
import com.callavex.women.salawar.photo.suit.listeners.DismissListener;
import com.callavex.women.salawar.photo.suit.listeners.EditListener;
import com.callavex.women.salawar.photo.suit.listeners.EmojiListener;
import com.callavex.women.salawar.photo.suit.listeners.ImageResultListener;
import com.callavex.women.salawar.photo.suit.listeners.MosaicCallback;
import com.callavex.women.salawar.photo.suit.listeners.RecyclerItemClickListener;
import com.callavex.women.salawar.photo.suit.listeners.StickerListener;
import com.callavex.women.salawar.photo.suit.editor.AddTextDialogFragment;
import com.callavex.women.salawar.photo.suit.editor.EditorListener;
import com.callavex.women.salawar.photo.suit.editor.EditorView;
import com.callavex.women.salawar.photo.suit.editor.PhotoEditor;
import com.callavex.women.salawar.photo.suit.editor.ToolType;
import com.callavex.women.salawar.photo.suit.fragments.EmojiStickerDialog;
import com.callavex.women.salawar.photo.suit.salmodels.ButtonModel;
import com.callavex.women.salawar.photo.suit.utils.AppUtils;
import com.callavex.women.salawar.photo.suit.utils.OverlayModels;
import com.callavex.women.salawar.photo.suit.utils.ScreenScaler;
import com.callavex.women.salawar.photo.suit.utils.StickerView;
import com.callavex.women.salawar.photo.suit.utils.TextArtView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements every listener interface used by the editor, the emoji and sticker dialog and the
 * effect screens. Each bitmap-producing callback ends in the same clear, replace and re-save
 * sequence.
 */
public class SalFinalActivity extends AppCompatActivity implements EditListener, ApplyListener, EditorListener,
        EmojiListener, StickerListener, DismissListener, ImageResultListener, BlurListener,
        MosaicCallback {
    /**
     * Set in onCreate from the decoded temporary image and restored by the reset button (effect
     * menu position 4). It is static, so its value outlives this activity instance.
     */
    public static Bitmap originalBitmap;
    /**
     * Filled from the temporary image file by the four confirm handlers and by onFilterConfirmed
     * just before a save. Set back to null once a "filterApplied" save succeeds. A failed decode
     * leaves the previous value in place.
     */
    public static Bitmap tempBitmap;
    public static ArrayList<Uri> imageUris = new ArrayList<>();
    /**
     * openMosaicActivity adds the working output path here every time the mosaic screen is opened,
     * so repeated launches add repeated entries.
     */
    public static ArrayList<String> imagePaths = new ArrayList<>();
    private AppUtils appHelper;
    private RecyclerView effectList;
    private RecyclerView toolList;

    private EffectMenuAdapter effectAdapter;
    private BottomMenuAdapter toolAdapter;
    private PhotoEditor photoEditor;
    private EditorView editorView;
    private EmojiStickerDialog emojiStickerDialog;
    private ScreenScaler canvasBounds;
    private View rootView;
    private List<ButtonModel> effectButtons = new ArrayList<>();
    private List<ButtonModel> toolButtons = new ArrayList<>();
    /**
     * Pre-incremented in addClipArt and addTextArt, so the first overlay gets id 1. Each later
     * overlay gets a larger id, which is what the close handlers match against addedViews.
     */
    private int viewIdCounter = 0;
    /**
     * Kept so that clearSelections can hide the handles of every sticker added in this session.
     */
    private ArrayList<StickerView> clipArts = new ArrayList<>();
    private ArrayList<TextArtView> textArts = new ArrayList<>();
    /**
     * Holds one keyword: filter, focus, texture, magicBrush, toon, reset, filterApplied or save.
     * The permission listener reads it to pick the output file, and saveBitmap reads it to pick
     * the follow-up step. It stays empty until the first call to runPendingAction.
     */
    private String pendingAction = "";
    /**
     * Stays null until an ad has loaded, and is set back to null after each show. While it is
     * null, openActivityWithAd navigates right away.
     */
    public InterstitialAd interstitialAd;

    {
        // Runs during construction, because an activity result launcher must be registered before
        // the activity reaches the started state. The field declared further down has no
        // initializer, so the value assigned here is kept.
        this.settingsLauncher = this.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> this.onStorageResult(result)
        );
    }

    //region Permissions
    private void checkStoragePermissions() {
        // Asks for storage write, storage read and camera together. The listener only saves when
        // all three are granted.
        Dexter.withContext(this)
                .withPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA")
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        try {
                            // For example, pendingAction "focus" writes OUTPUT_FILE_NAME.png in
                            // the pictures directory, overwriting the last working image. "save"
                            // falls to the else branch and, at 12345678 ms, writes WSPSE_12345.png
                            // in the app folder, because milliseconds are divided by 1000 to get
                            // whole seconds.
                            if (report.areAllPermissionsGranted()) {
                                // Editing tools reuse the working image file; a plain save gets a new timestamped file
                                String folderPath = appHelper.getPicturesDirPath();
                                File file;
                                // equalsIgnoreCase means "Focus" or "FOCUS" would pick the same
                                // branch.
                                if (pendingAction.equalsIgnoreCase("filter")) {
                                    file = new File(folderPath + AppConstants.OUTPUT_FILE_NAME + ".png");
                                } else if (pendingAction.equalsIgnoreCase("focus")) {
                                    file = new File(folderPath + AppConstants.OUTPUT_FILE_NAME + ".png");
                                } else if (pendingAction.equalsIgnoreCase("texture")) {
                                    file = new File(folderPath + AppConstants.OUTPUT_FILE_NAME + ".png");
                                } else if (pendingAction.equalsIgnoreCase("magicBrush")) {
                                    file = new File(folderPath + AppConstants.OUTPUT_FILE_NAME + ".png");
                                } else if (pendingAction.equalsIgnoreCase("toon")) {
                                    file = new File(folderPath + AppConstants.OUTPUT_FILE_NAME + ".png");
                                } else if (pendingAction.equalsIgnoreCase("reset")) {
                                    file = new File(folderPath + AppConstants.OUTPUT_FILE_NAME + ".png");
                                } else if (pendingAction.equalsIgnoreCase("filterApplied")) {
                                    file = new File(folderPath + AppConstants.OUTPUT_FILE_NAME + ".png");
                                } else {
                                    String appFolderPath = appHelper.getAppFolderPath();
                                    file = new File(appFolderPath + "WSPSE_" + System.currentTimeMillis() / 1000 + ".png");
                                }
                                try {
                                    // The boolean result is ignored. If the file already exists,
                                    // the FileOutputStream in saveBitmap simply overwrites its
                                    // contents.
                                    file.createNewFile();
                                    // A second check on the write permission alone. If it is
                                    // missing, the method returns without saving and without
                                    // dismissing the progress dialog.
                                    if (ContextCompat.checkSelfPermission(SalFinalActivity.this,
                                            "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                                        return;
                                    }
                                    // The bitmap taken from the whole editor view is what gets
                                    // written, not the source image on its own.
                                    Bitmap bitmap = AppUtils.getBitmapFromView(editorView);
                                    saveBitmap(bitmap, file.getAbsolutePath());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    appHelper.dismissDialog();
                                    appHelper.showSnackbar(rootView, getString(R.string.image_saving_failed));
                                }

                            } else {
                                // Denied but not permanently denied: the dialog is shown with
                                // openSettings false, so pressing Grant runs the whole permission
                                // request again.
                                appHelper.dismissDialog();
                                if (!report.isAnyPermissionPermanentlyDenied()) showPermissionDialog(false);
                            }
                            // When something is permanently denied, the dialog instead leads to
                            // the app's system settings page. If all permissions were granted,
                            // nothing can be permanently denied, so this only runs after a denial.
                            if (report.isAnyPermissionPermanentlyDenied()) {
                                showPermissionDialog(true);
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(
                            List<PermissionRequest> permissions, PermissionToken token) {
                        // Goes straight on to the system prompt without showing a custom rationale
                        // first.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    //endregion

    //region Callbacks
    @Override
    public void onEditBitmapChanged(Bitmap bitmap) {
        if (photoEditor != null) {
            photoEditor.clearAllViews();
            editorView.getSource().setImageBitmap(bitmap);
            runPendingAction("filterApplied");
        }
    }

    @Override
    public void onEditorModeChanged(ToolType mode) {
    }

    @Override
    public void onBlurBitmapReady(Bitmap bitmap) {
        if (photoEditor != null) {
            photoEditor.clearAllViews();
            editorView.getSource().setImageBitmap(bitmap);
            runPendingAction("filterApplied");
        }
    }

    @Override
    public void onDialogDismissed() {
        setupMenus();
    }

    @Override
    public void onEmojiSelected(String emoji) {
        try {
            photoEditor.addImage(emoji);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMagicBitmapReady(Bitmap bitmap) {
        if (photoEditor != null) {
            photoEditor.clearAllViews();
            editorView.getSource().setImageBitmap(bitmap);
            runPendingAction("filterApplied");
        }
    }

    @Override
    public void onItemChanged(ToolType toolType, int position) {
    }

    @Override
    public void onToonBitmapReady(Bitmap bitmap) {
        if (photoEditor != null) {
            photoEditor.clearAllViews();
            editorView.getSource().setImageBitmap(bitmap);
            runPendingAction("filterApplied");
        }
    }

    @Override
    public void onStickerSelected(int resId) {
        setupMenus();
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
            OverlayModels.ImageOverlay imageOverlay = OverlayModels.createImageOverlay("");
            addClipArt(imageOverlay, bitmap);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemTouched(ToolType toolType) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onBitmapUpdated(Bitmap bitmap) {
        if (photoEditor != null && bitmap != null) {
            photoEditor.clearAllViews();
            editorView.getSource().setImageBitmap(bitmap);
            runPendingAction("filterApplied");
        }
    }
    //endregion

    //region Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. appHelper must exist before the ad load and before any snackbar
        // call, and the views must be found before setupMenus and the image load use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.salactivity_final);
        appHelper = new AppUtils(this);
        appHelper.logModuleEvent("Final Activity");
        loadInterstitialAd();

        rootView = findViewById(android.R.id.content);
        effectList = findViewById(R.id.rv_header);
        toolList = findViewById(R.id.rv_bottom);
        editorView = findViewById(R.id.photoEditorView);

        emojiStickerDialog = new EmojiStickerDialog();
        emojiStickerDialog.setEmojiListener(this);
        emojiStickerDialog.setStickerListener(this);
        emojiStickerDialog.setDismissListener(this);

        // The effect objects are created with new and given this activity as their listener.
        SalBlurActivity blurActivity = new SalBlurActivity();
        MosaicActivity mosaicActivity = new MosaicActivity();
        mosaicActivity.setMosaicCallback(this);
        SalMagicBrushActivity salMagicBrushActivity = new SalMagicBrushActivity();
        salMagicBrushActivity.setEditListener(this);
        SalArtActivity salArtActivity = new SalArtActivity();
        salArtActivity.setApplyListener(this);
        NeonBrushActivity neonBrushActivity = new NeonBrushActivity();
        neonBrushActivity.setResultListener(this);
        blurActivity.setListener(this);

        PhotoEditor.Builder builder = new PhotoEditor.Builder(this, editorView);
        builder.setPinchEnabled(true);
        photoEditor = builder.build();
        // Deferred until after layout. Reading the view's width and height earlier would give 0 x
        // 0 bounds to every sticker and text view created later.
        editorView.post(() -> {
            initCanvasBounds();
        });

        setupMenus();
        // Loads the image that earlier screens left at the shared temporary path. The editor
        // listener is only attached once a bitmap has actually been decoded.
        String imagePath = AppConstants.TEMP_IMAGE_PATH;
        String path = new File(imagePath).getPath();
        if (!path.isEmpty()) {
            Bitmap bitmap = null;
            try {
                // decodeFile returns null for a missing or unreadable file. That takes the
                // invalid-image branch, which shows a message and finishes the activity.
                bitmap = BitmapFactory.decodeFile(path);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                originalBitmap = bitmap;
                editorView.getSource().setImageBitmap(bitmap);
                photoEditor.setOnPhotoEditorListener(this);
            } else {
                // The message falls back to a toast if the content view could not be found.
                if (rootView != null) {
                    appHelper.showSnackbar(rootView, getString(R.string.image_invalid));
                } else {
                    appHelper.showToast(getString(R.string.image_invalid));
                }
                finish();
            }
        } else {
            if (rootView != null) {
                appHelper.showSnackbar(rootView, getString(R.string.image_invalid));
            } else {
                appHelper.showToast(getString(R.string.image_invalid));
            }
            finish();
        }
    }

    /**
     * Launches the app details settings page. Its result is handled by onStorageResult.
     */
    ActivityResultLauncher<Intent> settingsLauncher;

    //endregion

    @Override
    protected void onDestroy() {
        // The sticker dialog is dismissed only if it is showing and not already being removed,
        // which avoids dismissing the same fragment twice. Any failure during cleanup is printed
        // and ignored.
        super.onDestroy();
        try {
            if (emojiStickerDialog != null && emojiStickerDialog.getDialog() != null) {
                if (emojiStickerDialog.getDialog().isShowing()) {
                    if (!emojiStickerDialog.isRemoving()) {
                        emojiStickerDialog.dismiss();
                    }
                }
            }
            appHelper.dismissDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Runs each time the user returns from an effect screen, so neither menu keeps a stale
        // highlight.
        setupMenus();
        super.onResume();
    }

    /**
     * Both size arguments are the editor view's measured size, so content size and canvas size are
     * the same. This only gives real values once layout is done, which is why it runs from
     * editorView.post.
     */
    private void initCanvasBounds() {
        canvasBounds = ScreenScaler.getInstance(this,
                new int[]{editorView.getWidth(), editorView.getHeight()},
                new int[]{editorView.getWidth(), editorView.getHeight()}
        );
    }

    /**
     * With openSettings true, the user is sent to the system page for this app. The action resumes
     * through onStorageResult. Otherwise the permission request is simply repeated.
     */
    private void onPermissionDialogClicked(boolean shouldOpenSettings, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (shouldOpenSettings) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            settingsLauncher.launch(intent);
            appHelper.showToast(getString(R.string.go_to_setting_grant_location_permission));
        } else {
            checkStoragePermissions();
        }
    }

    private void onStorageResult(ActivityResult result) {
        // Checks only the first entry of STORAGE_PERMISSIONS. If it is granted, the stored action
        // is replayed, which runs the full three-permission check again before saving.
        if (ContextCompat.checkSelfPermission(this, AppConstants.STORAGE_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) {
            runPendingAction(pendingAction);
        }
    }

    private void runPendingAction(String action) {
        // The keyword is stored before the check starts, because both the permission callback and
        // saveBitmap read the field later rather than receiving it as a parameter.
        pendingAction = action;
        checkStoragePermissions();
    }

    //region Helper Methods
    private void setupEffectMenu() {
        // The list is rebuilt from scratch each time. The button order fixes the positions
        // onMenuItemSelected switches on: 0 focus, 1 magic brush, 2 mosaic, 3 cartoon, 4 reset.
        if (effectButtons.size() > 0) {
            effectButtons.clear();
        }
        effectButtons.add(new ButtonModel(getString(R.string.focus), "", R.drawable.ic_focus));
        effectButtons.add(new ButtonModel(getString(R.string.magic_brush), "", R.drawable.ic_paint));
        effectButtons.add(new ButtonModel(getString(R.string.mosaic), "", R.drawable.ic_mosaic));
        effectButtons.add(new ButtonModel(getString(R.string.cartoon), "", R.drawable.ic_cartoon));
        effectButtons.add(new ButtonModel(getString(R.string.reset), "", R.drawable.ic_refresh));

        effectAdapter = new EffectMenuAdapter(this, effectButtons);
        effectList.setAdapter(effectAdapter);
        // Five columns for five buttons keeps the whole menu on one row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
        effectList.setLayoutManager(gridLayoutManager);
        effectList.addOnItemTouchListener(new RecyclerItemClickListener(this, effectList,
                new RecyclerItemClickListener.ItemClickCallback() {

                    @Override
                    public void onItemClick(View view, int position) {
                        // The selected positions are static on each adapter class. Choosing an
                        // effect sets the tool menu to -1 so only one button across both menus is
                        // highlighted. Both adapters are refreshed, which needs setupToolMenu to
                        // have run already.
                        EffectMenuAdapter.setSelectedPosition(position);
                        BottomMenuAdapter.setSelectedPosition(-1);
                        effectAdapter.notifyDataSetChanged();
                        toolAdapter.notifyDataSetChanged();
                        onMenuItemSelected(position, AppConstants.EFFECT_MENU_TAG);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                }));
    }

    private void setupToolMenu() {
        // Positions are 0 sticker, 1 text, 2 doodle, 3 save and 4 folder, matching the
        // BOTTOM_MENU_TAG branch of onMenuItemSelected.
        if (toolButtons.size() > 0) {
            toolButtons.clear();
        }
        toolButtons.add(new ButtonModel(getString(R.string.sticker), "", R.drawable.sticker_btn));
        toolButtons.add(new ButtonModel(getString(R.string.text), "", R.drawable.ic_text));
        toolButtons.add(new ButtonModel(getString(R.string.doodle), "", R.drawable.ic_brush));
        toolButtons.add(new ButtonModel(getString(R.string.save), "", R.drawable.save_btn));
        toolButtons.add(new ButtonModel(getString(R.string.folder), "", R.drawable.folder_btn));

        toolAdapter = new BottomMenuAdapter(this, toolButtons);
        toolList.setAdapter(toolAdapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
        toolList.setLayoutManager(gridLayoutManager);
        toolList.addOnItemTouchListener(new RecyclerItemClickListener(this, toolList,
                new RecyclerItemClickListener.ItemClickCallback() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The mirror of the effect menu click: the tool button is highlighted and
                        // the effect highlight is cleared.
                        EffectMenuAdapter.setSelectedPosition(-1);
                        BottomMenuAdapter.setSelectedPosition(position);
                        effectAdapter.notifyDataSetChanged();
                        toolAdapter.notifyDataSetChanged();
                        onMenuItemSelected(position, AppConstants.BOTTOM_MENU_TAG);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                }));
    }

    private void setupMenus() {
        // Resets both static highlight positions before building the adapters, so the fresh lists
        // start with nothing selected.
        EffectMenuAdapter.setSelectedPosition(-1);
        BottomMenuAdapter.setSelectedPosition(-1);

        setupEffectMenu();
        setupToolMenu();
    }

    public void saveBitmap(Bitmap bitmap, String savePath) {
        final File file = new File(savePath);
        // The stream is closed by try-with-resources. For PNG the quality value of 90 is ignored,
        // since the format is lossless.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            appHelper.dismissDialog();
            setupMenus();
            // Dispatches on the keyword that led to this save. filter opens the neon brush screen
            // behind an ad, focus opens blur, texture opens mosaic, magicBrush and toon open their
            // screens, reset and plain save show a snackbar, and filterApplied only clears
            // tempBitmap.
            if (pendingAction.equalsIgnoreCase("filter")) {
                openActivityWithAd(NeonBrushActivity.class.getName());
            } else {
                if (pendingAction.equalsIgnoreCase("focus")) {
                    Intent intent = new Intent(this, SalBlurActivity.class);
                    startActivity(intent);
                } else if (pendingAction.equalsIgnoreCase("texture")) {
                    openMosaicActivity();
                } else if (pendingAction.equalsIgnoreCase("magicBrush")) {
                    Intent intent = new Intent(this, SalMagicBrushActivity.class);
                    startActivity(intent);
                } else if (pendingAction.equalsIgnoreCase("toon")) {
                    Intent intent = new Intent(this, SalArtActivity.class);
                    startActivity(intent);
                } else if (pendingAction.equalsIgnoreCase("reset")) {
                    appHelper.showSnackbar(rootView, getString(R.string.image_reset_successfully));
                } else if (pendingAction.equalsIgnoreCase("filterApplied")) {
                    tempBitmap = null;
                } else {
                    appHelper.showSnackbar(rootView, getString(R.string.image_saved_successfully));
                }
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            appHelper.dismissDialog();
            setupMenus();
            if (pendingAction.equalsIgnoreCase("filter")) {
                appHelper.showSnackbar(rootView, getString(R.string.something_went_wrong));
            } else if (pendingAction.equalsIgnoreCase("reset")) {
                setupMenus();
                appHelper.showSnackbar(rootView, getString(R.string.something_went_wrong));
            } else {
                if (pendingAction.equalsIgnoreCase("filterApplied")) {
                    appHelper.showSnackbar(rootView, getString(R.string.something_went_wrong));
                } else {
                    appHelper.showSnackbar(rootView, getString(R.string.image_saving_failed));
                }
            }
        }
    }

    private void saveImage() {
        // "save" matches none of the named branches. The permission listener therefore writes a
        // new timestamped file in the app folder, and saveBitmap shows the saved message.
        runPendingAction("save");
    }

    //endregion
    private void showPermissionDialog(boolean openSettings) {
        // The positive button either opens settings or retries, depending on openSettings. Cancel
        // only closes the dialog, so the pending action is not run.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.need_storage_permission));
        builder.setMessage(getString(R.string.suit_need_storage_permission));
        builder.setPositiveButton(getString(R.string.grant),
                (dialogInterface, which) -> onPermissionDialogClicked(openSettings, dialogInterface, which));
        builder.setNegativeButton(getString(R.string.cancel), (dialogInterface, which) -> dialogInterface.dismiss());
        builder.show();
    }

    private void addClipArt(OverlayModels.ImageOverlay overlay, Bitmap bitmap) {
        try {
            // Sized against canvasBounds, so it relies on initCanvasBounds having already run
            // after layout.
            StickerView clipArt = new StickerView(this, canvasBounds);
            clipArt.bind(overlay, bitmap, AppConstants.IMAGE_TAG,"");
            // The id is set before the view is added, because the close handler finds the matching
            // entries in addedViews by comparing ids.
            clipArt.setId(++viewIdCounter);
            clipArts.add(clipArt);
            photoEditor.addView(clipArt, ToolType.IMAGE);
            clipArt.setOnClipArtListner(new StickerView.OnClipArtListener() {
                @Override
                public void onClose(View closeView) {
                    // Removes the sticker from its parent, then removes every entry in addedViews
                    // with the same id, so effect buttons stop asking about overlays once none are
                    // left.
                    ViewGroup parent = (ViewGroup) closeView.getParent();
                    parent.removeView(closeView);
                    if (photoEditor.addedViews.size() > 0) {
                        for (int i = 0; i < photoEditor.addedViews.size(); i++) {
                            if (photoEditor.addedViews.get(i).getId() == closeView.getId()) {
                                photoEditor.addedViews.remove(i);
                            }
                        }
                    }
                }

                @Override
                public void onTap(View touchedView) {

                }
            });
            // bringToFront moves the tapped sticker to the top of its parent's drawing order,
            // above overlapping stickers and text.
            clipArt.setOnClickListener(view -> clipArt.bringToFront());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    private void addTextOverlay(String text, int color, Typeface selectedTypeface) {
        OverlayModels.TextOverlay overlay = OverlayModels.createTextOverlay("");
        addTextArt(overlay, text, color, selectedTypeface);
    }

    private void addTextArt(OverlayModels.TextOverlay overlay, String text, int color, Typeface selectedTypeface) {
        // Uses the same id counter and list scheme as addClipArt. Every text is drawn with the
        // BOLD style flag, whatever typeface is chosen.
        TextArtView textArt = new TextArtView(this, canvasBounds);
        textArt.bindEntity(overlay, text, color, selectedTypeface, Typeface.BOLD);
        textArt.setId(++viewIdCounter);
        textArts.add(textArt);
        photoEditor.addView(textArt, ToolType.IMAGE);
        textArt.setOnTextArtListener(new TextArtView.OnTextArtListener() {
            @Override
            public void onClose(View closeView) {
                // Unlike the sticker close handler, this one only removes the matching entries
                // from addedViews and does not detach the view itself.
                if (photoEditor.addedViews.size() > 0) {
                    for (int i = 0; i < photoEditor.addedViews.size(); i++) {
                        if (photoEditor.addedViews.get(i).getId() == closeView.getId()) {
                            photoEditor.addedViews.remove(i);
                        }
                    }
                }
            }

            @Override
            public void onTextEdit(View editView, String oldText, int oldColor, Typeface oldFont) {
                // Opens the text dialog filled with the current text, color and font. The new
                // values are applied to this same view rather than creating a new overlay.
                AddTextDialogFragment.newInstanceWithText(SalFinalActivity.this, oldText, oldColor, oldFont)
                        .setListener((newText, newColor, newTypeface) -> {
                            try {
                                textArt.applyText(newText, newColor, newTypeface, Typeface.BOLD);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
            }
        });
    }

    private void clearSelections() {
        // Hides the edit handles on every sticker and text view created in this session, skipping
        // null entries.
        if (clipArts != null && clipArts.size() > 0) {
            for (int i = 0; i < clipArts.size(); i++) {
                if (clipArts.get(i) != null) {
                    clipArts.get(i).controlsVisible = false;
                    clipArts.get(i).hideControls();
                }
            }
        }
        if (textArts != null && textArts.size() > 0) {
            for (int i = 0; i < textArts.size(); i++) {
                if (textArts.get(i) != null) {
                    textArts.get(i).controlsVisible = false;
                    textArts.get(i).hideControls();
                }
            }
        }
        if (photoEditor != null) {
            // Every view returned by getAllViews is expected to contain both fl_border and
            // iv_close. For each one the close icon is hidden and the border background removed.
            ArrayList<View> allViews = photoEditor.getAllViews();
            if (allViews != null && allViews.size() > 0) {
                for (int i = 0; i < allViews.size(); i++) {
                    View childView = allViews.get(i);
                    FrameLayout frame = childView.findViewById(R.id.fl_border);
                    ImageView ivClose = childView.findViewById(R.id.iv_close);
                    ivClose.setVisibility(View.INVISIBLE);
                    frame.setBackgroundResource(0);
                }
            }
        }
    }

    private void onMenuItemSelected(int position, String menuTag) {
        try {
            // Selection handles are hidden first, so they are not showing when a dialog opens or
            // the editor view is saved.
            clearSelections();
            if (menuTag.equalsIgnoreCase(AppConstants.EFFECT_MENU_TAG)) {
                if (position == 0) {
                    // If overlays exist, the user is asked about them. Yes saves the flattened
                    // image under the effect's keyword, and saveBitmap then opens the screen. No
                    // opens the screen straight away without saving. With no overlays the screen
                    // opens directly.
                    if (photoEditor.addedViews.size() > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.sticker_added_on_image));
                        builder.setPositiveButton(getString(R.string.yes),
                                (dialogInterface, which) -> onFocusConfirmed(dialogInterface, which));
                        builder.setNegativeButton(getString(R.string.no),
                                (dialogInterface, which) -> onBlurDeclined(dialogInterface, which));
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        Intent intent = new Intent(this, SalBlurActivity.class);
                        startActivity(intent);
                    }

                } else if (position == 1) {
                    if (photoEditor.addedViews.size() > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.sticker_added_on_image));
                        builder.setPositiveButton(getString(R.string.yes),
                                (dialogInterface, which) -> onMagicBrushConfirmed(dialogInterface, which));
                        builder.setNegativeButton(getString(R.string.no),
                                (dialogInterface, which) -> onMagicBrushDeclined(dialogInterface, which));
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        Intent intent = new Intent(this, SalMagicBrushActivity.class);
                        startActivity(intent);
                    }
                } else if (position == 2) {
                    if (photoEditor.addedViews.size() > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.sticker_added_on_image));
                        builder.setPositiveButton(getString(R.string.yes),
                                (dialogInterface, which) -> onTextureConfirmed(dialogInterface, which));
                        builder.setNegativeButton(getString(R.string.no),
                                (dialogInterface, which) -> onTextureDeclined(dialogInterface, which));
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        openMosaicActivity();
                    }
                } else if (position == 3) {
                    if (photoEditor.addedViews.size() > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.sticker_added_on_image));
                        builder.setPositiveButton(getString(R.string.yes),
                                (dialogInterface, which) -> onToonConfirmed(dialogInterface, which));
                        builder.setNegativeButton(getString(R.string.no),
                                (dialogInterface, which) -> onToonDeclined(dialogInterface, which));
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        Intent intent = new Intent(this, SalArtActivity.class);
                        startActivity(intent);
                    }
                } else if (position == 4) {
                    // Reset drops all overlays, restores originalBitmap and saves under "reset",
                    // which overwrites the working file and shows the reset message. Errors here
                    // are printed only.
                    try {
                        photoEditor.clearAllViews();
                        editorView.getSource().setImageBitmap(originalBitmap);
                        runPendingAction("reset");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (menuTag.equalsIgnoreCase(AppConstants.BOTTOM_MENU_TAG)) {
                if (position == 0) {
                    // Opens the emoji and sticker dialog. A selection comes back through
                    // onEmojiSelected or onStickerSelected.
                    showEffectsDialog();
                } else if (position == 1) {
                    // The listener adds a new text overlay each time the dialog returns text,
                    // color and typeface.
                    AddTextDialogFragment.newInstance(SalFinalActivity.this)
                            .setListener((text, color, typeface) -> {
                                addTextOverlay(text, color, typeface);
                            });
                } else if (position == 2) {
                    // Doodle uses the same ask-first pattern as the effects. Both the save path
                    // and the direct path lead to the neon brush screen behind an ad.
                    if (photoEditor.addedViews.size() > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.sticker_added_on_image));
                        builder.setPositiveButton(getString(R.string.yes),
                                (dialogInterface, which) -> onFilterConfirmed(dialogInterface, which));
                        builder.setNegativeButton(getString(R.string.no),
                                (dialogInterface, which) -> onNeonBrushDeclined(dialogInterface, which));
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        openActivityWithAd(NeonBrushActivity.class.getName());
                    }
                } else if (position == 3) {
                    appHelper.showProgress(getString(R.string.please_wait));
                    // short delay so the progress dialog is shown before the save starts
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> scheduleSave(), 100);
                } else if (position == 4) {
                    // The folder screen is also opened through the interstitial ad path.
                    openActivityWithAd(SalFolderActivity.class.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scheduleSave() {
        // The handler that calls this already runs on the main looper, so runOnUiThread runs
        // saveImage straight away on that thread.
        runOnUiThread(() -> saveImage());
    }

    private void onFocusConfirmed(DialogInterface dialog, int which) {
        // The temporary image is reloaded into tempBitmap before saving. A failed decode keeps the
        // previous tempBitmap. The dialog closes on its own after the button is pressed, and
        // saveBitmap opens the blur screen once "focus" is saved.
        String imagePath = AppConstants.TEMP_IMAGE_PATH;
        String path = new File(imagePath).getPath();
        if (!path.isEmpty()) {
            Bitmap tmp = BitmapFactory.decodeFile(path);
            if (tmp != null) {
                tempBitmap = tmp;
            }
        }
        runPendingAction("focus");
    }

    private void onBlurDeclined(DialogInterface dialog, int which) {
        // Opens blur without saving first, so the current overlays are not part of the working
        // file.
        dialog.dismiss();
        Intent intent = new Intent(this, SalBlurActivity.class);
        startActivity(intent);
    }


    private void onMagicBrushConfirmed(DialogInterface dialog, int which) {
        // Same reload-then-save steps as onFocusConfirmed, under the "magicBrush" keyword.
        String imagePath = AppConstants.TEMP_IMAGE_PATH;
        String path = new File(imagePath).getPath();
        if (!path.isEmpty()) {
            Bitmap tmp = BitmapFactory.decodeFile(path);
            if (tmp != null) {
                tempBitmap = tmp;
            }
        }
        runPendingAction("magicBrush");
    }

    private void onMagicBrushDeclined(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(this, SalMagicBrushActivity.class);
        startActivity(intent);
    }

    private void onToonConfirmed(DialogInterface dialog, int which) {
        // Same reload-then-save steps, under "toon". saveBitmap then opens the cartoon screen.
        String imagePath = AppConstants.TEMP_IMAGE_PATH;
        String path = new File(imagePath).getPath();
        if (!path.isEmpty()) {
            Bitmap tmp = BitmapFactory.decodeFile(path);
            if (tmp != null) {
                tempBitmap = tmp;
            }
        }
        runPendingAction("toon");
    }

    private void onToonDeclined(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(this, SalArtActivity.class);
        startActivity(intent);
    }

    private void onTextureConfirmed(DialogInterface dialog, int which) {
        // Same reload-then-save steps, under "texture". saveBitmap then calls openMosaicActivity.
        String imagePath = AppConstants.TEMP_IMAGE_PATH;
        String path = new File(imagePath).getPath();
        if (!path.isEmpty()) {
            Bitmap tmp = BitmapFactory.decodeFile(path);
            if (tmp != null) {
                tempBitmap = tmp;
            }
        }
        runPendingAction("texture");
    }

    private void onTextureDeclined(DialogInterface dialog, int which) {
        dialog.dismiss();
        openMosaicActivity();
    }

    private void onFilterConfirmed(DialogInterface dialog, int which) {
        // Same reload-then-save steps, under "filter". saveBitmap then opens the neon brush screen
        // through the ad path.
        String imagePath = AppConstants.TEMP_IMAGE_PATH;
        String path = new File(imagePath).getPath();
        if (!path.isEmpty()) {
            Bitmap tmp = BitmapFactory.decodeFile(path);
            if (tmp != null) {
                tempBitmap = tmp;
            }
        }
        runPendingAction("filter");
    }

    private void onNeonBrushDeclined(DialogInterface dialog, int which) {
        dialog.dismiss();
        openActivityWithAd(NeonBrushActivity.class.getName());
    }

    private void showEffectsDialog() {
        // The isAdded guard keeps a second tap from trying to show the same dialog fragment while
        // it is already attached.
        if (emojiStickerDialog != null && !emojiStickerDialog.isAdded()) {
            emojiStickerDialog.show(getSupportFragmentManager(), emojiStickerDialog.getTag());
        }
    }

    private void loadInterstitialAd() {
        // Only loads when no ad is cached. If loading fails, the field stays null and navigation
        // does not wait for an ad.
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

    private void openActivityWithAd(final String className) {
        if (interstitialAd != null) {
            // Navigation is deferred to the dismiss callback, so the target screen opens only
            // after the ad closes. The used ad is dropped and a new one requested. A failure to
            // show calls the dismiss path, so the screen still opens.
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    interstitialAd = null;
                    loadInterstitialAd();
                    startActivityByName(className);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    onAdDismissedFullScreenContent();
                }
            });
            interstitialAd.show(SalFinalActivity.this);
        } else {
            startActivityByName(className);
        }
    }

    private void startActivityByName(String className) {
        try {
            // The target class is resolved by name at run time. An unknown name is printed and
            // nothing opens.
            Class<?> cls = Class.forName(className);
            Intent intent = new Intent(this, cls);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void openMosaicActivity() {
        // Points at the same working PNG in the pictures directory that effect saves write to. Its
        // path is added to the static list before the mosaic screen opens.
        String folderPath = appHelper.getPicturesDirPath();
        File file = new File(folderPath, AppConstants.OUTPUT_FILE_NAME + ".png");
        imagePaths.add(file.getAbsolutePath());
        Intent intent = new Intent(this, MosaicActivity.class);
        startActivity(intent);
    }
}
