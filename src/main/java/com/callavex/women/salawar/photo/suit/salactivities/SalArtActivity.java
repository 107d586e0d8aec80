/*
 * Lets the user apply server-side art effects to the current image and then return or save the
 * result. onCreate decodes the image at AppConstants.IMAGE_PATH, resizes it and Base64-encodes it
 * once, then fetches the effect list. Tapping an effect uploads that encoding with the effect's
 * path, then downloads, crops and shows the returned file. A locked effect is unlocked by a
 * rewarded video and applied when the video closes. Network and file work run on RxJava's io
 * scheduler, with main-thread observers kept in disposables that onDestroy clears. Save writes
 * resultBitmap and hands it to the static applyListener, Back writes SalFinalActivity.tempBitmap
 * when set, and both then finish.
 */
package com.callavex.women.salawar.photo.suit.salactivities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.callavex.women.salawar.photo.suit.MyApplication;
import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.constants.AppConstants;
import com.callavex.women.salawar.photo.suit.listeners.ApplyListener;
import com.callavex.women.salawar.photo.suit.salmodels.ArtEffect;
import com.callavex.women.salawar.photo.suit.salmodels.ArtEffectsData;
import com.callavex.women.salawar.photo.suit.salmodels.ArtModel;
import com.callavex.women.salawar.photo.suit.utils.ArtApiClient;
import com.callavex.women.salawar.photo.suit.utils.AppUtils;

