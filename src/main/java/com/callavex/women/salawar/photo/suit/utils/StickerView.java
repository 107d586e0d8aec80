/*
 * Builds a movable overlay that shows either a bitmap or emoji text, with on-view handles to
 * delete, rotate, resize and flip it. Drag, resize and fit steps write the result into the
 * container's RelativeLayout.LayoutParams, and rotation into the view itself; each change is also
 * passed to the bound ImageOverlay through setLayoutParams or setRotation. bind must run before
 * any gesture or image setter, because they all dereference clipArtEntity. It places the view from
 * the model and then loads image or emoji content. Bitmaps are fitted to the container 500 ms
 * later. The touch handlers share the offset fields, and the frozen flag makes them ignore input.
 */
package com.callavex.women.salawar.photo.suit.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.constants.AppConstants;
import com.callavex.women.salawar.photo.suit.utils.OverlayModels.ImageOverlay;

import java.io.Serializable;

/**
 * A sticker view that can be moved, resized, rotated and flipped.
 */
public class StickerView extends RelativeLayout implements Serializable {
    private static final long serialVersionUID = 1L;

    Context context;
    public ImageOverlay clipArtEntity;
    private OnClipArtListener listener;

    /**
     * When true, the drag, resize, rotate and close handlers return at once; it changes only
     * through setFreeze, and flip clicks do not check it.
     */
    boolean frozen = false;
    /**
     * Flipped only by single taps; ACTION_DOWN and ACTION_UP show the handles without updating it.
     */
    public boolean controlsVisible = false;
    ScreenScaler screenMetrics;
    public LayoutInflater inflater;
    RelativeLayout parentLayout;
    RelativeLayout container;
    Button closeButton, rotateButton, zoomButton, flipButton, outlineButton;
    ImageView imageView;
    TextView emojiView;
    float startRotation;
    /**
     * Shared by all three gestures with different meanings: the finger-to-margin offset when
     * dragging, the raw pointer at ACTION_DOWN when resizing, and the vector from the centre when
     * rotating.
     */
    int touchOffsetX, touchOffsetY;
    /**
     * Centre of the view in parent coordinates, captured when a rotate gesture starts.
     */
    int rotateCenterX, rotateCenterY;
    /**
     * Size when a resize gesture starts; every move computes the new size from these, not from the
     * current size.
     */
    int oldWidth, oldHeight;
    int startLeftMargin, startTopMargin;


    @SuppressLint("ClickableViewAccessibility")
    public StickerView(Context context_, ScreenScaler screenMetrics_) {
        super(context_);

        context = context_;
        screenMetrics = screenMetrics_;


        // All layout calls go through this alias for the view itself, including calls made inside
        // the anonymous listeners.
        container = this;

        touchOffsetX = 0;
        touchOffsetY = 0;

        rotateCenterX = 0;
        rotateCenterY = 0;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children become children of this view; the
        // findViewById calls below depend on that.
        inflater.inflate(R.layout.salclipart, this, true);


        imageView = findViewById(R.id.stikerimage);
        emojiView = findViewById(R.id.tv_emoji);
        // The tag holds the current tint colour as an int, starting at 0; setColor replaces it.
        imageView.setTag(0);

        closeButton = findViewById(R.id.close);
        rotateButton = findViewById(R.id.rotate);
        zoomButton = findViewById(R.id.zoom);
        flipButton = findViewById(R.id.flip);
        outlineButton = findViewById(R.id.outring);


        // image view touch listener
        imageView.setOnTouchListener(new OnTouchListener() {
            // gesture detector
            @SuppressLint("ClickableViewAccessibility")
            final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return false;
                }


                // A single tap notifies the listener first, then toggles the handle buttons;
                // returning false does not stop the touch listener, which has already consumed the
                // event.
                @Override
                public boolean onSingleTapUp(MotionEvent event) {
                    if (listener != null)
                        listener.onTap(container);
                    if (controlsVisible) {
                        hideControls();
                        controlsVisible = false;
                    } else {
                        showControls();
                        controlsVisible = true;
                    }
                    return false;
                }
            });

