/*
 * Shows the image files from the app folder in a two-column grid once the permission checks pass,
 * and opens a tapped image in a full-screen dialog where it can be shared, deleted or uploaded.
 * When started with the extra "from" equal to "Post", a tap instead returns that file's path as
 * the result and finishes. Sharing sends images/share.png from the cache dir, which a background
 * RxJava task rewrites from the shown bitmap each time the dialog opens. Uploading either starts
 * the upload screen directly or first requires a rewarded ad, whose reward sets a flag that
 * onResume turns into the upload launch.
 */
package com.callavex.women.salawar.photo.suit.salactivities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.constants.AppConstants;
import com.callavex.women.salawar.photo.suit.listeners.RecyclerItemClickListener;
import com.callavex.women.salawar.photo.suit.adapters.FolderImageAdapter;
import com.callavex.women.salawar.photo.suit.utils.WrapContentGridLayoutManager;
import com.callavex.women.salawar.photo.suit.utils.AppUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Objects;

import saldbmodel.UserDetail;

public class SalFolderActivity extends AppCompatActivity {

    private RelativeLayout mainLayout;

    /**
     * Holds the share-image observers so onDestroy can dispose them, which stops their main-thread
     * callbacks once the activity is gone.
     */
    private CompositeDisposable disposables;
    private AppUtils appUtils;
    /**
     * Null until the load callback in loadRewardedAd sets it, and set back to null when a shown ad
     * is dismissed, so the next loadRewardedAd call fetches a fresh one; onWatchAdClick treats
     * null as no video being available.
     */
    private RewardedAd rewardedAd;
    private FolderImageAdapter folderImageAdapter;
    /**
     * selectedImagePath is set by onUploadClick and read in onResume after a reward; fromSource
     * comes from the intent extra "from" and selects the pick-and-return mode.
     */
    private String selectedImagePath, fromSource;

    /**
     * Set by the reward callback and consumed once in onResume; bannerLoaded is set only by the
     * banner's onAdLoaded, so loadSavedImages stops requesting the banner after the first success.
     */
    private boolean rewardEarned = false;
    private boolean bannerLoaded = false;
    private AdView bannerAdView;
    private RelativeLayout emptyLayout;

