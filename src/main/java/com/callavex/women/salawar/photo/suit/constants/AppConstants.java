package com.callavex.women.salawar.photo.suit.constants;

import android.Manifest;

public class AppConstants {
    public static final String HEADER_MENU = "header_menu";
    public static final String BOTTOM_MENU = "bottom_menu";
    public static final String EFFECT_MENU_TAG = HEADER_MENU;
    public static final String BOTTOM_MENU_TAG = BOTTOM_MENU;

    /** Overlay kinds of a StickerView; a sticker is placed as IMAGE_TAG, which is the image kind. */
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_EMOJI = "emoji";
    public static final String IMAGE_TAG = TYPE_IMAGE;

    public static final String UNLOCKED_SUITS = "unlocked_suits";
    public static final String UNLOCKED_BRUSHES = "unlocked_brushes";
    public static final String UNLOCKED_ARTS = "unlocked_arts";
    public static final String REWARD_PREFS = "reward_prefs";

    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    /** The working picture that the editor and every tool read and write (one file). */
    public static final String EDITED_FILE_NAME = "edited_image";
    public static final String OUTPUT_FILE_NAME = EDITED_FILE_NAME;
    public static final String TEMP_FILE_NAME = EDITED_FILE_NAME;
    public static final String outputFileName = EDITED_FILE_NAME;
    public static final String imageName = EDITED_FILE_NAME;

    /** The photo handed to the eraser, and the eraser's result, in one file. */
    public static final String ERASE_FILE_NAME = "erase_image";
    public static final String erasedImageName = ERASE_FILE_NAME;

    /** Full paths in the working folder; set by AppUtils before any screen reads them. */
    public static String ERASED_IMAGE_PATH;
    public static String TEMP_IMAGE_PATH;
    public static String IMAGE_PATH;

    /** Where the community's posted pictures are served; set by AppUtils from the setting image_url. */
    public static String IMAGE_BASE_URL;

    /** The banner row among the posts of a feed list (compared with ==; AdConstants.AD_PLACEHOLDER is it too). */
    public static final Object BANNER_AD_ITEM = new Object();

    /** Set from the setting recycle_ad at start. */
    public static int recycleAdCount;
}
