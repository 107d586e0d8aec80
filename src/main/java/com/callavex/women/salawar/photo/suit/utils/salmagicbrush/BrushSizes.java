/*
 * Converts dp to pixels by the display density: 10 dp on a density-2.0 screen gives 20f.
 */
package com.callavex.women.salawar.photo.suit.utils.salmagicbrush;

import android.content.Context;
import android.util.TypedValue;

public class BrushSizes {
    public static float dpToPx(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
