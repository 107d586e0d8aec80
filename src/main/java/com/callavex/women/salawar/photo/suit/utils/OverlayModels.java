/*
 * Serializable data models for text and image overlays placed on a photo. The static factories
 * fill in defaults. TextOverlay and ImageOverlay are inner (non-static) classes, so each needs an
 * OverlayModels outer instance; the factories create one, and because it is Serializable it is
 * written along with the overlay. Layout is stored through LayoutParamsHolder, and image pixels
 * are kept as bytes encoded and decoded by AISPreference.
 */
package com.callavex.women.salawar.photo.suit.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.callavex.women.salawar.photo.suit.salmodels.AISPreference;

import java.io.Serializable;

public class OverlayModels implements Serializable {
    private static final long serialVersionUID = 1L;

    public static ImageOverlay createImageOverlay(String imagePath) {
        // Defaults: scale 2, size 30x30, alpha 255, zOrder -1, unlocked and not flipped.
        // layoutParams stays null, so getLayoutParams returns null until setLayoutParams is
        // called.
        ImageOverlay overlay = new OverlayModels().new ImageOverlay();
        overlay.scaleX = 2f;
        overlay.scaleY = 2f;
        overlay.width = 30;
        overlay.height = 30;
        overlay.rotation = 0f;
        overlay.tag = "";
        overlay.alpha = 255;
        overlay.locked = 0;
        overlay.zOrder = -1;
        overlay.imagePath = imagePath;
        overlay.flipped = false;
        overlay.layoutParams = null;
        return overlay;
    }

    public static OverlayModels.TextOverlay createTextOverlay(String text) {
        // Defaults: position (5,5), size 50x30, black text, alpha 100, center gravity, not bold
        // and unlocked. Font, shadow color and alignment start as empty strings.
        OverlayModels.TextOverlay overlay = new OverlayModels().new TextOverlay();
        overlay.posX = 5;
        overlay.posY = 5;
        overlay.width = 50;
        overlay.height = 30;
        overlay.rotation = 0f;
        overlay.text = text;
        overlay.placeholder = "Double tap to edit";
        overlay.colorHex = "#000000";
        overlay.fontName = "";
        overlay.letterSpacing = 0;
        overlay.shadowColor = "";
        overlay.alpha = 100;
        overlay.fontPath = "";
        overlay.fontFamily = "";
        overlay.shadowRadius = 0;
        overlay.shadowDx = 0;
        overlay.shadowDy = 0;
        overlay.alignment = "";
        overlay.bold = 0;
        overlay.locked = 0;
        overlay.layoutParams = null;
        overlay.gravity = Gravity.CENTER;
        return overlay;
    }

    /**
     * Text overlay state. bold and locked are stored as ints, where only 1 means true.
     */
    public class TextOverlay implements Serializable {
        private static final long serialVersionUID = 1L;
        private String text;
        private String placeholder;
        private String colorHex;
        private String fontName;
        private float letterSpacing;
        private String shadowColor;
        private String fontPath;
        private String fontFamily;
        private String alignment;
        private float posX;
        private float posY;
        private float width;
        private float height;
        private float rotation;
        private float shadowRadius;
        private float shadowDx;
        private float shadowDy;
        private int bold;
        private int alpha;
        private int locked;
        private int gravity;
        /**
         * Null until setLayoutParams is called.
         */
        private LayoutParamsHolder layoutParams;

        public String getText() {
            return this.text;
        }

        public String getFontFamily() {
            return this.fontFamily;
        }

        public String getFontName() {
            return this.fontName;
        }

        public void setFontName(String fontName) {
            this.fontName = fontName;
        }

        public String getShadowColor() {
            return this.shadowColor;
        }

        public void setGravity(int gravity) {
            this.gravity = gravity;
        }

        public String getFontPath() {
            return this.fontPath;
        }

        public float getHeight() {
            return this.height;
        }

        public RelativeLayout.LayoutParams getLayoutParams() {
            // Builds a new LayoutParams on every call, so changes to the returned object reach the
            // overlay only if it is passed back to setLayoutParams.
            return this.layoutParams == null ? null : this.layoutParams.toLayoutParams();
        }

        public float getRotation() {
            return this.rotation;
        }

        public String getAlignment() {
            return this.alignment;
        }

        public void setLayoutParams(RelativeLayout.LayoutParams params) {
            // Copies the values at call time; later changes to params are not seen.
            this.layoutParams = new LayoutParamsHolder();
            this.layoutParams.fromLayoutParams(params);
        }

        public void setText(String s) {
            this.text = s;
        }

        public float getShadowRadius() {
            return this.shadowRadius;
        }

        public float getShadowDx() {
            return this.shadowDx;
        }

        public float getShadowDy() {
            return this.shadowDy;
        }

        public float getWidth() {
            return this.width;
        }

        public void setWeight(int weight) {
        }

        public void setAlpha(int alpha) {
        }

        public void setFontFamily(String fontFamily) {
        }

        public void setRotation(float rotation) {
            this.rotation = rotation;
        }

        public boolean isBold() {
            return this.bold == 1;
        }

        public float getPosX() {
            return this.posX;
        }

        public float getPosY() {
            return this.posY;
        }

        public void toggleLocked() {
            // 0 becomes 1; any other value becomes 0.
            this.locked = this.locked == 0 ? 1 : 0;
        }

        public boolean isLocked() {
            return this.locked == 1;
        }
    }

    public class ImageOverlay implements Serializable {
        private static final long serialVersionUID = 1L;
        private float scaleX;
        private float scaleY;
        private float width;
        private float height;
        private float rotation;
        private String tag;
        private String imagePath;
        private int alpha;
        private int locked;
        private int zOrder;
        private boolean flipped;
        LayoutParamsHolder layoutParams;
        /**
         * Bitmap encoded by AISPreference. It stays null until storeBitmap is called.
         */
        private byte[] bitmapBytes;

        public ImageOverlay() {
        }

        public Bitmap loadBitmap(Context context) {
            // Returns null when nothing has been stored; otherwise it hands the bytes to
            // AISPreference on every call.
            return this.bitmapBytes == null ? null : AISPreference.getInstance(context).deserializeBitmap(this.bitmapBytes);
        }

        public float getRotation() {
            return this.rotation;
        }

        public void setRotation(float rotation) {
            this.rotation = rotation;
        }

        public void setTag(String tag) {
        }

        public void toggleLocked() {
            // 0 becomes 1; any other value becomes 0.
            this.locked = this.locked == 0 ? 1 : 0;
        }

        public void storeBitmap(Context context, Bitmap bmp) {
            // Replaces any bytes stored earlier.
            this.bitmapBytes = AISPreference.getInstance(context).serializeBitmap(bmp);
        }

        public void setAlpha(int alpha) {
        }

        public float getWidth() {
            return this.width;
        }

        public float getHeight() {
            return this.height;
        }

        public float getScaleX() {
            return this.scaleX;
        }

        public float getScaleY() {
            return this.scaleY;
        }

        public boolean isLocked() {
            return this.locked == 1;
        }

        public void setFlipped(boolean flipped) {
        }

        public void setLayoutParams(RelativeLayout.LayoutParams params) {
            this.layoutParams = new LayoutParamsHolder();
            this.layoutParams.fromLayoutParams(params);
        }

        public RelativeLayout.LayoutParams getLayoutParams() {
            return this.layoutParams == null ? null : this.layoutParams.toLayoutParams();
        }
    }
}
