package com.callavex.women.salawar.photo.suit.utils;

import android.content.Context;

public class ScreenScaler {

    private static ScreenScaler instance;

    private static int screenWidth, screenHeight;
    static int refWidth = 1, refHeight = 1;
    static int scaledWidth, scaledHeight;

    public static int toPixels(Context context, int dpVal) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dpVal * density);
    }

    /**
     * There is one shared instance, but every call overwrites the static screen and reference
     * sizes and recomputes the scales. Callers that hold the instance see the sizes from the
     * latest call.
     */
    public static ScreenScaler getInstance(Context c, int[] screenDims, int[] refDims) {
        if (instance == null) {
            instance = new ScreenScaler();
        }

        screenWidth = screenDims[0];
        screenHeight = screenDims[1];
        refWidth = refDims[0];
        refHeight = refDims[1];

        computeScales(c);

        return instance;
    }

    private static void computeScales(Context c) {
        //reference is landscape
        if (refWidth > refHeight) {
            scaledWidth = screenWidth;
            // Integer math that multiplies before dividing, so the fraction is not lost. Example:
            // screen width 1080 and reference 1600x900 give a height of 1080*900/1600 = 607 (607.5
            // truncated).
            scaledHeight = (scaledWidth * refHeight) / refWidth;
        }
        //reference is portrait
        else if (refWidth < refHeight) {
            scaledHeight = screenHeight;
            scaledWidth = (scaledHeight * refWidth) / refHeight;
        }
        //the imagery is originally square
        else if (refWidth == refHeight){
            // A square reference takes the screen width for both sides.
            scaledWidth = scaledHeight = screenWidth;
        }
    }

    public String toHexColor(int color) {
        // The mask drops the alpha byte, so 0xFF78BAE5 becomes "#78BAE5".
        return String.format("#%06X", 0xFFFFFF & color);
    }

    public int getScaledHeight() {
        return scaledHeight;
    }

    public int getScaledWidth() {
        return scaledWidth;
    }

    /***
     *
     * @param p a percent value which represents the height of the target to be computed
     * @return the resultant height
     */
    public float heightPercent(float p){
        // Example: p = 50 with a scaled height of 607 gives 303.5.
        return (p*scaledHeight)/100;
    }

    /***
     *
     * @param p a percent value which represents the width of the target to be computed
     * @return the resultant width
     */
    public float widthPercent(float p){
        return (p * scaledWidth) / 100;
    }
 }