            public boolean onTouch(View v, MotionEvent event) {
                // Consuming the event here also keeps it from the gesture detector, so a frozen
                // sticker does not react to taps either.
                if (frozen)
                    return true;

                RelativeLayout.LayoutParams layoutParams = (LayoutParams) container.getLayoutParams();

                try {
                    // Masking strips the pointer-index bits, so the cases match even for events
                    // that carry a pointer index.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:

                            container.performClick();
                            container.bringToFront();
                            showControls();

                            // Stores the finger's distance from the current margins so a move
                            // keeps the same point under the finger; with leftMargin 100 and raw x
                            // 250 the offset is 150, and a move to x 300 gives leftMargin 150.
                            touchOffsetX = (int) (event.getRawX() - layoutParams.leftMargin);
                            touchOffsetY = (int) (event.getRawY() - layoutParams.topMargin);

                            break;
                        case MotionEvent.ACTION_UP:
                            container.performClick();
                            container.bringToFront();
                            showControls();

                            touchOffsetX = (int) (event.getRawX() - layoutParams.leftMargin);
                            touchOffsetY = (int) (event.getRawY() - layoutParams.topMargin);
                            break;
                        case MotionEvent.ACTION_MOVE:

                            int x_cord = (int) event.getRawX();
                            int y_cord = (int) event.getRawY();


                            parentLayout = (RelativeLayout) getParent();

                            // A new left margin is accepted only in the open range (-width/2,
                            // parentWidth - width/2), so at least half the view stays inside. With
                            // width 200 and parent 1000 the range is (-100, 900). Each axis is
                            // checked on its own, so one can keep moving while the other is
                            // stopped.
                            if (x_cord - touchOffsetX > -(container.getWidth() * 1 / 2) && x_cord - touchOffsetX < ((parentLayout.getWidth()) - (container.getWidth() / 2))) {
                                layoutParams.leftMargin = x_cord - touchOffsetX;
                            }
                            if (y_cord - touchOffsetY > -(container.getHeight() * 1 / 2) && y_cord - touchOffsetY < ((parentLayout.getHeight()) - (container.getHeight() / 2))) {
                                layoutParams.topMargin = y_cord - touchOffsetY;
                            }

                            // Large negative right and bottom margins let the view extend past the
                            // parent's right and bottom edges instead of being squeezed by
                            // RelativeLayout.
                            layoutParams.rightMargin = -1000;
                            layoutParams.bottomMargin = -1000;
                            container.setLayoutParams(layoutParams);
                            clipArtEntity.setLayoutParams(layoutParams);
                            break;
                    }
                } catch (Exception ex) {
                    // Failures, such as a parent that is not a RelativeLayout, are only printed;
                    // the event is still consumed below.
                    ex.printStackTrace();
                }
                container.invalidate();
                // Every event, including ones handled by the drag code, reaches the detector, so
                // taps are recognised on the same stream.
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });


        //register the zoom related touch events
        zoomButton.setOnTouchListener((v, event) -> onZoomTouch(v, event));

        rotateButton.setOnTouchListener((v, event) -> onRotateTouch(v, event));

        closeButton.setOnClickListener(v -> onCloseClick(v));
        flipButton.setOnClickListener(v -> onFlipClick(v));

        hideControls();
    }

    /**
     * fitToBitmap divides by the container's current width and height, so it runs 500 ms later on
     * the main thread; the delay is fixed and not tied to a layout pass.
     */
    private void fitBitmapLater(Bitmap image) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            fitToBitmap(image);
        }, 500);
    }

    /**
     * Keeps one side of the container and shrinks the other to the bitmap's aspect ratio, then
     * moves the margins by half the difference so the centre stays put. For a 400x400 container
     * and a 200x100 bitmap the ratios are 1.0 and 2.0, so width stays 400, height becomes 200, dh
     * is 200 and topMargin grows by 100.
     */
    private void fitToBitmap(Bitmap image) {
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) container.getLayoutParams();
        int newWidth, newHeight, dw = 0, dh = 0;

        // resize the container to the bitmap's aspect ratio
        float containerRatio = (container.getWidth() * 1.0f) / container.getHeight();
        float imageRatio = (image.getWidth() * 1.0f) / image.getHeight();
        if (containerRatio > imageRatio) {
            newHeight = container.getHeight();
            newWidth = newHeight * image.getWidth() / image.getHeight();
            // If the fitted side would be under 20% of the container's side, it becomes 50 dp
            // converted by ScreenScaler.toPixels; with a 400 px side the cutoff is 80 px.
            if (newWidth < container.getWidth() * 0.2f) {
                newWidth = container.getWidth();
                newWidth = ScreenScaler.toPixels(context, 50);
            }
            dw = container.getWidth() - newWidth;
        } else {
            newWidth = container.getWidth();
            newHeight = newWidth * image.getHeight() / image.getWidth();
            if (newHeight < container.getHeight() * 0.2f) {
                newHeight = container.getHeight();
                newHeight = ScreenScaler.toPixels(context, 50);
            }
            dh = container.getHeight() - newHeight;
        }
        // Width and height are written only when they differ from the current size; otherwise the
        // existing value is left as it is.
        if (newWidth != container.getWidth())
            layoutParams.width = newWidth;
        if (newHeight != container.getHeight())
            layoutParams.height = newHeight;

        if (dh != 0) {
            layoutParams.topMargin += (dh / 2);
            layoutParams.bottomMargin += (dh / 2);
        }
        if (dw != 0) {
            layoutParams.leftMargin += (dw / 2);
            layoutParams.rightMargin += (dw / 2);
        }

        container.setLayoutParams(layoutParams);
        clipArtEntity.setLayoutParams(layoutParams);
        container.invalidate();
        // The bitmap is set only after the container has been resized.
        imageView.setImageBitmap(image);
    }

    /**
     * Resizes about the centre: the drag vector is projected onto the view's rotated axes, with
     * cos for width and sin for height. Each side grows by twice the projection, and its margin
     * moves back by one projection. At rotation 0, a drag of (30, 0) gives halfDiffX 30, width +60
     * and leftMargin -30.
     */
    private boolean onZoomTouch(View view, MotionEvent event) {
        if (frozen)
            return true;

        int pointerX = (int) event.getRawX();
        int pointerY = (int) event.getRawY();

        RelativeLayout.LayoutParams layoutParams = (LayoutParams) container.getLayoutParams();
        int eventAction = event.getAction();

        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                touchOffsetX = pointerX;
                touchOffsetY = pointerY;

                oldWidth = container.getWidth();
                oldHeight = container.getHeight();

                int location[] = new int[2];
                container.getLocationOnScreen(location);

                startLeftMargin = layoutParams.leftMargin;
                startTopMargin = layoutParams.topMargin;

                break;
            case MotionEvent.ACTION_MOVE:
                {
                    float angle = 0;
                    {
                        double tangent = Math.atan2(pointerY - touchOffsetY, pointerX - touchOffsetX);
                        angle = (float) Math.toDegrees(tangent);
                        // atan2 returns degrees in (-180, 180]; adding 360 to negatives maps the
                        // angle into [0, 360).
                        if (angle < 0)
                            angle = 360 + angle;
                    }
                    int dX = pointerX - touchOffsetX, dY = pointerY - touchOffsetY;

                    int halfDiffX = (int) (Math.sqrt(dX * dX + dY * dY) * Math.cos(Math.toRadians(angle - container.getRotation())));
                    int halfDiffY = (int) (Math.sqrt(dX * dX + dY * dY) * Math.sin(Math.toRadians(angle - container.getRotation())));

                    int newWidth = oldWidth + (halfDiffX * 2);
                    int newHeight = oldHeight + (halfDiffY * 2);

                    // A new width is accepted only between one seventh and 1.25 times
                    // screenMetrics.getScaledWidth(); height uses the scaled height the same way,
                    // and each axis is checked on its own.
                    if (newWidth > (screenMetrics.getScaledWidth() / 7) &&
                            newWidth < screenMetrics.getScaledWidth() + (screenMetrics.getScaledWidth() / 4)) {
                        layoutParams.width = newWidth;
                        layoutParams.leftMargin = startLeftMargin - halfDiffX;
                    }

                    if (newHeight > (screenMetrics.getScaledHeight() / 7) &&
                            newHeight < screenMetrics.getScaledHeight() + (screenMetrics.getScaledHeight() / 4)) {
                        layoutParams.height = newHeight;
                        layoutParams.topMargin = startTopMargin - halfDiffY;
                    }
                }
                container.setLayoutParams(layoutParams);
                clipArtEntity.setLayoutParams(layoutParams);
                break;
            case MotionEvent.ACTION_UP:
                // The end of a resize triggers the container's long-click handling, so any
                // long-click listener runs when the gesture ends.
                container.performLongClick();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                container.performLongClick();
                break;
        }
        container.invalidate();
        return true;
    }

    /**
     * Rotates by the angle the finger sweeps around the view's centre. Positions are made relative
     * to the parent's screen location so that they can be compared with the margins. Y is flipped
     * so that upward is positive for atan2.
     */
    private boolean onRotateTouch(View view, MotionEvent event) {
        if (frozen)
            return true;

        RelativeLayout.LayoutParams layoutParams = (LayoutParams) container.getLayoutParams();

        parentLayout = (RelativeLayout) getParent();
        int location[] = new int[2];
        parentLayout.getLocationOnScreen(location);

        int eventX = (int) event.getRawX() - location[0];
        int eventY = (int) event.getRawY() - location[1];
        int eventAction = event.getAction();

        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                startRotation = container.getRotation();

                rotateCenterX = layoutParams.leftMargin + (getWidth() / 2);
                rotateCenterY = layoutParams.topMargin + (getHeight() / 2);

                touchOffsetX = eventX - rotateCenterX;
                touchOffsetY = rotateCenterY - eventY;

                break;
            case MotionEvent.ACTION_MOVE:
                int offsetX = eventX - rotateCenterX;
                int offsetY = rotateCenterY - eventY;

                // The start angle minus the current angle makes clockwise finger motion positive,
                // which matches View rotation. Starting at (100, 0) gives 0°, and moving to (0,
                // -100), below the centre, gives -90°, so the angle is 0 - (-90) = 90 clockwise.
                int angleStart = (int) (Math.toDegrees(Math.atan2(touchOffsetY, touchOffsetX)) - Math.toDegrees(Math.atan2(offsetY, offsetX)));

                int angle = (angleStart < 0) ? angleStart + 360 : angleStart;

                container.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                // The angle is added to the rotation at gesture start and wrapped with % 360.
                setRotationAngle((startRotation + angle) % 360);
                break;
        }
        container.invalidate();
        return true;
    }

    /**
     * Only notifies the listener; the view does not remove itself.
     */
    private void onCloseClick(View v) {
        if (frozen)
            return;

        if (listener != null)
            listener.onClose(container);
    }

    private void onFlipClick(View v) {
        flip();
    }


    /**
     * Non-empty text goes into the emoji view. Null or empty text instead puts the loading
     * drawable into the image view, which bind has already hidden for this category.
     */
    private void setEmoji(String emoji) {

        if (emoji != null && !emoji.equalsIgnoreCase("")) {
            emojiView.setText(emoji);
            clipArtEntity.setAlpha(-1);
        } else {
            clipArtEntity.setFlipped(true);
            imageView.setImageResource(R.drawable.salic_loading);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

    }


    /**
     * Uses the bitmap returned by clipArtEntity.loadBitmap when there is one. Otherwise it loads
     * the given bitmap through Glide, then fits it and passes it to clipArtEntity.storeBitmap.
     * Either way the image view gets its bitmap only after the deferred fit.
     */
    private void setImageNew(Bitmap stickerBitmap) {
        try {
            if (context != null) {
                Bitmap bitmap = clipArtEntity.loadBitmap(context);

                if (bitmap != null) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    fitBitmapLater(bitmap);
                } else {
                    Glide.with(context)
                            .asBitmap()
                            .load(stickerBitmap)
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    if (resource != null) {
                                        fitBitmapLater(resource);
                                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                        clipArtEntity.storeBitmap(context, resource);
                                        clipArtEntity.setAlpha(-1);

                                    } else {
                                        clipArtEntity.setFlipped(true);
                                        imageView.setImageResource(R.drawable.salic_loading);
                                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    }

                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                }

                                @Override
                                public void onLoadStarted(@Nullable Drawable placeholder) {
                                    super.onLoadStarted(placeholder);
                                }

                                @Override
                                public void onDestroy() {
                                }

                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onStop() {
                                }
                            });
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    private void setParams(LayoutParams layoutParams) {
        container.setLayoutParams(layoutParams);
        container.invalidate();
        clipArtEntity.setLayoutParams(layoutParams);
    }

    /**
     * Builds fresh params; the padding becomes negative right and bottom margins.
     */
    private void applyLayout(int width, int height, int leftMargin, int topMargin, float padding) {
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;
        layoutParams.bottomMargin = (int) -padding;
        layoutParams.rightMargin = (int) -padding;
        container.setLayoutParams(layoutParams);
        container.invalidate();
        clipArtEntity.setLayoutParams(layoutParams);
    }

    public void hideControls() {
        closeButton.setVisibility(INVISIBLE);
        rotateButton.setVisibility(INVISIBLE);
        zoomButton.setVisibility(INVISIBLE);
        flipButton.setVisibility(INVISIBLE);
        outlineButton.setVisibility(INVISIBLE);
    }

    public void showControls() {
        closeButton.setVisibility(VISIBLE);
        rotateButton.setVisibility(VISIBLE);
        zoomButton.setVisibility(VISIBLE);
        flipButton.setVisibility(VISIBLE);
        outlineButton.setVisibility(VISIBLE);
    }

    public void flip() {
        float mirror = imageView.getRotationY();
        imageView.setRotationY((mirror == 180) ? 0 : 180);
        clipArtEntity.toggleLocked();
    }

    public ImageOverlay getClipArtEntity() {
        return clipArtEntity;
    }

    public int getImageOpacity() {
        // Maps alpha in 0..1 to 0..255 with rounding, so 0.5 gives 128.
        return Math.round(imageView.getAlpha() * 255);
    }

    public float getOpacity() {
        return imageView.getAlpha();
    }


    /**
     * The rotation pivots around the view's default pivot and is drawn on a hardware layer; the
     * same angle is passed to the model.
     */
    public void setRotationAngle(float angle) {
        container.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        container.setRotation(angle);
        container.invalidate();
        clipArtEntity.setRotation(angle);
    }

    /**
     * category must not be null, since equalsIgnoreCase is called on it; if it matches neither
     * constant, neither content view changes visibility. Rotation and the lock state are applied
     * after the content is chosen.
     */
    public void bind(ImageOverlay clipArtEntity_, Bitmap bitmap, String category, String emoji) {
        clipArtEntity = clipArtEntity_;

        if (clipArtEntity.getLayoutParams() != null)
            setParams(clipArtEntity.getLayoutParams());
        else {
            // 12 dp converted to pixels for this display.
            float scale = TypedValue.applyDimension
                    (TypedValue.COMPLEX_UNIT_DIP,
                            12, getResources().getDisplayMetrics());

            float scaleX, scaleY, width, height, left, top;
            {
                scaleX = clipArtEntity.getScaleX();
                scaleY = clipArtEntity.getScaleY();
                width = clipArtEntity.getWidth();
                height = clipArtEntity.getHeight();

                // The model's scale values are passed through screenMetrics.widthPercent and
                // heightPercent to get the left and top positions, and its width and height pass
                // through the same methods.
                left = screenMetrics.widthPercent(scaleX);
                top = screenMetrics.heightPercent(scaleY);
                width = screenMetrics.widthPercent(width); // content
                height = screenMetrics.heightPercent(height); // content
            }
            // The box grows by 12 dp on each side and is shifted up and left by 12 dp, so the
            // content area keeps its computed position and size.
            applyLayout((int) (width + 2 * scale), (int) (height + 2 * scale),
                    (int) (left - scale), (int) (top - scale), scale);

        }

        if (category.equalsIgnoreCase(AppConstants.TYPE_IMAGE)) {
            imageView.setVisibility(VISIBLE);
            emojiView.setVisibility(GONE);
            setImageNew(bitmap);

        } else if (category.equalsIgnoreCase(AppConstants.TYPE_EMOJI)) {
            imageView.setVisibility(GONE);
            emojiView.setVisibility(VISIBLE);
            setEmoji(emoji);
        }

        setRotationAngle(this.clipArtEntity.getRotation());

        // flip toggles the lock state again, so toggling first leaves it as it was while the image
        // is mirrored once.
        if (this.clipArtEntity.isLocked()) {
            this.clipArtEntity.toggleLocked();
            flip();
        }
    }

    /**
     * Needs a drawable in the image view. Each output channel is 0.33 x (R+G+B) plus that channel
     * of the colour, and alpha is unchanged. A pixel at (90, 90, 90) tinted with (255, 0, 0)
     * becomes about (255, 89, 89) after clamping.
     */
    public void setColor(int color) {
        imageView.getDrawable().setColorFilter(null);
        float[] cm = new float[]{
                0.33f, 0.33f, 0.33f, 0, Color.red(color),
                0.33f, 0.33f, 0.33f, 0, Color.green(color),
                0.33f, 0.33f, 0.33f, 0, Color.blue(color),
                0, 0, 0, 1, 0
        };
        ColorMatrixColorFilter csf = new ColorMatrixColorFilter(cm);
        imageView.getDrawable().setColorFilter(csf);
        imageView.setTag(color);

        container.performLongClick();
        // The model gets the colour as the hex string from screenMetrics.toHexColor, while the
        // image view's tag keeps the int.
        clipArtEntity.setTag(screenMetrics.toHexColor(color));
    }

    public void setColor(String hexColor) {
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse.
        setColor(Color.parseColor(hexColor));
    }

    public void setFreeze(boolean freeze) {
        frozen = freeze;
    }

    /**
     * Stores the bitmap in the model first; the view shows it only after the 500 ms deferred fit.
     */
    public void setImage(Bitmap image) {
        clipArtEntity.storeBitmap(context, image);

        fitBitmapLater(image);

        container.performLongClick();
    }

    /**
     * Holds a single listener; each call replaces the one before it.
     */
    public void setOnClipArtListner(OnClipArtListener listener) {
        this.listener = listener;
    }


    public void setScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }

    /**
     * Listener for monitoring events about clipArts.
     */
    public interface OnClipArtListener {

        void onTap(View view);

        void onClose(View view);

    }
}
