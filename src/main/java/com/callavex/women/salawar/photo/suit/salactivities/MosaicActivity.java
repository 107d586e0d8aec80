/*
 * Builds a photo mosaic over a user's image: thumbnails from a set of picked files are tiled at
 * random onto a 1000 by 1000 bitmap, which becomes the background of a layout, and the decoded
 * main image is drawn on top at adjustable transparency. The image path comes from AppConstants,
 * and the picked file list comes from static fields of SalFinalActivity; the picker result writes
 * back into those fields. A seek bar changes either the tile grid or the top image's alpha,
 * depending on which tab was chosen last. Saving renders the layout, scales it to the main image's
 * size off the main thread, writes it as a temporary PNG and hands it to the static MosaicCallback
 * before closing.
 */
package com.callavex.women.salawar.photo.suit.salactivities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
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
import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.FishBunCreator;
import com.sangcomz.fishbun.adapter.image.impl.GlideAdapter;
import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.constants.AppConstants;
import com.callavex.women.salawar.photo.suit.listeners.MosaicCallback;
import com.callavex.women.salawar.photo.suit.utils.AppUtils;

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
import java.util.Random;

/**
 * Acts as its own seek bar listener; the listener methods below read isOpacityMode, which the tab
 * handlers set.
 */
public class MosaicActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    private RelativeLayout mosaicLayout;
    private ImageView mainImage;
    private AppCompatSeekBar seekBar;
    private LinearLayout galleryLayout;
    private LinearLayout opacityLayout;
    private LinearLayout sizeLayout;
    private LinearLayout saveLayout;
    private ImageView galleryIcon;
    private ImageView opacityIcon;
    private ImageView sizeIcon;
    private ImageView saveIcon;
    private TextView galleryLabel;
    private TextView opacityLabel;
    private TextView sizeLabel;
    private TextView saveLabel;
    private RelativeLayout seekBarLayout;
    /**
     * Decoded square tiles. loadThumbnails only appends, so each caller after the first load
     * clears this list first.
     */
    private ArrayList<Bitmap> thumbnails = new ArrayList<>();
    /**
     * Paths that loadThumbnails decodes. onCreate points this at the SalFinalActivity.imagePaths
     * list object itself.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Tiles per row and column; together with thumbnailSize it should span the 1000 pixel canvas,
     * and the starting 20 times 50 fills it exactly.
     */
    private int gridSize = 20;
    private int thumbnailSize = 50;
    /**
     * Kept only for its width and height, which the saved mosaic is scaled to.
     */
    private Bitmap originalBitmap;
    /**
     * Separate holders for the save task and the exit task; onDestroy disposes both so their
     * observers stop receiving results.
     */
    private CompositeDisposable bitmapSubscriptions = new CompositeDisposable();
    private CompositeDisposable flagSubscriptions = new CompositeDisposable();
    private AppUtils helper;
    /**
     * True after the opacity tab and false after the size tab; it decides whether seek bar moves
     * change alpha or the grid.
     */
    private boolean isOpacityMode = false;
    private AdView adView;
    /**
     * Static, so a callback set through any instance is the one read by whichever instance saves.
     * When it is null, the result bitmap is dropped and the activity still finishes.
     */
    public static MosaicCallback callback;

    public void setMosaicCallback(MosaicCallback callback){
        MosaicActivity.callback = callback;
    }

    /**
     * The picker's result comes back in onActivityResult. The reset runs after the picker starts,
     * and only the gallery tab is then highlighted.
     */
    private void onGalleryTabClick(View v) {
        openImagePicker();
        resetTabColors();
        galleryIcon.setColorFilter(ContextCompat.getColor(this, R.color.textLightIndigo));
        galleryLabel.setTextColor(ContextCompat.getColor(this, R.color.textLightIndigo));
    }

    private void onOpacityTabClick(View v) {
        isOpacityMode = true;
        resetTabColors();
        opacityIcon.setColorFilter(ContextCompat.getColor(this, R.color.textLightIndigo));
        opacityLabel.setTextColor(ContextCompat.getColor(this, R.color.textLightIndigo));
        seekBarLayout.setVisibility(View.VISIBLE);
    }

    private void onSizeTabClick(View v) {
        isOpacityMode = false;
        resetTabColors();
        sizeIcon.setColorFilter(ContextCompat.getColor(this, R.color.textLightIndigo));
        sizeLabel.setTextColor(ContextCompat.getColor(this, R.color.textLightIndigo));
        seekBarLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Errors, including running out of memory while rendering, are only logged and nothing is
     * saved. No tab stays highlighted because only the reset runs.
     */
    private void onSaveClick(View v) {
        try {
            resetTabColors();
            Bitmap resBitmap = helper.drawViewToBitmap(mosaicLayout, mosaicLayout.getWidth(), mosaicLayout.getHeight());
            saveMosaicImage(resBitmap);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a new AdView to the banner container. A missing container surfaces as a
     * NullPointerException, which is logged and leaves the screen without an ad.
     */
    private void loadBannerAd()
    {
        try {
            LinearLayout bannerContainer = findViewById(R.id.banner_container);
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.banner_google));
            bannerContainer.addView(adView);
            AdSize adSize = AppUtils.getAdSize(this);
            adView.setAdSize(adSize);
            adView.loadAd(AppUtils.buildAdRequest());
            adView.setVisibility(View.VISIBLE);
        }
        catch (NullPointerException exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * The redraw is followed by resetting the main image alpha to 0.8 so the mosaic shows through;
     * this discards any opacity set earlier with the seek bar.
     */
    private void refreshMosaic() {
        try {
            loadThumbnails();
            drawMosaic();
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
        }

        try {
            mainImage.setAlpha(0.8f);
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on back press: it writes SalFinalActivity.tempBitmap on an io thread, then
     * createExitCallback closes the activity on the main thread.
     */
    private void exitWithSave() {
        helper.showProgress(getString(R.string.please_wait));
        DisposableObserver<Boolean> saveCallback = createExitCallback();
        createSaveTask().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(saveCallback);
        flagSubscriptions.add(saveCallback);
    }

    /**
     * Scales and writes the rendered mosaic on an io thread and delivers the result on the main
     * thread to createSaveCallback.
     */
    private void saveMosaicImage(Bitmap bitmap) {
        helper.showProgress(getString(R.string.please_wait));
        DisposableObserver<Bitmap> saveCallback = createSaveCallback();
        createScaleTask(bitmap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(saveCallback);
        bitmapSubscriptions.add(saveCallback);
    }

    /**
     * Lets the user pick 2 to 9 images, with the camera offered and GIFs excluded, starting from
     * the URIs already in SalFinalActivity.imageUris. FishBun returns the choice in
     * onActivityResult under FISHBUN_REQUEST_CODE.
     */
    private void openImagePicker() {
        FishBunCreator fishbun = FishBun.with(MosaicActivity.this).setImageAdapter(new GlideAdapter());
        fishbun.setMaxCount(9);
        fishbun.setMinCount(2);
        fishbun.setPickerSpanCount(4);
        fishbun.setActionBarColor(Color.parseColor("#000000"), Color.parseColor("#000000"), false);
        fishbun.setActionBarTitleColor(Color.parseColor("#FFFFFF"));
        fishbun.setCamera(true);
        fishbun.exceptGif(true);
        fishbun.setSelectedImages(SalFinalActivity.imageUris);
        fishbun.setReachLimitAutomaticClose(false);
        fishbun.setAllViewTitle("Gallery");
        fishbun.setActionBarTitle("Gallery");
        fishbun.textOnImagesSelectionLimitReached("You can't select any more.");
        fishbun.textOnNothingSelected("Please select 2 or more images");
        fishbun.startAlbum();
        overridePendingTransition(R.anim.anim_slideinleft, R.anim.anim_slideoutleft);
    }

    /**
     * For each path, reads only the bounds first, then doubles the sample size until both sides
     * are at most 200. For example, 1600 by 1200 becomes 200 by 150 with sample size 8, so the
     * full-size image is never decoded.
     */
    private void loadThumbnails() {
        try {
            for (String path : imagePaths) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);

                int sampleSize = 1;
                int imageHeight = options.outHeight;
                int imageWidth = options.outWidth;
                while (imageWidth > 200 || imageHeight > 200) {
                    sampleSize *= 2;
                    imageWidth /= 2;
                    imageHeight /= 2;
                }

                BitmapFactory.Options sampleOption = new BitmapFactory.Options();
                sampleOption.inSampleSize = sampleSize;
                // extractThumbnail center-crops to a thumbnailSize square. A file that fails to
                // decode yields null and adds no tile.
                Bitmap thumbnail = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path, sampleOption), thumbnailSize, thumbnailSize);
                if (thumbnail != null) {
                    thumbnails.add(thumbnail);
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            // An error ends the loop early but keeps the tiles added before it.
            e.printStackTrace();
        }
    }

    /**
     * Hides the seek bar and turns all four tab icons and labels white. Each tab handler calls
     * this before highlighting its own tab.
     */
    private void resetTabColors() {
        seekBarLayout.setVisibility(View.GONE);
        galleryIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
        galleryLabel.setTextColor(ContextCompat.getColor(this, R.color.white));
        opacityIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
        opacityLabel.setTextColor(ContextCompat.getColor(this, R.color.white));
        saveIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
        saveLabel.setTextColor(ContextCompat.getColor(this, R.color.white));
        sizeIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
        sizeLabel.setTextColor(ContextCompat.getColor(this, R.color.white));
    }

    /**
     * Fills a gridSize by gridSize grid on a fixed 1000 by 1000 canvas, with each cell taking a
     * random tile, so tiles may repeat. Because sizes are integers, the grid can fall short of the
     * edge: 11 cells of 90 pixels cover 990.
     */
    private void drawMosaic() {
        try {
            int thumbnailsIndex = 0;
            Bitmap resBitmap = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
            Random random = new Random();
            Canvas tempCanvas = new Canvas(resBitmap);
            for (int y = 0; y < gridSize; y++) {
                for (int x = 0; x < gridSize; x++) {
                    // With no tiles, nextInt(0) throws; the catch logs it and the background stays
                    // as it was.
                    thumbnailsIndex = random.nextInt(thumbnails.size());
                    tempCanvas.drawBitmap(thumbnails.get(thumbnailsIndex), x * thumbnailSize, y * thumbnailSize, null);
                }
            }
            mosaicLayout.setBackground(new BitmapDrawable(getResources(), resBitmap));
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the activity whenever the write reports a result, showing an error toast first if the
     * result was false. On an error, it shows the toast and stays open.
     */
    private DisposableObserver<Boolean> createExitCallback() {
        return new DisposableObserver<Boolean>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable t) {
                helper.dismissDialog();
                helper.showToast(getString(R.string.something_went_wrong));
            }

            @Override
            public void onNext(Boolean saved) {
                helper.dismissDialog();
                if (!saved) {
                    helper.showToast(getString(R.string.something_went_wrong));
                }
                finish();
            }
        };
    }

    /**
     * On a usable bitmap, passes it to the callback and closes. A null from saveAsTempFile never
     * reaches onNext, because RxJava treats a null map result as an error, which ends in onError
     * with a toast.
     */
    private DisposableObserver<Bitmap> createSaveCallback() {
        return new DisposableObserver<Bitmap>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable t) {
                helper.dismissDialog();
                helper.showToast(getString(R.string.something_went_wrong));
            }

            @Override
            public void onNext(Bitmap resBitmap) {
                helper.dismissDialog();
                if(resBitmap != null && !resBitmap.isRecycled())
                {
                    if (callback != null) {
                        callback.onEditBitmapChanged(resBitmap);
                    }
                    finish();
                }
            }
        };
    }

    /**
     * Starts from a placeholder true so that the write runs inside map on the scheduler the caller
     * subscribes on. The flag value is not used.
     */
    private Observable<Boolean> createSaveTask() {
        return Observable.just(true).map(flag -> {
            return saveFileAsTempFile(flag);
        });
    }

    private Observable<Bitmap> createScaleTask(Bitmap bitmap) {
        return Observable.just(true).map(flag -> {
            return saveAsTempFile(bitmap, flag);
        });
    }

    /**
     * Writes SalFinalActivity.tempBitmap as PNG to the same temp file name that saveAsTempFile
     * uses. It returns true when there is no bitmap to write and false only on an IOException.
     */
    private Boolean saveFileAsTempFile(Boolean flag) throws Throwable {
        if (SalFinalActivity.tempBitmap != null) {
            try {
                String dir = helper.getPicturesDirPath();
                File newFile = new File(dir, AppConstants.TEMP_FILE_NAME + ".png");
                newFile.createNewFile();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                SalFinalActivity.tempBitmap.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream);
                byte[] bitmapData = byteArrayOutputStream.toByteArray();
                try (FileOutputStream fileOutputStream = new FileOutputStream(newFile)) {
                    fileOutputStream.write(bitmapData);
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
     * Returns the scaled bitmap after writing it, or null if the write fails. If the scaling
     * itself fails, the error is logged and the still-null bitmapTemp is returned.
     */
    private Bitmap saveAsTempFile(Bitmap bitmap, Boolean flag) throws Throwable {
        Bitmap bitmapTemp = null;
        try {
            bitmapTemp = Bitmap.createScaledBitmap(bitmap, originalBitmap.getWidth(), originalBitmap.getHeight(), true);
            if (bitmapTemp != null) {
                try {
                    String dir = helper.getPicturesDirPath();
                    File newFile = new File(dir, AppConstants.TEMP_FILE_NAME + ".png");
                    newFile.createNewFile();
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    bitmapTemp.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                    byte[] bitmapData = byteArrayOutputStream.toByteArray();
                    try (FileOutputStream fileOutputStream = new FileOutputStream(newFile)) {
                        fileOutputStream.write(bitmapData);
                        fileOutputStream.flush();
                    }
                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                    return null;
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmapTemp;
    }

    /**
     * Wires the views, decodes and shows the main image, then builds the first mosaic from
     * SalFinalActivity.imagePaths before the click handlers and banner are set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mosaic);
        helper = new AppUtils(MosaicActivity.this);
        helper.logModuleEvent("Mosaic Activity");
        mosaicLayout = findViewById(R.id.relativeMain);
        mainImage = findViewById(R.id.imageViewMain);
        seekBar = findViewById(R.id.seekBar);
        galleryLayout = findViewById(R.id.linearGallery);
        opacityLayout = findViewById(R.id.linearOpacity);
        sizeLayout = findViewById(R.id.linearSize);
        saveLayout = findViewById(R.id.linearSave);
        galleryIcon = findViewById(R.id.imageViewImage);
        opacityIcon = findViewById(R.id.imageViewOpacity);
        sizeIcon = findViewById(R.id.imageViewSize);
        saveIcon = findViewById(R.id.imageViewSave);
        galleryLabel = findViewById(R.id.textViewImage);
        opacityLabel = findViewById(R.id.textViewOpacity);
        sizeLabel = findViewById(R.id.textViewSize);
        saveLabel = findViewById(R.id.textViewSave);
        seekBarLayout = findViewById(R.id.relativeSeekBar);

        seekBar.setOnSeekBarChangeListener(this);


        String path = new File(AppConstants.IMAGE_PATH).getPath();
        // An empty path or an image that cannot be decoded shows an invalid-image toast and
        // finishes the activity.
        if (!path.isEmpty()) {
            Bitmap bMap = null;
            try {
                bMap = BitmapFactory.decodeFile(path);
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
            }
            if (bMap != null) {
                // originalBitmap supplies only the dimensions used when saving; bMap is what is
                // displayed.
                originalBitmap = Bitmap.createScaledBitmap(bMap, bMap.getWidth(), bMap.getHeight(), true);
                mainImage.setImageBitmap(bMap);
            } else {
                helper.showToast(getString(R.string.image_invalid));
                finish();
            }
        } else {
            helper.showToast(getString(R.string.image_invalid));
            finish();
        }
        imagePaths = SalFinalActivity.imagePaths;

        refreshMosaic();

        saveLayout.setOnClickListener(v -> {
            onSaveClick(v);
        });

        galleryLayout.setOnClickListener(v -> {
            onGalleryTabClick(v);
        });

        opacityLayout.setOnClickListener(v -> {
            onOpacityTabClick(v);
        });

        sizeLayout.setOnClickListener(v -> {
            onSizeTabClick(v);
        });

        loadBannerAd();
    }

    /**
     * Resets SalFinalActivity's URI and path fields to new empty lists, so later reads of them see
     * nothing picked, and disposes both task holders.
     */
    @Override
    protected void onDestroy() {
        try {
            if (adView != null) {
                adView.destroy();
            }
            super.onDestroy();
            helper.dismissDialog();
            SalFinalActivity.imageUris = new ArrayList<Uri>();
            SalFinalActivity.imagePaths = new ArrayList<String>();
            flagSubscriptions.dispose();
            bitmapSubscriptions.dispose();
        } catch (Exception e) {
            e.printStackTrace();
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
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Back never closes directly; exitWithSave closes the activity once its write reports a
     * result.
     */
    @Override
    public void onBackPressed() {
        exitWithSave();
    }

    /**
     * In size mode this only stores the new sizes, and redrawing waits for onStopTrackingTouch.
     * Progress 75 gives gridSize 5 + 15 = 20 and tiles of 1000 / 20 = 50, while progress 0 gives 5
     * tiles of 200. In opacity mode, progress maps to alpha by dividing by 100, so 50 gives 0.5.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!isOpacityMode) {
            gridSize = 5 + (progress / 5);
            thumbnailSize = 1000 / (gridSize);
        } else {
            try {
                float opacity = progress / (float) 100;
                mainImage.setAlpha(opacity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts each returned URI to a file path and skips any that throw. Only when the path list
     * is non-empty are the tiles, SalFinalActivity.imageUris and imagePaths replaced and the
     * mosaic rebuilt.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == FishBun.FISHBUN_REQUEST_CODE && data != null) {
            ArrayList<Uri> temp = data.getParcelableArrayListExtra(FishBun.INTENT_PATH);
            ArrayList<String> tempImagePaths = new ArrayList<>();
            if (temp != null && temp.size() > 0) {
                for (int index = 0; index < temp.size(); index++) {
                    try {
                        tempImagePaths.add(AppUtils.getFilePath(MosaicActivity.this, temp.get(index)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!AppUtils.isEmptyCollection(tempImagePaths)) {
                thumbnails.clear();
                SalFinalActivity.imageUris = temp;
                imagePaths = tempImagePaths;
                refreshMosaic();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Reloads tiles at the new thumbnailSize once the drag ends, because tiles are cropped to the
     * size in force when they are loaded.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!isOpacityMode) {
            thumbnails.clear();
            loadThumbnails();
            drawMosaic();
        }
    }
}
