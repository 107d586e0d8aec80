package com.callavex.women.salawar.photo.suit.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callavex.women.salawar.photo.suit.MyApplication;
import com.callavex.women.salawar.photo.suit.constants.AppConstants;
import com.callavex.women.salawar.photo.suit.http.WebAPI;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import com.orm.SugarRecord;

import saldbmodel.UserDetail;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import java.security.MessageDigest;
import java.util.List;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import android.net.Uri;
import com.google.android.material.snackbar.Snackbar;
import com.callavex.women.salawar.photo.suit.R;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.TreeMap;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers around one Context: working paths, dialogs, the daily unlock rule, files and ads. With
 * the no-argument constructor, context and webApi stay null, so only the static helpers work.
 */
public class AppUtils {
    private static final String TAG = "AppUtils";

    private Context context;
    public Dialog loadingDialog;

    public AppUtils() {
    }

    /**
     * Each construction rewrites the shared AppConstants paths and image URL and builds a new
     * webApi. The signature is computed only while it is still blank (see init).
     */
    public AppUtils(Context context) {
        this.context = context;
        String dir = getPicturesDirPath();
        // All three working files sit in the private work folder, e.g. <filesDir>/work/<name>.png.
        AppConstants.ERASED_IMAGE_PATH = dir + AppConstants.erasedImageName + ".png";
        AppConstants.TEMP_IMAGE_PATH = dir + AppConstants.EDITED_FILE_NAME + ".png";
        AppConstants.IMAGE_PATH = dir + AppConstants.OUTPUT_FILE_NAME + ".png";
        AppConstants.IMAGE_BASE_URL = getConfigValue("image_url");
        init();
        // Retrofit needs a base URL that ends with '/'. Without it, build() throws here in the
        // constructor.
        webApi = new Retrofit.Builder().baseUrl(getConfigValue("api_url"))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post).build().create(WebAPI.class);
    }

    /** The app's web API (the replacement server); its answers arrive on the main thread, as on Android. */
    public WebAPI webApi;

    /** An app setting from assets/config.properties (the store of MyApplication.prefs); "" if absent. */
    public static String getConfigValue(String key) {
        return MyApplication.prefs.getValue(key);
    }

    /** The Authorization value of the web API calls: getAppSignature(), kept once computed. */
    public static String appSignature = "";

    /** The app's signing certificate as SHA-256, Base64; "" if the package carries no signature. */
    public String getAppSignature() {
        try {
            // Only the first signature is hashed, so with several signers the value depends on
            // their order.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) return "";
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(info.signatures[0].toByteArray());
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Start-up: what the first API calls need, the signature value. */
    public void init() {
        // Computed once per process: later instances reuse the static value unless it is still
        // empty or blank.
        if (!isNotEmptyString(appSignature)) appSignature = getAppSignature();
    }

    /**
     * Null, blank, decimal or out-of-int-range text gives false; "-5" and "+5" give true.
     */
    public static boolean isNumeric(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Unlike isNotEmptyString, a blank string such as " " counts as not empty here.
     */
    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmptyString(String text) {
        return text != null && !text.trim().isEmpty();
    }

    /** The signed-in community user (the one row login keeps), or null when logged out. */
    public UserDetail getUserDetail() {
        // Reads the whole table and takes the first row. Any further rows are ignored.
        List<UserDetail> users = SugarRecord.listAll(UserDetail.class);
        return users.isEmpty() ? null : users.get(0);
    }

    /** The privacy policy shown before login and at first start (HTML, shipped with the app). */
    public String getPrivacyText() {
        return context.getString(R.string.privacy_text);
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Shows a new modal progress dialog each call; dismissDialog() closes it. */
    public void showProgress(String message) {
        // Each call replaces loadingDialog, so dismissDialog reaches only the most recent dialog.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        // Padding is in raw pixels, not dp.
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(30, 0, 0, 0);
        layout.addView(text);
        dialog.setContentView(layout);
        // Back and outside touches do not close it; only dismissDialog does.
        dialog.setCancelable(false);
        loadingDialog = dialog;
        dialog.show();
    }

    /** Dismisses the progress dialog from any thread, firing its dismiss listener. */
    public void dismissDialog() {
        // The dialog is read now, so one shown by a later showProgress is not the one dismissed.
        final Dialog dialog = loadingDialog;
        if (dialog == null) return;
        // Dialogs are dismissed on the main thread. isShowing is checked there, when the post
        // runs.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (dialog.isShowing()) dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void logModuleEvent(String name) {
        Log.i(TAG, "screen: " + name);
    }

    /** The private working folder for the pictures passed between screens; ends with '/'. */
    public String getPicturesDirPath() {
        // App-private internal storage: no permission is needed, and other apps cannot read it.
        File dir = new File(context.getFilesDir(), "work");
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    public void showSnackbar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active.
        return info != null && info.isConnected();
    }

    /** Today's date, stored with the day's unlocks. */
    public String getCurrentDate() {
        // The unlock rule compares this text exactly, so changing the pattern voids every stored
        // unlock. Locale.US keeps the digits the same on every device language.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
    }

    /** Suit #pos is usable (0 = no suit, 1 = the default are among the free ones). */
    public boolean isUnlocked(int pos) {
        return isFreeOrUnlocked(AppConstants.UNLOCKED_SUITS, String.valueOf(pos));
    }

    /**
     * Items 0, 1 and 2 are free.
     */
    private static final int FREE_ITEMS = 3;

    /** The one rule for suits, brushes and art effects: items numbered below FREE_ITEMS are free, others need an
     *  unlock of today. */
    private boolean isFreeOrUnlocked(String prefsName, String item) {
        // Example: "2" is free, "3" needs today's unlock, and a non-numeric id is never free by
        // number.
        return (isNumeric(item) && Integer.parseInt(item) < FREE_ITEMS) || isUnlockedToday(prefsName, item);
    }

    /** The one unlock rule: prefs file and key {@code prefsName} hold "a#b#c,<date>", valid only on that date. */
    private boolean isUnlockedToday(String prefsName, String item) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // A missing or malformed value fails the length check, so nothing counts as unlocked.
        // Items must not contain ',' or '#', or the list cannot be split back.
        String[] parts = prefs.getString(prefsName, "").split(",");
        // Example: "3#7,<today>" unlocks items 3 and 7 for today only.
        return parts.length == 2 && parts[1].equals(getCurrentDate())
                && Arrays.asList(parts[0].split("#")).contains(item);
    }

    /** Stores item as unlocked today under the rule above (today's list grows; an older list is dropped). */
    private void saveUnlockedToday(String prefsName, String item) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String[] parts = prefs.getString(prefsName, "").split(",");
        // Duplicates are not checked. Saving an item twice today lists it twice, which the
        // contains check tolerates.
        String list = parts.length == 2 && parts[1].equals(getCurrentDate()) ? parts[0] + "#" + item : item;
        // apply() writes to disk in the background, but reads through these prefs see the new
        // value at once.
        prefs.edit().putString(prefsName, list + "," + getCurrentDate()).apply();
    }

    public boolean isBrushAccessible(int pos) {
        return isFreeOrUnlocked(AppConstants.UNLOCKED_BRUSHES, String.valueOf(pos));
    }

    /** Art effect id is usable (ids start at 1, so effects 1 and 2 are free). */
    public boolean isArtAccessible(String id) {
        return isFreeOrUnlocked(AppConstants.UNLOCKED_ARTS, id);
    }

    /**
     * Unlike isArtAccessible, free ids count here only if they were unlocked today.
     */
    public boolean isArtUnlockedInDb(String id) {
        return isUnlockedToday(AppConstants.UNLOCKED_ARTS, id);
    }

    public void saveArtUnlocked(String id) {
        saveUnlockedToday(AppConstants.UNLOCKED_ARTS, id);
    }

    public void saveBrushUnlocked(int pos) {
        saveUnlockedToday(AppConstants.UNLOCKED_BRUSHES, String.valueOf(pos));
    }

    /** Writes a copy of the picture at path, scaled down to at most MAX_IMAGE_SIDE, as baseName.png in the cache
     *  folder (the working picture itself stays as it is) and returns its path; "" if it cannot be read or written. */
    public String getImagePath(String path, String baseName) {
        // decodeFile gives null for a missing file or one that is not a picture.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) return "";
        // Capped at 1, so small pictures are never enlarged. Example: 3200x2400 gives 0.5, so the
        // copy is 1600x1200.
        float scale = Math.min(1f, (float) MAX_IMAGE_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // Math.max(1, ...) keeps a very thin picture from rounding a side to 0, which
        // createScaledBitmap rejects.
        bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // The same baseName overwrites the previous copy.
        File file = new File(context.getCacheDir(), baseName + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return file.getAbsolutePath();
    }

    private static final int MAX_IMAGE_SIDE = 1600;

    /** The view drawn at its own size. */
    public static Bitmap getBitmapFromView(View view) {
        // createBitmap throws for a width or height of 0, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The drawables whose names start with prefix, in the order of their numeric suffix. */
    public ArrayList<Integer> getDrawableList(String prefix) {
        // Shorter names come first, then alphabetical. Example: bg2 sorts before bg10, which plain
        // string order would put after bg1.
        TreeMap<String, Integer> found = new TreeMap<>((a, b) -> a.length() != b.length() ? a.length() - b.length() : a.compareTo(b));
        for (Field field : R.drawable.class.getFields()) {
            // Matching is by prefix only, so prefix "bg" also picks up a drawable named "bgx".
            if (field.getName().startsWith(prefix)) {
                try {
                    found.put(field.getName(), field.getInt(null));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return new ArrayList<>(found.values());
    }

    /** The public folder of the saved creations (WSPSE_<seconds>.png); ends with '/', created if absent. */
    public String getAppFolderPath() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "SalawarSuit");
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /** The paths of the pictures (png, jpg) directly in the folder dirPath. */
    public ArrayList<String> listImagePaths(String dirPath) {
        ArrayList<String> paths = new ArrayList<>();
        // listFiles gives null for a missing or unreadable folder, and the result is then empty.
        File[] files = new File(dirPath).listFiles();
        if (files != null) {
            for (File file : files) {
                // Case-insensitive, so .PNG and .JPG match too. Locale.US avoids locale-specific
                // lowercasing.
                String name = file.getName().toLowerCase(Locale.US);
                if (file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"))) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        return paths;
    }

    /** The same paths, the most recently saved first. */
    public ArrayList<String> sortImagePaths(ArrayList<String> paths) {
        ArrayList<String> sorted = new ArrayList<>(paths);
        // b before a puts the newest first. A file that no longer exists reports 0 and sorts last.
        sorted.sort((a, b) -> Long.compare(new File(b).lastModified(), new File(a).lastModified()));
        return sorted;
    }

    /** A count in short form: 999, 1.5K, 2M. */
    public static String formatFileSize(long count) {
        // Plain number below 1000, negative counts included.
        if (count < 1000) return String.valueOf(count);
        // exp selects the unit: 1 for thousands, 2 for millions. Example: 1500 gives exp 1 and
        // "1.5K".
        int exp = (int) (Math.log(count) / Math.log(1000));
        // Example: 999960 would print as "1000.0K", so it moves up to "1M".
        if (count / Math.pow(1000, exp) >= 999.95) exp++; // rounds up to the next unit: 1M, not 1000K
        // With exactly one decimal, ".0" can only be the ending: "1.0" becomes "1", and "10.5"
        // stays.
        String value = String.format(Locale.US, "%.1f", count / Math.pow(1000, exp)).replace(".0", "");
        // The largest long is about 9.2 exa, so exp never goes past 6 ('E').
        return value + "KMGTPE".charAt(exp - 1);
    }

    public void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** The typefaces of the fonts under assets/Font, for the text dialog's font list. */
    public ArrayList<Typeface> loadFonts() {
        ArrayList<Typeface> fonts = new ArrayList<>();
        try {
            // Sorted so the font list keeps the same order; list() does not promise one.
            String[] names = context.getAssets().list("Font");
            if (names != null) {
                Arrays.sort(names);
                for (String name : names) {
                    fonts.add(Typeface.createFromAsset(context.getAssets(), "Font/" + name));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fonts;
    }

    /** A file path for the uri: a file uri's own path, else a copy of the content in the cache folder. */
    public static String getFilePath(Context context, Uri uri) throws Exception {
        // A file uri is used in place, without a copy.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Every call makes a new temp file in the cache folder, and nothing here deletes it.
        File file = File.createTempFile("picked_", null, context.getCacheDir());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file.getAbsolutePath();
    }

    public static boolean isEmptyCollection(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmptyString(String text) {
        return text == null || text.trim().isEmpty();
    }

    // ── Ads (Google Mobile Ads stand-in: every load fails, so nothing is shown) ──
    private AdView bannerAdView;

    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /** Anchored adaptive banner size for the full screen width. */
    public static AdSize getAdSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The adaptive banner API takes its width in dp, hence the division by density.
        int adWidth = (int) (metrics.widthPixels / metrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /** Adds a banner at the bottom of the container and loads it; release() destroys it. */
    public void showBannerAd(Activity activity, RelativeLayout container, String placement) {
        // Calling again replaces the field, so release() destroys only the most recent banner.
        bannerAdView = new AdView(activity);
        bannerAdView.setAdUnitId(activity.getString(R.string.banner_google));
        bannerAdView.setAdSize(getAdSize(activity));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(bannerAdView, params);
        bannerAdView.loadAd(buildAdRequest());
    }

    /** Loads a native ad and, once loaded, shows it at the bottom of the container. */
    public void loadNativeAd(final Activity activity, final RelativeLayout container, String placement) {
        new AdLoader.Builder(activity, activity.getString(R.string.ad_unit_id))
                .forNativeAd(nativeAd -> {
                    NativeAdView adView = (NativeAdView) LayoutInflater.from(activity)
                            .inflate(R.layout.salad_unified_start_screen, container, false);
                    bindNativeAdView(nativeAd, adView);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    container.addView(adView, params);
                })
                .build()
                .loadAd(buildAdRequest());
    }

    /** Fills the asset views of layout salad_unified_start_screen and hands the ad to the view. */
    public void bindNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Asset views are registered before setNativeAd so the SDK can track them.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        NativeAd.Image icon = nativeAd.getIcon();
        // An ad may have no icon. Its view is then hidden rather than left empty.
        if (icon == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // Called last, after every asset view is filled.
        adView.setNativeAd(nativeAd);
    }

    /** Destroys the banner made by showBannerAd. */
    public void release() {
        if (bannerAdView != null) {
            bannerAdView.destroy();
            // Cleared so that a second release() does nothing.
            bannerAdView = null;
        }
    }

    /**
     * Unlike getBitmapFromView, the size is given. The view draws at its own size from the
     * top-left: parts outside width x height are cut off, and any extra area stays transparent.
     */
    public Bitmap drawViewToBitmap(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
