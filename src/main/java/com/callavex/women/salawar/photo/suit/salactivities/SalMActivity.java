/*
 * Runs the start screen of a photo suit app. It shows the entry cards, checks Play for an in-app
 * update and loads ads. Tapping the gallery or folder card disables both cards and asks for
 * storage and camera permissions through Dexter. Once every permission is granted, it either picks
 * an image or opens the folder screen, the latter after an interstitial ad when one is loaded. A
 * picked or camera image is sent to the cropper. The crop result comes back through
 * onActivityResult and becomes a file path that is passed to SalFirstActivity. The static privacy
 * text set by openPrivacyPolicy is read by PrivacyPolicyDialog through the shared TermsHolder.
 */
package com.callavex.women.salawar.photo.suit.salactivities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.constants.AppConstants;
import com.callavex.women.salawar.photo.suit.utils.AppUtils;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Main activity, startup activity
 * shows start ui and navigates to different screens eg game,create
 */
public final class SalMActivity extends AppCompatActivity {

    private AppUtils util;
    private View rootView;
    /**
     * Static, so it is shared by every instance of this activity; onStart sets it and onStop
     * clears it, and showPermissionDialog only builds a dialog while it is true.
     */
    private static boolean isStarted;

    /**
     * Holds at most one loaded interstitial; it is set to null after each show so that
     * loadInterstitialAd will fetch a new one.
     */
    private InterstitialAd interstitialAd;

    private ImageView imageViewThree;
    private TextView textViewThree;
    public static final TermsHolder terms = new TermsHolder();
    /**
     * Written by openPrivacyPolicy just before the dialog is shown, because the dialog fragment
     * has no reference to the activity's utils and reads the text through TermsHolder instead.
     */
    private static String privacyText;
    /**
     * Set in onCreate from the "is_privacy_enabled" config value; it decides both the third card's
     * icon and label and what a tap on that card does.
     */
    private boolean isPrivacyEnabled = true;


    /**
     * Private constructor, so the single public static terms instance is the only way the dialog
     * reads the static privacy text.
     */
    public static final class TermsHolder {
        private TermsHolder() {
        }

        public String getTerms() {
            return SalMActivity.privacyText;
        }
    }


    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener installStateListener;


    /*for permission*/
    private CardView cardViewGallery;
    private CardView cardViewFolder;

    /**
     * Kept in a field because the TakePicture contract only reports success as a boolean, so the
     * launcher callback needs this saved Uri to know which file the camera wrote.
     */
    private Uri photoUri;


