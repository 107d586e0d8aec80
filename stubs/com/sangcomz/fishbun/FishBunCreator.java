// Stands for FishBun's FishBunCreator (sangcomz/FishBun): the picker options, called members only.
package com.sangcomz.fishbun;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.sangcomz.fishbun.ui.picker.PickerActivity;

import java.util.ArrayList;

public class FishBunCreator {
    private final Activity activity;
    private final Intent intent;

    FishBunCreator(Activity activity) {
        this.activity = activity;
        this.intent = new Intent(activity, PickerActivity.class);
    }

    public FishBunCreator setMaxCount(int count) {
        intent.putExtra(PickerActivity.EXTRA_MAX, count);
        return this;
    }

    public FishBunCreator setMinCount(int count) {
        intent.putExtra(PickerActivity.EXTRA_MIN, count);
        return this;
    }

    public FishBunCreator setPickerSpanCount(int spanCount) {
        intent.putExtra(PickerActivity.EXTRA_SPAN, spanCount);
        return this;
    }

    public FishBunCreator setActionBarColor(int actionBarColor, int statusBarColor, boolean isStatusBarLight) {
        intent.putExtra(PickerActivity.EXTRA_BAR_COLOR, actionBarColor);
        intent.putExtra(PickerActivity.EXTRA_STATUS_COLOR, statusBarColor);
        intent.putExtra(PickerActivity.EXTRA_STATUS_LIGHT, isStatusBarLight);
        return this;
    }

    public FishBunCreator setActionBarTitleColor(int color) {
        intent.putExtra(PickerActivity.EXTRA_TITLE_COLOR, color);
        return this;
    }

    public FishBunCreator setCamera(boolean isCamera) {
        intent.putExtra(PickerActivity.EXTRA_CAMERA, isCamera);
        return this;
    }

    public FishBunCreator exceptGif(boolean isExcept) {
        intent.putExtra(PickerActivity.EXTRA_EXCEPT_GIF, isExcept);
        return this;
    }

    public FishBunCreator setSelectedImages(ArrayList<Uri> selectedImages) {
        intent.putParcelableArrayListExtra(PickerActivity.EXTRA_SELECTED, selectedImages);
        return this;
    }

    public FishBunCreator setReachLimitAutomaticClose(boolean isAutomaticClose) {
        intent.putExtra(PickerActivity.EXTRA_AUTO_CLOSE, isAutomaticClose);
        return this;
    }

    public FishBunCreator setAllViewTitle(String title) {
        intent.putExtra(PickerActivity.EXTRA_ALL_TITLE, title);
        return this;
    }

    public FishBunCreator setActionBarTitle(String title) {
        intent.putExtra(PickerActivity.EXTRA_TITLE, title);
        return this;
    }

    public FishBunCreator textOnImagesSelectionLimitReached(String message) {
        intent.putExtra(PickerActivity.EXTRA_LIMIT_TEXT, message);
        return this;
    }

    public FishBunCreator textOnNothingSelected(String message) {
        intent.putExtra(PickerActivity.EXTRA_NOTHING_TEXT, message);
        return this;
    }

    /**
     * This stub always opens its single picker grid with request code 27, while the FishBun
     * library opens its album list first unless it is set to start in the all-images view.
     */
    public void startAlbum() {
        activity.startActivityForResult(intent, FishBun.FISHBUN_REQUEST_CODE);
    }
}