import org.json.JSONObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SalArtActivity extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance of this screen; setApplyListener writes it and the
     * finish observer hands it resultBitmap once the result file has been written.
     */
    public static ApplyListener applyListener;
    /**
     * Id of the effect being unlocked through a rewarded video; set just before the ad is shown,
     * read by adCallback and by the dismiss handler, then reset to "0" after every dismissal.
     */
    private static String selectedEffectId = "0";
    private AppUtils utils;
    private AdView bannerAd;
    private EffectAdapter adapter;
    /**
     * encodedImage is the Base64 JPEG built by prepareBitmap and sent on every apply; baseUrl
     * comes from the "art_url" preference, outputFolderUrl adds a configured folder suffix to it,
     * and result file names are appended to outputFolderUrl.
     */
    private String encodedImage, baseUrl, outputFolderUrl;
    private ImageView artImageView;
    private RecyclerView effectList;
    /**
     * sourceBitmap is replaced by the resized preview in prepareBitmap; resultBitmap is the last
     * successfully applied and cropped result, and it is what Save writes out.
     */
    private Bitmap sourceBitmap, resultBitmap;
    /**
     * Starts empty so getItemCount is valid before any data arrives; loadEffects replaces it with
     * the server list.
     */
    private List<ArtEffect> effects = new ArrayList<>();
    private RewardedAd rewardedAd;
    private NativeAd nativeAd;
    /**
     * Dialog that hosts the native ad while an effect is applied; progressLayout, okLayout and
     * messageView are its views and stay null until it is first built.
     */
    private Dialog progressDialog;
    private LinearLayout progressLayout, okLayout;
    private TextView messageView;
    //Apply status boolean
    private boolean artApplied = false;
    // RxJava variables
    private CompositeDisposable pathDisposables = new CompositeDisposable();
    /**
     * applyDisposables holds the upload observers and saveDisposables the Back-press save
     * observers, while pathDisposables holds the Save-button observers.
     */
    private CompositeDisposable applyDisposables = new CompositeDisposable();
    private CompositeDisposable saveDisposables = new CompositeDisposable();
    /**
     * Runs when the rewarded video grants its reward and records the unlock for selectedEffectId,
     * which onWatchVideoClicked sets just before show, so the dismiss handler in loadRewardedAd
     * can find the effect unlocked.
     */
    private final OnUserEarnedRewardListener adCallback = new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
            utils.saveArtUnlocked(selectedEffectId);
        }
    };

    /**
     * Fetches the effect list with Retrofit's enqueue, so results come back asynchronously; every
     * path through the callback dismisses the progress dialog that onCreate shows before calling
     * this.
     */
    private void loadEffects() {
        effects = new ArrayList<>();
        Callback<ArtEffectsData> callback = new Callback<ArtEffectsData>() {
            @Override
            public void onFailure(@NonNull Call<ArtEffectsData> call, @NonNull Throwable throwable) {
                utils.dismissDialog();
                utils.showToast(getString(R.string.something_went_wrong));
            }

            @Override
            public void onResponse(@NonNull Call<ArtEffectsData> call, @NonNull Response<ArtEffectsData> response) {
                try {
                    // A response code of "1" marks success; a null body throws here, and the catch
                    // handles that as a generic failure.
                    if (response.body().getResponseCode().equalsIgnoreCase("1")) {
                        effects = new ArrayList<>();
                        effects = response.body().getArtEffects();
                        // The adapter and horizontal layout manager are attached only when at
                        // least one effect came back; an empty or null list leaves the strip
                        // without an adapter.
                        if (effects != null && effects.size() > 0) {
                            adapter = new EffectAdapter();
                            effectList.setAdapter(adapter);
                            effectList.setLayoutManager(new LinearLayoutManager(SalArtActivity.this, LinearLayoutManager.HORIZONTAL, false));
                        }
                        utils.dismissDialog();
                    } else {
                        utils.dismissDialog();
                        utils.showToast(response.body().getResponseMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    utils.dismissDialog();
                    utils.showToast(getString(R.string.something_went_wrong));
                }

            }
        };
        // AppUtils.appSignature is sent with the request; the callback above runs when the call
        // completes or fails.
        utils.webApi.GetArtEffects(AppUtils.appSignature).enqueue(callback);
    }

    // Apply effect to uploaded image
    private void applyEffect(String subPath) {
        // Every apply starts from the same encodedImage, never from a previous result, so choosing
        // another effect replaces the earlier look instead of stacking on it.
        try {
            uploadAndApply(encodedImage, subPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Show loading dialog,on Api result download effect,set bitmap after complete
    private void uploadAndApply(String picturePath, String subPath) {
        // Shows either the native-ad dialog or a plain progress dialog, depending on whether a
        // native ad has loaded.
        showApplyingDialog();
        DisposableObserver<String> applyObserver = createApplyObserver();
        // uploadArt blocks on the network, so it runs on the io scheduler; onNext must run on the
        // main thread because it touches views and starts Glide.
        uploadArtObservable(picturePath, subPath).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(applyObserver);
        // Kept so that onDestroy can dispose a pending upload and stop its callbacks once the
        // screen is gone.
        applyDisposables.add(applyObserver);
    }

    // Apply event observer
    private DisposableObserver<String> createApplyObserver() {
        return new DisposableObserver<String>() {
            @Override
            public void onComplete() {
            }

            // On error function
            @Override
            public void onError(Throwable throwable) {
                // Only unexpected stream errors end up here; uploadArt catches its own exceptions
                // and returns "error", which onNext handles.
                utils.dismissDialog();
                utils.showToast(getString(R.string.something_went_wrong));
            }

            // Download and set bitmap
            @Override
            public void onNext(String outputFile) {
                // uploadArt returns "error" when the request or the parsing failed, and an empty
                // name is treated the same way because there is no file to fetch.
                if (!AppUtils.isEmptyString(outputFile) && !outputFile.equalsIgnoreCase("error")) {
                    try {
                        // Downloads the result as a bitmap from outputFolderUrl plus the returned
                        // file name.
                        Glide.with(SalArtActivity.this)
                                .asBitmap()
                                .load(outputFolderUrl + outputFile)
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {
                                    }

                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                        showArtNotApplied();
                                    }

                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        // Crops from a copy so that the kept result is not the
                                        // bitmap Glide handed in, which Glide may later clear
                                        // through onLoadCleared.
                                        Bitmap tempBitmap = resource.copy(resource.getConfig(), true);
                                        // Removes the top 32 rows at full width, so a 960x570
                                        // result becomes 960x538.
                                        Bitmap croppedBitmap = Bitmap.createBitmap(tempBitmap, 0, 32, tempBitmap.getWidth(), tempBitmap.getHeight() - 32);
                                        artImageView.setImageBitmap(croppedBitmap);
                                        resultBitmap = null;
                                        resultBitmap = croppedBitmap;
                                        utils.dismissDialog();
                                        // artApplied gates the Save button and is set only after a
                                        // result has been shown.
                                        artApplied = true;
                                        // These views are null when the native-ad dialog has never
                                        // been built; when they are set, the dialog switches from
                                        // its progress panel to its OK panel.
                                        if (progressLayout != null && okLayout != null) {
                                            progressLayout.setVisibility(View.GONE);
                                            okLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                        showArtNotApplied();
                    }

                } else {
                    showArtNotApplied();
                }
            }
        };
    }

    /** Closes the applying dialog and says the effect could not be applied. */
    private void showArtNotApplied() {
        utils.dismissDialog();
        utils.showToast(getString(R.string.something_went_wrong));
        // Makes the same panel switch as on success, but with the not-applied message, so the user
        // still gets an OK button to close the dialog.
        if (progressLayout != null && okLayout != null) {
            progressLayout.setVisibility(View.GONE);
            okLayout.setVisibility(View.VISIBLE);
            messageView.setText(R.string.art_not_applied);
        }
    }

    // Save complete observer,dismiss dialog and finish
    private DisposableObserver<Boolean> createSaveObserver() {
        return new DisposableObserver<Boolean>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable throwable) {
                // On error the screen stays open; only onNext finishes it.
                utils.dismissDialog();
                utils.showToast(getString(R.string.something_went_wrong));
            }

            @Override
            public void onNext(Boolean completed) {
                // The screen finishes whether or not the save worked; a false result only adds a
                // toast first.
                utils.dismissDialog();
                if (!completed) {
                    utils.showToast(getString(R.string.something_went_wrong));
                }
                finish();
            }
        };
    }

    // Result event observer
    private DisposableObserver<String> createFinishObserver() {
        return new DisposableObserver<String>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable throwable) {
                // Also reached when saveResultImage returns null, because RxJava's map rejects a
                // null result with a NullPointerException; the screen then stays open.
                utils.dismissDialog();
                utils.showToast(getString(R.string.something_went_wrong));
            }

            @Override
            public void onNext(String savedPath) {
                utils.dismissDialog();
                // The path of a written file is never empty, so this normally passes; the listener
                // receives the in-memory resultBitmap, not the file.
                if (!savedPath.equalsIgnoreCase("")) {
                    if (applyListener != null) {
                        applyListener.onToonBitmapReady(resultBitmap);
                    }
                    finish();
                }
            }
        };
    }

    // RxJava observable upload image and return output file name
    private Observable<String> uploadArtObservable(String img, String path) {
        // Observable.just(true) is only a trigger; the map does the blocking work on whatever
        // scheduler the caller subscribes on and emits exactly one value.
        return Observable.just(true).map((Boolean trigger) -> uploadArt(img, path, trigger));
    }

    // RxJava observable save and return true
    private Observable<Boolean> savePreviewObservable() {
        // Same single-shot pattern as the upload; it emits false on a write failure and true
        // otherwise, including when there is nothing to save.
        return Observable.just(true).map((Boolean trigger) -> saveFinalImage(trigger));
    }

    // RxJava observable save and return result path
    private Observable<String> saveResultObservable() {
        // Emits the saved file path; a null return (no result, or a failed write) becomes onError
        // because map does not accept null values.
        return Observable.just(true).map((Boolean trigger) -> saveResultImage(trigger));
    }

    /**
     * Builds a one-part request whose field name is the "art_file_to_upload_key" config value and
     * whose value is the Base64 image. It posts the request to baseUrl plus the effect path plus
     * the configured URL suffix, then reads the output file name from the JSON field named by
     * another config key. Any exception is swallowed and "error" is returned.
     */
    private String uploadArt(String img, String path, Boolean trigger) throws Throwable {
        ArrayList<ArtModel> artModels = new ArrayList<>();
        artModels.add(new ArtModel(AppUtils.getConfigValue("art_file_to_upload_key"), img));
        String result = "error";
        try {
            JSONObject object = new ArtApiClient().requestArt(baseUrl + path + AppUtils.getConfigValue("art_url_key"), artModels);
            // optString returns an empty string when the field is absent, and onNext treats that
            // the same as "error".
            result = object.optString(AppUtils.getConfigValue("art_output_file_link_key"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Writes SalFinalActivity.tempBitmap as a PNG into the pictures directory under
     * AppConstants.outputFileName; when there is no tempBitmap nothing is written, and true is
     * still returned.
     */
    private Boolean saveFinalImage(Boolean trigger) throws Throwable {
        if (SalFinalActivity.tempBitmap != null) {
            try {
                String customPath = utils.getPicturesDirPath();
                //Get file
                File outputFile = new File(customPath, AppConstants.outputFileName + ".png");
                // createNewFile only creates the file if it is absent; the stream below truncates
                // and rewrites it either way.
                outputFile.createNewFile();
                //convert bitmap to byte array
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 0 has no effect on the output.
                SalFinalActivity.tempBitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                byte[] byteArray = stream.toByteArray();
                // write the bytes in file
                try (FileOutputStream fileOutputStream = new FileOutputStream(outputFile)) {
                    fileOutputStream.write(byteArray);
                    fileOutputStream.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Writes resultBitmap under the same file name as saveFinalImage, so each save overwrites the
     * previous one; returns the file's path, or null when there is no result or the write fails.
     */
    private String saveResultImage(Boolean trigger) throws Throwable {
        String path = null;
        if (resultBitmap != null) {
            try {
                String customPath = utils.getPicturesDirPath();
                //Get file
                File outputFile = new File(customPath, AppConstants.outputFileName + ".png");
                path = outputFile.getPath();
                outputFile.createNewFile();
                //convert bitmap to byte array
                ByteArrayOutputStream pathStream = new ByteArrayOutputStream();
                resultBitmap.compress(Bitmap.CompressFormat.PNG, 0, pathStream);
                byte[] byteArray = pathStream.toByteArray();
                // write the bytes in file
                try (FileOutputStream fileOutputStream = new FileOutputStream(outputFile)) {
                    fileOutputStream.write(byteArray);
                    fileOutputStream.flush();
                }

            } catch (IOException e) {
                e.printStackTrace();
                path = null;
            }
        }
        return path;
    }

    /**
     * Scales the image so its longer side is 960 (a square counts as portrait), then builds an
     * upload bitmap 30 rows taller than the preview. For example, 1920x1080 gives a 960x540
     * preview and a 960x570 upload bitmap, whose top 30 rows keep a stretched copy of the image
     * while rows 30 to 569 receive the preview. The upload is encoded as JPEG at quality 100 and
     * then Base64 into encodedImage.
     */
    private void prepareBitmap() {
        if (sourceBitmap != null) {
            int imgWidth = sourceBitmap.getWidth();
            int imgHeight = sourceBitmap.getHeight();
            int apiWidth, apiHeight, finalWidth, finalHeight;
            if (imgWidth > imgHeight) {
                apiWidth = 960;
                // Integer division truncates: 1000x333 gives 960x319.
                apiHeight = (apiWidth * imgHeight) / imgWidth;
            } else {
                apiHeight = 960;
                apiWidth = (apiHeight * imgWidth) / imgHeight;
            }
            finalHeight = apiHeight + 30;
            finalWidth = apiWidth;
            Bitmap apiBitmap = sourceBitmap;
            // Stretches the whole image to the taller size first, so the 30-row band above the
            // pasted preview holds image content rather than blank pixels.
            apiBitmap = Bitmap.createScaledBitmap(apiBitmap, finalWidth, finalHeight, false);
            // Canvas needs a mutable bitmap, and createScaledBitmap is not guaranteed to return
            // one, hence the ARGB_8888 copy.
            apiBitmap = apiBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas tempCanvas = new Canvas(apiBitmap);
            sourceBitmap = Bitmap.createScaledBitmap(apiBitmap, finalWidth, apiHeight, false);
            artImageView.setImageBitmap(sourceBitmap);
            // Draws the preview 30 rows down over the stretched image; the band above it is what
            // the upload carries beyond the preview.
            tempCanvas.drawBitmap(sourceBitmap, 0, 30, null);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            apiBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            // Base64.DEFAULT inserts line breaks; this string is sent unchanged on every apply.
            encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        }
    }

    /**
     * Saving is only allowed after a result has been shown; before that, the tap only shows a hint
     * toast.
     */
    private void onSaveClicked(View view) {
        if (artApplied) {
            try {
                uploadResultAndFinish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            utils.showToast(getString(R.string.please_add_art));
        }
    }

    /**
     * Called by the AdLoader when a native ad arrives; the ad it stores is the one
     * showApplyingDialog binds next.
     */
    private void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    /**
     * Closing the dialog also destroys the native ad it showed and requests a new one; until that
     * ad arrives nativeAd stays null, and the next apply uses the plain progress dialog.
     */
    private void onDialogOkClicked(View view) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
            nativeAd.destroy();
            nativeAd = null;
            refreshNativeAd();
        }
    }

    // Load reward video callback and request ad
    private void loadRewardedAd() {
        // The callback is attached to each ad when it loads; its dismiss handler runs the
        // unlock-then-apply step and chains the next ad load.
        FullScreenContentCallback callback = new FullScreenContentCallback() {
            // Apply the effect if it got unlocked, then load the next ad
            @Override
            public void onAdDismissedFullScreenContent() {
                // A rewarded ad can be shown only once, so the reference is cleared before
                // anything else runs.
                rewardedAd = null;
                // Check if the selected effect is unlocked
                if (utils.isArtUnlockedInDb(selectedEffectId)) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    String artPath = null;
                    // Looks up the effect's path by id; the loop does not stop at the first match,
                    // so with duplicate ids the last one wins.
                    for (int i = 0; i < effects.size(); i++) {
                        if (selectedEffectId.equalsIgnoreCase(effects.get(i).getId())) {
                            artPath = effects.get(i).getArtValue();
                        }
                    }
                    if (artPath != null && !artPath.isEmpty()) {
                        applyEffect(artPath);
                    }
                }
                //Set selected effect id default value
                selectedEffectId = "0";
                //Load next reward video
                loadRewardedAd();
            }

            @Override
            public void onAdShowedFullScreenContent() {
            }
        };
        // Skips the request while an ad is already held; no failure callback is overridden, so a
        // failed load leaves rewardedAd null until a later call such as onWatchVideoClicked tries
        // again.
        if (rewardedAd == null) {
            RewardedAd.load(this, getString(R.string.reward_ad_id), AppUtils.buildAdRequest(), new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull RewardedAd ad) {
                    rewardedAd = ad;
                    rewardedAd.setFullScreenContentCallback(callback);
                }
            });
        }
    }

    // Show banner Ad
    private void loadBannerAd() {
        // The ad size comes from AppUtils; the view is made visible as soon as the request starts,
        // before any ad has loaded.
        try {
            AdSize adSize = AppUtils.getAdSize(this);
            // Set the ad size on the ad view.
            bannerAd.setAdSize(adSize);
            // Start loading the ad in the background.
            bannerAd.loadAd(AppUtils.buildAdRequest());
            bannerAd.setVisibility(View.VISIBLE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void refreshNativeAd() {
        loadNativeAd();
    }

    /**
     * Used by Back: shows a progress dialog, writes SalFinalActivity.tempBitmap on the io
     * scheduler, and the save observer then finishes the screen.
     */
    private void saveFinalAndFinish() {
        utils.showProgress(getString(R.string.please_wait));
        DisposableObserver<Boolean> saveObserver = createSaveObserver();
        savePreviewObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(saveObserver);
        saveDisposables.add(saveObserver);
    }

    /**
     * Used by Save: writes resultBitmap off the main thread, then the finish observer calls
     * applyListener and closes the screen.
     */
    private void uploadResultAndFinish() {
        utils.showProgress(getString(R.string.please_wait));
        DisposableObserver<String> completeObserver = createFinishObserver();
        saveResultObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(completeObserver);
        pathDisposables.add(completeObserver);
    }

    @SuppressLint("InflateParams")
    private void showApplyingDialog() {
        // The ad dialog is used only when a native ad is ready; otherwise the AppUtils progress
        // dialog with the applying text is shown.
        if (nativeAd != null) {
            try {
                progressDialog = new Dialog(this);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Back cannot close it; the OK button, shown after success or failure, dismisses
                // it through onDialogOkClicked.
                progressDialog.setCancelable(false);
                progressDialog.setContentView(R.layout.saldialog_art_applying);
                FrameLayout frameLayout = progressDialog.findViewById(R.id.frameAd);
                NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.salad_unified_start_screen, null);
                utils.bindNativeAdView(nativeAd, adView);
                // Clears the container before adding the ad view so the frame holds exactly one
                // ad.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
                // These fields keep pointing at this dialog's views after it closes; the apply
                // observer and showArtNotApplied use them to switch panels.
                progressLayout = progressDialog.findViewById(R.id.linearProgress);
                okLayout = progressDialog.findViewById(R.id.linearOk);
                messageView = progressDialog.findViewById(R.id.textViewMessage);
                Button buttonOk = progressDialog.findViewById(R.id.buttonOk);
                buttonOk.setOnClickListener(view -> onDialogOkClicked(view));
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            utils.showProgress(getString(R.string.applying_art));
        }
    }

    // Load Native AD
    public void loadNativeAd() {
        try {
            // Requests one native ad with video sound on; setNativeAd stores it when it arrives,
            // and the next applying dialog shows it.
            AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.ad_unit_id));
            builder.forNativeAd(ad -> setNativeAd(ad));
            VideoOptions.Builder videoOptions = new VideoOptions.Builder();
            videoOptions.setStartMuted(false);
            VideoOptions videoOption = videoOptions.build();
            NativeAdOptions.Builder adOption = new NativeAdOptions.Builder();
            adOption.setVideoOptions(videoOption);

            NativeAdOptions adOptions = adOption.build();
            builder.withNativeAdOptions(adOptions);

            AdLoader adLoader = builder.build();
            adLoader.loadAd(AppUtils.buildAdRequest());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An instance method that writes the static field, so the listener applies to whichever
     * instance later saves.
     */
    public void setApplyListener(ApplyListener listener) {
        applyListener = listener;
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it saves SalFinalActivity.tempBitmap off the main thread,
        // and the save observer finishes the screen.
        saveFinalAndFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.salactivity_art);
        utils = new AppUtils(this);
        utils.logModuleEvent("Art Activity");
        // The rewarded ad is requested first so it has time to load before a locked effect is
        // tapped.
        loadRewardedAd();
        artImageView = findViewById(R.id.imageViewArt);
        LinearLayout save = findViewById(R.id.linearSave);
        effectList = findViewById(R.id.recyclerView);
        LinearLayout bannerAdContainer = findViewById(R.id.banner_container);
        // The banner view is created in code and added to its container before loadBannerAd sets
        // its size and requests an ad.
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.banner_google));
        bannerAdContainer.addView(bannerAd);
        loadBannerAd();
        refreshNativeAd();
        // The service base URL is read from preferences; an empty value means the effect service
        // is unavailable, and the screen closes with a message.
        baseUrl = MyApplication.prefs.getValue("art_url");
        outputFolderUrl = baseUrl + AppUtils.getConfigValue("art_output_file_link_key_folder");
        if (!baseUrl.isEmpty()) {
            // This progress dialog is dismissed by the callback in loadEffects.
            utils.showProgress(getString(R.string.please_wait));
            loadEffects();
            String imgPath = AppConstants.IMAGE_PATH;
            // Takes the file name after the last slash and strips its extension only when the dot
            // is not the first character, so "/x/photo.jpg" gives "photo" while ".png" is kept as
            // is.
            String imgName = imgPath.substring(imgPath.lastIndexOf('/') + 1);
            String imgBaseName = imgName;
            int dotIndex = imgName.lastIndexOf(".");
            if (dotIndex > 0) {
                imgBaseName = imgName.substring(0, dotIndex);
            }
            // getImagePath resolves the file from the path and base name; a blank result or a file
            // that cannot be decoded shows an error and finishes.
            String resPath = utils.getImagePath(imgPath, imgBaseName);
            Bitmap sourceBitmapTemp;
            if (!AppUtils.isEmptyString(resPath) && (sourceBitmapTemp = BitmapFactory.decodeFile(resPath)) != null) {
                sourceBitmap = Bitmap.createScaledBitmap(sourceBitmapTemp, sourceBitmapTemp.getWidth(), sourceBitmapTemp.getHeight(), true);
            } else {
                utils.showToast(getString(R.string.image_invalid));
                // finish() does not stop this method; prepareBitmap below returns early because
                // sourceBitmap is still null.
                finish();
            }
            // onCreate runs on the UI thread, so runOnUiThread executes prepareBitmap immediately,
            // and this catch, including OutOfMemoryError from the large bitmaps, covers it.
            try {
                //Convert bitmap to base64
                runOnUiThread(this::prepareBitmap);
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
                utils.showToast(getString(R.string.something_went_wrong));
                finish();
            }
        } else {
            utils.showToast(getString(R.string.art_effect_down));
            finish();
        }
        // The Save listener is attached in every branch, including after finish() has been
        // requested.
        save.setOnClickListener(view -> onSaveClicked(view));
    }

    @Override
    protected void onDestroy() {
        // Releases the ads and the ad dialog, then disposes all three stream groups so that a
        // pending upload or save cannot reach views after destruction.
        try {
            if (bannerAd != null) {
                bannerAd.destroy();
            }
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            super.onDestroy();
            artApplied = false;
            utils.dismissDialog();
            pathDisposables.dispose();
            saveDisposables.dispose();
            applyDisposables.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Pauses and resumes the banner along with the activity lifecycle, as the ads SDK expects
        // for an AdView.
        if (bannerAd != null) {
            bannerAd.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    /**
     * Shows each effect as a drawable named after its art value, with a lock overlay on effects
     * that are not accessible; it reads the activity's effects list directly, so the list must not
     * be replaced without a new adapter or a notifyDataSetChanged.
     */
    private class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectViewHolder> {

        //Dialog button watch video onClicked listener
        private void onWatchVideoClicked(Dialog dialog, int position, View v) {
            // The unlock dialog is closed first; the ad is shown only when the network is up and
            // an ad is loaded; otherwise a new load starts and a toast explains why.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (utils.isNetworkAvailable()) {
                //Show the rewarded ad
                if (rewardedAd != null) {
                    // Must be set before show, because both adCallback and the dismiss handler
                    // read this id.
                    selectedEffectId = effects.get(position).getId();
                    rewardedAd.show(SalArtActivity.this, adCallback);
                } else {
                    loadRewardedAd();
                    utils.showToast(getString(R.string.no_video_available));
                }
            } else {
                utils.showToast(getString(R.string.no_internet));
            }
        }

        private void onEffectClicked(int position, View v) {
            //Check whether the effect is unlocked
            boolean canAccess = utils.isArtAccessible(effects.get(position).getId());
            if (!canAccess) {
                //Show dialog offering a video to unlock the effect
                final Dialog dialog = new Dialog(SalArtActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.sallayout_dialog);
                ImageView iv_cancel = dialog.findViewById(R.id.iv_cancel);
                ImageView iv_image = dialog.findViewById(R.id.iv_feature);
                TextView tv_title = dialog.findViewById(R.id.tv_title);
                TextView tv_message = dialog.findViewById(R.id.tv_message);
                LinearLayout ll_accept = dialog.findViewById(R.id.ll_watch);
                try {
                    // Resource names cannot contain hyphens, so an art value such as "oil-paint"
                    // is looked up as the drawable "oil_paint"; any failure is only logged.
                    int resId = getResources().getIdentifier(effects.get(position).getArtValue().replace("-", "_"), "drawable", getPackageName());
                    iv_image.setImageResource(resId);
                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                }
                String msg = getString(R.string.watch_a_video) + " " + getString(R.string.art_effect);
                String title = getString(R.string.unlock) + " " + getString(R.string.art_effect);
                // Set message and title
                tv_message.setText(msg);
                tv_title.setText(title);
                // Cancel button closes the dialog
                iv_cancel.setOnClickListener(view -> {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                });
                // WatchVideo button onClick
                ll_accept.setOnClickListener((View view) -> onWatchVideoClicked(dialog, position, view));
                dialog.show();
            } else {
                applyEffect(effects.get(position).getArtValue());
            }
        }

        @Override
        public void onBindViewHolder(@NonNull EffectViewHolder holder, int position) {
            try {
                // Same hyphen-to-underscore drawable lookup as in the unlock dialog.
                int resId = getResources().getIdentifier(effects.get(position).getArtValue().replace("-", "_"), "drawable", getPackageName());
                holder.imageView.setImageResource(resId);
                //Show the lock overlay on locked effects
                boolean canAccess = utils.isArtAccessible(effects.get(position).getId());
                if (!canAccess) {
                    holder.lockedOverlay.setVisibility(View.VISIBLE);
                } else {
                    holder.lockedOverlay.setVisibility(View.GONE);
                }
                // The listener captures the position of this bind.
                holder.imageView.setOnClickListener((View view) -> onEffectClicked(position, view));
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        @Override
        public @NonNull
        EffectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.salitem_art, parent, false);
            return new EffectViewHolder(view);
        }

        @Override
        public int getItemCount() {

            // Reads the activity field on each call, so the count follows whatever list
            // loadEffects stored.
            return effects.size();
        }

        /**
         * Holds an item's thumbnail and the overlay that marks it locked.
         */
        class EffectViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView;
            RelativeLayout lockedOverlay;

            EffectViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageView);
                lockedOverlay = itemView.findViewById(R.id.relativeLocked);
            }
        }
    }
}
