package com.callavex.women.salawar.photo.suit.constants;

public class AdConstants {
    /** Native ads asked for after each page of posts; one banner row stands for each that fails. */
    public static final int NATIVE_AD_COUNT = 1;
    public static final Object AD_PLACEHOLDER = AppConstants.BANNER_AD_ITEM;
}