    private RecyclerView recyclerView;
    /**
     * Replaced as a whole in loadSavedImages; deleteImage removes entries by adapter position, so
     * list order and grid order must stay the same.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();

    /*Callback for earned reward*/
    private final OnUserEarnedRewardListener rewardListener = this::onUserEarnedReward;

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity is started; the returned result is not read.
     */
    ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSettingsResult);

    public SalFolderActivity() {
        this.disposables = new CompositeDisposable();
    }

    /**
     * Closes the unlock dialog first, then shows the ad only with a network and a loaded ad;
     * otherwise it only informs the user.
     */
    private void onWatchAdClick(Dialog upload_dialog, View view) {
        if (upload_dialog.isShowing()) {
            upload_dialog.dismiss();
        }

        if (appUtils.isNetworkAvailable()) {
            if (rewardedAd != null) {
                rewardedAd.show(this, rewardListener);
            } else {
                // Starts a load now so a later tap can find an ad, while telling the user none is
                // ready yet.
                loadRewardedAd();
                appUtils.showToast(getString(R.string.no_video_available));
            }
        } else {
            appUtils.showToast(getString(R.string.no_internet));
        }
    }

    /**
     * Only the first entry of AppConstants.STORAGE_PERMISSIONS is rechecked after returning from
     * the settings screen; if it is granted the grid is loaded.
     */
    private void onSettingsResult(ActivityResult result) {
        if (ContextCompat.checkSelfPermission(this, AppConstants.STORAGE_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) {
            loadSavedImages();
        }
    }

    private void onUserEarnedReward(RewardItem rewardItem) {
        rewardEarned = true;
    }

    /**
     * Deletes the file at the given position, then removes the same index from imagePaths and the
     * adapter, and finally closes the zoom dialog.
     */
    private void deleteImage(int position, Dialog fullImageDialog, DialogInterface dialog, int which) {
        try {
            File file = new File(imagePaths.get(position));
            file.delete();
            try {
                if (imagePaths != null && imagePaths.size() > 0) {
                    imagePaths.remove(position);
                    folderImageAdapter.notifyItemRemoved(position);
                    // Rebinds every item from the removed position onward so their positions shift
                    // down; for example, deleting position 1 of 4 leaves 3 items and rebinds
                    // positions 1 and 2.
                    folderImageAdapter.notifyItemRangeChanged(position, folderImageAdapter.getItemCount());

                    // Removing the last image switches to the same empty state that
                    // loadSavedImages shows for an empty folder.
                    if (imagePaths.size() <= 0) {
                        showBannerAd(false);
                        appUtils.loadNativeAd(this, mainLayout, "folder");
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Inside the outer try, so if reading the path at this position throws, the zoom
            // dialog stays open.
            fullImageDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * denied is true only when a permission was permanently denied, in which case the app's
     * details settings page is opened; otherwise the runtime request simply runs again.
     */
    private void onPermissionDialogClick(boolean denied, DialogInterface dialog, int which) {
        dialog.dismiss();

        if (denied) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Builds a "package:" URI with this app's name so the settings screen opens this app's
            // own details page.
            Uri uri = Uri.fromParts("package", this.getPackageName(), null);
            intent.setData(uri);
            settingsLauncher.launch(intent);
            appUtils.showToast(getString(R.string.go_to_setting_grant_location_permission));
            dialog.dismiss();
        } else {
            requestPermissions();
        }
    }

    /**
     * Sends whatever images/share.png holds at tap time, which is the last bitmap written by
     * prepareShareImage.
     */
    private void shareImage(View v) {
        /*Share the cached image through a FileProvider uri*/
        File imageFolder = new File(getCacheDir(), "images");
        File shareFilePath = new File(imageFolder, "share.png");
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            // FileProvider only returns a URI for a file under a path configured for a provider
            // with this authority; any failure here, including no app handling the chooser, ends
            // in the no-app toast.
            Uri contentUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", shareFilePath);
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
            startActivity(Intent.createChooser(intent, getString(R.string.share_img)));
        } catch (Exception e) {
            e.printStackTrace();
            appUtils.showToast(getString(R.string.no_app_found));
        }
    }

    /**
     * A null user detail is treated as not logged in and opens the login screen; otherwise the
     * path is stored for onResume before the upload dialog is shown.
     */
    private void onUploadClick(int position, Dialog fullImageDialog, View view) {
        try {
            if (appUtils.getUserDetail() != null) {
                selectedImagePath = imagePaths.get(position);
                showUploadDialog(appUtils.getUserDetail(), selectedImagePath);
            } else {
                startActivity(new Intent(SalFolderActivity.this, SalLoginActivity.class));
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
                appUtils.showToast(getString(R.string.something_went_wrong));
            } catch (ConcurrentModificationException ep) {
                ep.printStackTrace();
                return;
            }
        }

        // The zoom dialog is closed after both branches, except when the error toast itself threw
        // ConcurrentModificationException and the method returned early.
        try {
            fullImageDialog.dismiss();
        } catch (ConcurrentModificationException ep) {
            ep.printStackTrace();
        }
    }

    /**
     * Confirms before deleting; cancelling also closes the zoom dialog, so both choices leave only
     * the grid visible.
     */
    private void onDeleteClick(int position, Dialog fullImageDialog, View view) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.delete_like)
                .setTitle(R.string.delete)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, (dialog, which) -> deleteImage(position, fullImageDialog, dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    fullImageDialog.dismiss();
                })
                .show();
    }

    /**
     * Only a true argument has any effect; with false the method returns without changing the
     * banner.
     */
    private void showBannerAd(boolean show) {
        if (show) {
            try {
                AdSize adSize = AppUtils.getAdSize(this);
                bannerAdView.setAdSize(adSize);
                bannerAdView.loadAd(AppUtils.buildAdRequest());
                bannerAdView.setVisibility(View.VISIBLE);
                // The listener is attached after loadAd is called and records success in
                // bannerLoaded, which loadSavedImages reads.
                bannerAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        bannerLoaded = true;
                        super.onAdLoaded();
                    }
                });

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads only when no ad is held; the dismissal callback is attached on load so a shown ad
     * clears the field and the next call loads another.
     */
    private void loadRewardedAd() {
        FullScreenContentCallback callback = new FullScreenContentCallback() {

            @Override
            public void onAdDismissedFullScreenContent() {
                rewardedAd = null;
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
                    rewardedAd.setFullScreenContentCallback(callback);
                }
            });
        }
    }

    /**
     * The denied flag is passed through to the Grant button, which decides between opening
     * settings and asking again.
     */
    private void showStoragePermissionDialog(boolean denied) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.need_storage_permission));
        builder.setMessage(getString(R.string.suit_need_storage_permission));

        builder.setPositiveButton(getString(R.string.grant), (dialog, which) -> onPermissionDialogClick(denied, dialog, which));

        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    @SuppressLint("SetTextI18n")
    private void showImageZoomDialog(int position) {
        Dialog fullImageDialog = new Dialog(this);
        fullImageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(fullImageDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        fullImageDialog.setContentView(R.layout.salimagezoom);
        ImageView imageView = fullImageDialog.findViewById(R.id.imageView1);

        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(imagePaths.get(position));
            imageView.setImageBitmap(bitmap);
        } catch (OutOfMemoryError | NullPointerException e) {
            e.printStackTrace();
        }

        if (!fullImageDialog.isShowing()) {
            fullImageDialog.show();
        }


        // Each button listener captures the position of the image at the moment the dialog opened.
        ImageView shareButton = fullImageDialog.findViewById(R.id.img_share);
        ImageView uploadBtn = fullImageDialog.findViewById(R.id.iv_upload);

        shareButton.setOnClickListener(v -> shareImage(v));

        uploadBtn.setOnClickListener(v -> onUploadClick(position, fullImageDialog, v));

        ImageView deleteBtn = fullImageDialog.findViewById(R.id.img_delete);

        deleteBtn.setOnClickListener(v -> onDeleteClick(position, fullImageDialog, v));


        // Opening the dialog starts the background write, so the share file matches this image
        // once the write finishes.
        prepareShareImage(bitmap);

    }

    /*Called when need to prepare share*/
    private void prepareShareImage(Bitmap bitmap) {
        if (bitmap != null) {
            /*Set Observable for saving the share image*/
            DisposableObserver<Boolean> shareImageObserver = createShareObserver();

            // The write runs on the io scheduler and the observer runs on the main thread, so the
            // error toast is shown on the UI thread.
            createShareObservable(bitmap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).
                    subscribe(shareImageObserver);

            /*Added disposer*/
            disposables.add(shareImageObserver);
        }
    }

    /*Creating share image observer*/
    private DisposableObserver<Boolean> createShareObserver() {
        // writeShareFile catches every Exception itself, so onError is reached only by throwables
        // outside that catch; onNext and onComplete do nothing.
        return new DisposableObserver<Boolean>() {
            @Override
            public void onComplete() {


            }

            @Override
            public void onError(Throwable e) {
                appUtils.showToast(getString(R.string.something_went_wrong));
            }

            @Override
            public void onNext(Boolean result) {
            }
        };
    }

    /*Method create observable for executing save image task*/
    private Observable<Boolean> createShareObservable(Bitmap bitmap) {
        // Starting from just(true) defers the write into map, so it runs on the subscribing io
        // thread, and the true value passes through unchanged.
        return Observable.just(true).map(b -> saveShareBitmap(bitmap, b));
    }

    @SuppressLint("CheckResult")
    private void requestPermissions() {
        // Asks for write storage, read storage and camera together: all granted loads the grid,
        // any permanent denial offers the settings route, and any other denial shows the dialog
        // with a Grant button that asks again.
        Dexter.withContext(this)
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues straight to the system prompt without a custom rationale
                        // screen.
                        token.continuePermissionRequest();
                    }

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            loadSavedImages();
                        } else if (report.isAnyPermissionPermanentlyDenied()) {
                            showStoragePermissionDialog(true);
                        } else {
                            showStoragePermissionDialog(false);
                        }
                    }
                }).check();
    }

    /*Write bitmap to the share file in the cache dir*/
    private Boolean writeShareFile(Bitmap bitmap, Boolean response) throws Throwable {
        try {
            File filepath = new File(getCacheDir(), "images");
            filepath.mkdirs();
            // Overwrites the same share.png on each call, so only the most recently opened image
            // can be shared.
            FileOutputStream outputStream = new FileOutputStream(filepath + "/share.png");
            // The quality value 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        // The incoming value, true from createShareObservable, is returned unchanged whether or
        // not the write succeeded.
        return response;
    }

    /*Method define actual saving task*/
    public Boolean saveShareBitmap(Bitmap b, Boolean response) {
        // Rethrows any Throwable without wrapping, so RxJava delivers the original error to the
        // observer's onError.
        try {
            return writeShareFile(b, response);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Lists the app folder; a non-empty list requests the banner once, sorts the paths and fills
     * or refreshes the grid, while an empty list shows the native ad and empty layout.
     */
    public void loadSavedImages() {
        try {
            imagePaths = appUtils.listImagePaths(appUtils.getAppFolderPath());
            if (!AppUtils.isEmptyCollection(imagePaths)) {
                if (!bannerLoaded) {
                    showBannerAd(true);
                }

                // If sorting yields an empty list the method returns and leaves the current views
                // as they are.
                imagePaths = appUtils.sortImagePaths(imagePaths);
                if (AppUtils.isEmptyCollection(imagePaths)) {
                    return;
                }

                if (folderImageAdapter == null) {
                    folderImageAdapter = new FolderImageAdapter(SalFolderActivity.this, imagePaths);
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.setAdapter(folderImageAdapter);
                    // Two columns per row.
                    recyclerView.setLayoutManager(new WrapContentGridLayoutManager(this, 2));
                    // Added only together with the first adapter, so later reloads do not add a
                    // second touch listener that would deliver each tap twice.
                    recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.ItemClickCallback() {
                        @Override
                        public void onItemClick(View view, int position) {


                            try {
                                // In "Post" mode, compared ignoring case, the tapped path goes
                                // back to the caller under "filePath" and the activity closes
                                // instead of opening the zoom dialog.
                                if (fromSource != null && !fromSource.equalsIgnoreCase("") && fromSource.equalsIgnoreCase("Post")) {
                                    Intent intent = new Intent();
                                    intent.putExtra("filePath", imagePaths.get(position));
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    showImageZoomDialog(position);
                                }
                            } catch (IndexOutOfBoundsException ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {

                        }
                    }));
                } else {
                    // With an adapter already set, the grid is only told to redraw.
                    folderImageAdapter.notifyDataSetChanged();
                }
            } else {
                showBannerAd(false);
                appUtils.loadNativeAd(this, mainLayout, "folder");
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salfold);
        recyclerView = findViewById(R.id.rv_saved_images);
        emptyLayout = findViewById(R.id.ll_nofav);
        mainLayout = findViewById(R.id.relativeMain);

        LinearLayout bannerContainerLayout = findViewById(R.id.banner_container);
        /*Set up AdMob banner view*/
        bannerAdView = new AdView(this);
        bannerAdView.setAdUnitId(getString(R.string.banner_google));
        bannerContainerLayout.addView(bannerAdView);

        appUtils = new AppUtils(this);
        appUtils.logModuleEvent("Folder Activity");

        fromSource = getIntent().getStringExtra("from");

        requestPermissions();
    }

    @Override
    protected void onDestroy() {
        // Disposing the observers first means a share write still running cannot show a toast on a
        // destroyed activity.
        try {
            if (bannerAdView != null) {
                bannerAdView.destroy();
            }

            disposables.dispose();
            super.onDestroy();
            appUtils.dismissDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
        // Cleared before use so one reward starts at most one upload.
        if (rewardEarned) {
            rewardEarned = false;
            // The stored path must be non-empty and contain the substring "WSPSE"; any other path
            // shows the invalid-image toast.
            if (selectedImagePath != null && !selectedImagePath.equalsIgnoreCase("") && selectedImagePath.contains("WSPSE")) {
                Intent intent = new Intent(SalFolderActivity.this, SalUploadActivity.class);
                intent.putExtra("filePath", selectedImagePath);
                intent.putExtra("from", "folder");
                startActivity(intent);
            } else {
                appUtils.showToast(getString(R.string.invalid_image));
            }
        }
        // Called on every resume, which also reloads an ad after the previous one was dismissed.
        loadRewardedAd();
    }

    @SuppressLint("SetTextI18n")
    public void showUploadDialog(UserDetail userDetail, String imagePath) {
        if (userDetail != null) {
            try {
                if (userDetail.uploads.equalsIgnoreCase("0")) {
                    if (imagePath != null && !imagePath.equalsIgnoreCase("") && imagePath.contains("WSPSE")) {
                        Intent intent = new Intent(SalFolderActivity.this, SalUploadActivity.class);
                        intent.putExtra("filePath", imagePath);
                        startActivity(intent);
                    } else {
                        appUtils.showToast(getString(R.string.invalid_image));
                    }
                } else {
                    Dialog upload_dialog = new Dialog(this);
                    upload_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // Not cancelable, so only the cancel icon or the watch button closes it.
                    upload_dialog.setCancelable(false);
                    upload_dialog.setContentView(R.layout.sallayout_dialog);

                    ImageView iv_cancel = upload_dialog.findViewById(R.id.iv_cancel);
                    ImageView iv_feature = upload_dialog.findViewById(R.id.iv_feature);
                    TextView tv_title = upload_dialog.findViewById(R.id.tv_title);
                    TextView tv_message = upload_dialog.findViewById(R.id.tv_message);
                    LinearLayout ll_watch = upload_dialog.findViewById(R.id.ll_watch);

                    iv_feature.setImageResource(R.drawable.upload);
                    String msg = getString(R.string.upload_ad_message);
                    String title = getString(R.string.unlock) + " " + getString(R.string.upload);
                    tv_message.setText(msg);
                    tv_title.setText(title);

                    iv_cancel.setOnClickListener(v -> {
                        if (upload_dialog.isShowing()) {
                            upload_dialog.dismiss();
                        }
                    });

                    ll_watch.setOnClickListener(v -> onWatchAdClick(upload_dialog, v));

                    upload_dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /*Rethrows a checked throwable without declaring it*/
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes the cast unchecked, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(t), and the
        // method never returns.
        throw (T) thrown;
    }

}
