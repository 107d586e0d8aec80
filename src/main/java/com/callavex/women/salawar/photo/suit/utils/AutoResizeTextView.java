/*
 * Shrinks the text size so that all of the text fits inside the view's compound padding, searching
 * between minTextSize and maxTextSize in pixels. Changes of text, view size, bounds or the caching
 * flag each call adjustTextSize. That method measures the inner box and reuses a size cached under
 * a key made from the text and the box. Otherwise fittingSize finds a size by binary search over
 * StaticLayout measurements.
 */
package com.callavex.women.salawar.photo.suit.utils;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/** A TextView whose text size shrinks (between a minimum and setTextSize's maximum, in pixels) to fit its box. */
public class AutoResizeTextView extends AppCompatTextView {
    /**
     * Upper bound in pixels, since getTextSize reports pixels and adjustTextSize applies sizes as
     * COMPLEX_UNIT_PX.
     */
    private float maxTextSize;
    private float minTextSize = 20;
    private boolean enableSizeCache = true;
    private SparseArray<Float> sizeCache;
    /**
     * An overridden method called from the superclass constructor runs before these fields are
     * set, which is why adjustTextSize checks this flag and the setters check sizeCache for null.
     */
    private boolean initialized;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
        sizeCache = new SparseArray<>();
        initialized = true;
    }

    @Override
    public void setTextSize(float size) {
        // The value is stored unconverted and applied later in pixels, not in sp as
        // TextView.setTextSize(float) would treat it; cached sizes were found under the old bound,
        // so they are dropped.
        maxTextSize = size;
        if (sizeCache != null) sizeCache.clear();
        adjustTextSize();
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        if (sizeCache != null) sizeCache.clear();
        adjustTextSize();
    }

    public void setEnableSizeCache(boolean enable) {
        enableSizeCache = enable;
        sizeCache.clear();
        adjustTextSize();
    }

    /** Sets the largest text size at which the whole text fits the view's inner box. */
    public void adjustTextSize() {
        if (!initialized) return;
        int width = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getMeasuredHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Before the first measure the box is empty; onSizeChanged calls this again once a real
        // size is known.
        if (width <= 0 || height <= 0) return;
        String text = getText().toString();
        // Example: empty text (hash 0) in a 100 by 50 box gives (0*31+100)*31+50 = 3150; texts
        // with equal hash codes in the same box share one entry.
        int key = (text.hashCode() * 31 + width) * 31 + height;
        Float size = enableSizeCache ? sizeCache.get(key) : null;
        if (size == null) {
            size = fittingSize(text, width, height);
            if (enableSizeCache) sizeCache.put(key, size);
        }
        // TextView's two-argument setTextSize is called, so this class's setTextSize(float) and
        // maxTextSize are left untouched.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Copies the view's paint so trial sizes never reach the view. If maxTextSize is not above
     * minTextSize by more than 0.5, the loop never runs and minTextSize is returned, fitting or
     * not. Example: bounds 20 to 60 try 40, then 50 if 40 fits, halving the range until it is at
     * most 0.5 px. The result is low, the last size that fitted.
     */
    private float fittingSize(String text, int width, int height) {
        TextPaint paint = new TextPaint(getPaint());
        float low = minTextSize, high = maxTextSize;
        while (high - low > 0.5f) {
            float mid = (low + high) / 2;
            paint.setTextSize(mid);
            StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                    .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                    .setIncludePad(getIncludeFontPadding()).build();
            // A size fits only if the total height and every line's width stay inside the box.
            boolean fits = layout.getHeight() <= height;
            for (int i = 0; fits && i < layout.getLineCount(); i++) {
                fits = layout.getLineWidth(i) <= width;
            }
            if (fits) low = mid; else high = mid;
        }
        return low;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        adjustTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) adjustTextSize();
    }
}