    /**
     * Will get image uri from gallery and start cropping
     */
    private final ActivityResultLauncher<String> galleryLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {

        // A null Uri means the user left the picker without choosing, so nothing is cropped.
        if (uri == null) return;

        // The cropper reports back to onActivityResult with
        // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, which is where the cropped image is handled.
        CropImage.activity(uri).start(SalMActivity.this);

    });

    /**
     * To get image from camera and get uri
     */
    private final ActivityResultLauncher<Uri> cameraLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), isImageTaken -> {

        // Both checks are needed: false means the capture was cancelled or failed, and photoUri is
        // only set by showPictureSourceDialog.
        if (isImageTaken && photoUri != null) {

            CropImage.activity(photoUri).start(SalMActivity.this);
        }

    });

    /**
     * To start update
     *
     * @param appUpdateInfo appUpdateInfo
     */
    private void startUpdate(final AppUpdateInfo appUpdateInfo) {

        // The listener is kept in a field so that it can unregister itself once the status reaches
        // 11, and so that onDestroy can unregister it if the activity dies first.
        installStateListener = installState -> {
            // 11 is the same install status onCreate checks before calling completeUpdate, so both
            // paths finish an update that is already in that state.
            if (installState.installStatus() == 11) {
                completeUpdate();
                appUpdateManager.unregisterListener(installStateListener);
            }
        };
        appUpdateManager.registerListener(Objects.requireNonNull(installStateListener));

        try {
            // Starts the Play flexible update flow with updateRequestCode; a SendIntentException
            // is only printed, which leaves the registered listener in place.
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.FLEXIBLE,
                    SalMActivity.this,
                    updateRequestCode);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }

    }

    public InstallStateUpdatedListener getInstallStateListener() {
        return installStateListener;
    }


    /**
     * Display exit dialog before exiting activity
     */
    private void showExitDialog() {

        // Builds a title-less, cancelable dialog from layout_exit that shows a banner ad; "yes"
        // closes the dialog and finishes the activity, while "no" only closes the dialog.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.layout_exit);
        final AdView adView = dialog.findViewById(R.id.adViewExit);
        // Ad loading failures, including OutOfMemoryError, are swallowed so that the exit dialog
        // still appears without its ad.
        try {
            adView.loadAd(AppUtils.buildAdRequest());
        } catch (final Exception | OutOfMemoryError ignored) {
        }
        adView.setAdListener(new SalMActivityAdListener());

        dialog.findViewById(R.id.btn_yes).setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });
        dialog.findViewById(R.id.btn_no).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }


    /**
     * After permission is granted, take appropriate action
     *
     * @param mode 1:  gallery, 2: folder
     */
    private void requestPermissions(final int mode) {

        // The three permissions are requested together, so the success branch only runs when
        // storage and camera are all granted.
        Dexter.withContext(this)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA).
                withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(final MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            // Mode 1 is the gallery card; any other value takes the folder branch.
                            if (mode == 1) {

                                // Below Android R, the cropper is started with no source Uri, so
                                // it runs its own picker. On R and later, the app's own gallery or
                                // camera chooser is shown instead.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                    CropImage.activity().start(SalMActivity.this);
                                } else {
                                    showPictureSourceDialog();
                                }


                            } else {

                                if (interstitialAd != null) {
                                    // When the ad is dismissed or fails to show, the code clears
                                    // the field and opens SalFolderActivity, so the folder screen
                                    // opens either way.
                                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            super.onAdDismissedFullScreenContent();
                                            interstitialAd = null;
                                            startActivity(new Intent(SalMActivity.this,
                                                    SalFolderActivity.class));
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(final AdError adError) {
                                            onAdDismissedFullScreenContent();
                                        }
                                    });
                                    interstitialAd.show(SalMActivity.this);
                                } else {
                                    startActivity(new Intent(SalMActivity.this,
                                            SalFolderActivity.class));
                                }

                            }
                            // Both cards are re-enabled here because the click handlers disabled
                            // them to block repeated taps while the request was pending.
                            cardViewGallery.setEnabled(true);
                            cardViewFolder.setEnabled(true);
                        } else if (!report.isAnyPermissionPermanentlyDenied()) {
                            showPermissionDialog(false, mode);
                        }
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            showPermissionDialog(true, mode);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(final List<PermissionRequest> permissions,
                                                                   final PermissionToken token) {
                        // Continues straight to the system prompt without showing a custom
                        // rationale first.
                        token.continuePermissionRequest();

                    }
                })
                .check();

    }


    private void completeUpdate() {
        // Installs an update that has already been downloaded; this is reached from the install
        // listener and from the status check in onCreate.
        appUpdateManager.completeUpdate();
    }


    /**
     * The request code passed to startUpdateFlowForResult.
     */
    private final int updateRequestCode = 147;

    private void beginUpdate(final AppUpdateInfo appUpdateInfo) {

        /*
         * Initiate installation
         *
         * */
        startUpdate(appUpdateInfo);

    }


    /**
     * @param openSettings use true for redirecting to settings screen, else invoke permission prompt
     * @param mode         1: gallery,2 folder
     */
    private void showPermissionDialog(final boolean openSettings, final int mode) {

        // Dialogs are only built while the activity is started, so a Dexter callback that arrives
        // after onStop shows nothing.
        if (isStarted) {
            final AlertDialog.Builder permissionDialog = new AlertDialog.Builder(this);
            permissionDialog.setTitle(getString(R.string.need_storage_permission));
            permissionDialog.setMessage(getString(R.string.suit_need_storage_permission));
            permissionDialog.setPositiveButton(getString(R.string.grant), (dialog, which) -> {
                dialog.dismiss();
                if (openSettings) {
                    // Opens this app's details page in system settings by building a
                    // "package:<name>" Uri, because permanently denied permissions can only be
                    // granted there.
                    final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    final Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                    Objects.requireNonNull(util).showToast(getString(R.string.go_to_setting_grant_location_permission));
                    dialog.dismiss();
                } else {
                    requestPermissions(mode);

                }
            });

            // Dismissal from any button or from cancelling re-enables the two cards that were
            // disabled when the request began.
            permissionDialog.setOnDismissListener(dialog -> {
                cardViewGallery.setEnabled(true);
                cardViewFolder.setEnabled(true);
            });
            permissionDialog.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
            permissionDialog.show();
        }
    }

    private void showPictureSourceDialog() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.dialog_message_get_picture));
        final String[] items = new String[]{getString(R.string.dialog_message_select_picture), getString(R.string.dialog_message_take_picture)};
        alertDialog.setItems(items, (dialog, which) -> {

            // Index 0 matches the "select picture" item and index 1 the "take picture" item,
            // following the order of the items array.
            switch (which) {

                case 0:
                    galleryLauncher.launch("image/*");
                    break;
                case 1:
                    // The timestamp has the pattern yyyyMMdd_HHmmss, so createTempFile produces a
                    // name like JPEG_<date>_<time>_<random digits>.jpg in the app's own Pictures
                    // directory.
                    final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                    final File file;
                    try {
                        file = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                    } catch (final IOException e) {
                        // A temp file that cannot be created is rethrown unchecked, since the
                        // camera has nowhere to write.
                        throw new RuntimeException(e);
                    }
                    // The file is exposed through the FileProvider authority, which must match a
                    // provider declared for this app, so the camera app can write to it.
                    photoUri = FileProvider.getUriForFile(this, "com.callavex.women.salawar.photo.suit.provider", file);
                    cameraLauncher.launch(photoUri);
                    break;
            }
            dialog.dismiss();
        });
        alertDialog.show();
    }


    private void loadInterstitialAd() {

        // Only loads when no ad is held, so repeated calls keep the ad that is already loaded; a
        // failed load leaves the field null.
        if (interstitialAd == null) {

            InterstitialAd.load(this, getString(R.string.interstitial_id), AppUtils.buildAdRequest(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(final InterstitialAd ad) {
                    interstitialAd = ad;
                }
            });
        }
    }

    private void openPrivacyPolicy() {
        // Refreshes the static text before the dialog reads it; a null or empty text means no
        // dialog is shown.
        privacyText = util.getPrivacyText();
        if (privacyText != null && privacyText.length() > 0)
            try {
                final var fm = getSupportFragmentManager();
                final var transaction = fm.beginTransaction();
                final var fragment = new PrivacyPolicyDialog();
                fragment.show(transaction, "txn_tag");
            } catch (final Exception e) {
                e.printStackTrace();
            }
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Only crop results are handled here, and a cancelled crop is ignored; every other result
        // still reaches super below.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode != RESULT_CANCELED) {
            String filePath = null;

            final var result = CropImage.getActivityResult(data);
            if (result != null) {
                try {
                    // The cropper's result Uri is turned into a file path; any failure leaves the
                    // path null, which leads to the invalid-image message.
                    filePath = AppUtils.getFilePath(this, result.getUri());
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }

            if (filePath != null) {

                final Intent intent = new Intent(this, SalFirstActivity.class);
                intent.putExtra("filePath", filePath);
                startActivity(intent);
            } else {
                // A snackbar is shown on the content view when it is available, and a toast is
                // used otherwise.
                if (rootView != null) {
                    Objects.requireNonNull(util).showSnackbar(rootView, getString(R.string.image_invalid));
                } else {
                    Objects.requireNonNull(util).showToast(getString(R.string.image_invalid));
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        // With a loaded interstitial, the exit dialog waits until the ad is dismissed or fails to
        // show. The field is cleared and another ad is preloaded first, so a later back press can
        // show an ad too.
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    interstitialAd = null;
                    loadInterstitialAd();
                    showExitDialog();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(final AdError adError) {
                    onAdDismissedFullScreenContent();
                }
            });
            interstitialAd.show(this);
        } else {
            showExitDialog();
        }
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sal_m);


        rootView = findViewById(android.R.id.content);

        appUpdateManager = AppUpdateManagerFactory.create(this);

        // Checks the update state once per creation. An already-downloaded update is installed,
        // and an available one starts the flexible flow only if Play allows that update type.
        final Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(final AppUpdateInfo appUpdateInfo) {

                if (appUpdateInfo.installStatus() == 11) {
                    completeUpdate();
                } else if (appUpdateInfo.updateAvailability() == 2) {//update exists on play store
                    if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                        beginUpdate(appUpdateInfo);
                    }
                }
            }
        });

        imageViewThree = findViewById(R.id.imageViewThree);
        textViewThree = findViewById(R.id.textViewThree);
        final RelativeLayout relativeLayoutLocation = findViewById(R.id.relativeMain);
        util = new AppUtils(this);
        Objects.requireNonNull(util).logModuleEvent("Start Activity");
        loadInterstitialAd();


        // The config value is only parsed when AppUtils reports it as numeric; otherwise
        // AppConstants.recycleAdCount keeps its current value.
        if (AppUtils.isNumeric(AppUtils.getConfigValue("recycle_ad"))) {
            AppConstants.recycleAdCount = Integer.parseInt(AppUtils.getConfigValue("recycle_ad"));
        }


        Objects.requireNonNull(util).showBannerAd(this, relativeLayoutLocation, "start");
        Objects.requireNonNull(util).init();


        // Only the exact config value "1", in any case, enables the privacy card; any other value,
        // including null, shows the game card instead.
        isPrivacyEnabled = "1".equalsIgnoreCase(AppUtils.getConfigValue("is_privacy_enabled"));

        if (isPrivacyEnabled) {
            imageViewThree.setImageResource(R.drawable.ic_policy);
            textViewThree.setText(getString(R.string.policy));
        } else {
            imageViewThree.setImageResource(R.drawable.ic_game);
            textViewThree.setText(getString(R.string.game));
        }

        cardViewGallery = findViewById(R.id.cardViewGallery);
        cardViewFolder = findViewById(R.id.cardViewFolder);
        final CardView cardViewPost = findViewById(R.id.cardViewPost);
        final CardView cardViewPrivacy = findViewById(R.id.cardViewPrivacy);

        cardViewPost.setOnClickListener(v -> startActivity(new Intent(SalMActivity.this, SalPostActivity.class)));
        cardViewGallery.setOnClickListener(v -> {
            cardViewGallery.setEnabled(false);
            cardViewFolder.setEnabled(false);
            requestPermissions(1);
        });


        cardViewPrivacy.setOnClickListener(v -> {

            if (isPrivacyEnabled) {
                openPrivacyPolicy();
            } else {
                final Intent intent = new Intent(SalMActivity.this, SalGameActivity.class);
                startActivity(intent);
            }

        });
        // Looks the folder card up again rather than using the field, but it is the same view, so
        // both handlers disable both cards before requesting permissions.
        findViewById(R.id.cardViewFolder).setOnClickListener(v -> {
            cardViewGallery.setEnabled(false);
            cardViewFolder.setEnabled(false);
            requestPermissions(2);
        });

        // A "click_action" extra of "post", compared case-insensitively, opens the post screen
        // straight after the start screen is set up.
        final String clickAction = getIntent().getStringExtra("click_action");
        if (!AppUtils.isNullOrEmpty(clickAction)) {
            if ("post".equalsIgnoreCase(clickAction)) {
                startActivity(new Intent(SalMActivity.this, SalPostActivity.class));
            }
        }
    }


    @Override
    protected void onDestroy() {
        // super.onDestroy runs first. The update listener is then unregistered and utils released,
        // and any exception is only printed so teardown does not crash.
        try {

            super.onDestroy();
            if (installStateListener != null) {
                appUpdateManager.unregisterListener(installStateListener);
            }
            Objects.requireNonNull(util).release();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isStarted = false;
    }


    public static final class PrivacyPolicyDialog extends androidx.fragment.app.DialogFragment {
        /**
         * Fragments need a public no-argument constructor so the system can recreate them.
         */
        public PrivacyPolicyDialog() {
            // Required empty public constructor
        }

        public TextView privacyTextView, disagreeTextView, agreeTextView;
        public ImageView closeImageView;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setStyle(STYLE_NORMAL, R.style.BottomDialogStyle);
        }

        @Override
        public View onCreateView(final LayoutInflater inflater,
                                 final ViewGroup container,
                                 final Bundle savedInstanceState) {

            final View root = inflater.inflate(R.layout.salfragment_privacy_policy, container, false);
            privacyTextView = root.findViewById(R.id.tv_privacy);
            disagreeTextView = root.findViewById(R.id.tv_disagree);
            agreeTextView = root.findViewById(R.id.tv_agree);
            closeImageView = root.findViewById(R.id.iv_close);

            // The close icon, disagree and agree all just dismiss the dialog; none of them records
            // a choice.
            closeImageView.setOnClickListener(view -> dismiss());

            disagreeTextView.setOnClickListener(view -> PrivacyPolicyDialog.this.dismiss());

            agreeTextView.setOnClickListener(view -> dismiss());

            // The text is read from the static holder each time the view is created; when it is
            // null or empty, the text view keeps its layout content.
            CharSequence tAndC = terms.getTerms();
            if (tAndC != null && tAndC.length() > 0) {
                // From Android N on, the flags overload with legacy mode is used; older versions
                // only have the single-argument fromHtml.
                final Spanned spanned = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(terms.getTerms(), Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(terms.getTerms());
                privacyTextView.setText(spanned);
            }
            return root;
        }

        @Override
        public void onStart() {
            super.onStart();

            final Dialog dialog = getDialog();

            if (dialog != null) {
                // Resizing happens in onStart because the dialog window exists by then, and the
                // layout is stretched to fill the screen.
                final Window window = Objects.requireNonNull(dialog.getWindow());
                final int width = ViewGroup.LayoutParams.MATCH_PARENT;
                final int height = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setLayout(width, height);
            }
        }
    }


    /**
     * Adds nothing to AdListener, so the exit banner keeps the default callbacks.
     */
    private static class SalMActivityAdListener extends AdListener {
        SalMActivityAdListener() {
        }
    }

}
