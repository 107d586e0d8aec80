/*
 * Builds a movable text box on top of an image: it inflates a layout holding an auto-resizing text
 * view, a background image and close, rotate, zoom and flip handles. Every change to position,
 * size, rotation, text or style is mirrored into a bound TextOverlay. Dragging the text changes
 * the frame's left and top margins inside a RelativeLayout parent, the zoom handle resizes the
 * frame around its center, and the rotate handle turns it around its center. A single tap toggles
 * the handles and a double tap asks the listener to edit the text. bindEntity has to run before
 * any move, zoom, rotate or flip, because those paths write to the entity.
 */
package com.callavex.women.salawar.photo.suit.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.utils.OverlayModels.TextOverlay;

import java.io.Serializable;

public class TextArtView extends RelativeLayout implements Serializable {
    private static final long serialVersionUID = 1L;

    public TextOverlay entity;   //reference to entity will be used on edit of texts (when a text is edited) to easily apply new values
    /**
     * Tracks whether the handles are shown. Only single taps flip it; hideControls and
     * showControls leave it unchanged.
     */
    public boolean controlsVisible = false;
    RelativeLayout frame;
    RelativeLayout parentLayout;
    Activity activity;

    public LayoutInflater inflater;
    public AutoResizeTextView textView;

    Button closeButton, rotateButton, zoomButton, flipButton, outerRing;
    ImageView backgroundImage;
    /**
     * Display size in pixels, read once in the constructor. The zoom handle bounds new sizes by
     * it.
     */
    int[] screenSize;
    /**
     * Shared by the move, zoom and rotate handlers, and set again on each of their down events.
     * For a move it holds the finger minus the margins, for a zoom the finger's raw position, and
     * for a rotate the finger's vector from the center.
     */
    int touchOffsetX;
    int touchOffsetY;
    int rotateCenterX;
    int rotateCenterY;
    /**
     * Rotation and margins at the start of a rotate or zoom gesture, plus the frame size at the
     * start of a zoom.
     */
    float startRotation;
    float startLeftMargin;
    float startTopMargin;
    int baseWidth;
    int baseHeight;

    private OnTextArtListener listener;

    ScreenScaler scaler;

    /**
     * The scaler turns the entity's percentage coordinates into pixels. The screen size is read
     * only after the activity field is set, because getScreenSizeInPixels returns zeros without
     * it.
     */
    @SuppressLint("ClickableViewAccessibility")
    public TextArtView(Activity activity, ScreenScaler scaler) {
        super(activity);
        this.activity = activity;
        this.scaler = scaler;
        screenSize = getScreenSizeInPixels();
        frame = this;
        touchOffsetX = 0; //the distance from edge (left or right) to the touch position
        touchOffsetY = 0; //the distance from bottom (top or bottom) to the touch position - will be used on rotate

        rotateCenterX = 0; //center of rotation X. Used on rotate
        rotateCenterY = 0; //center of rotation Y. Used on rotate

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.saltextart, this, true);
        // The view is not attached yet here, so parentLayout is read again from getParent on
        // touch, rotate and close.
        parentLayout = (RelativeLayout) getParent();

        textView = findViewById(R.id.textviewart);
        // Copies every edit of the text back into the entity. Before bindEntity the entity is
        // null, so edits, including the initial "ADD", are not copied.
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (entity != null) {
                    entity.setText(s.toString());
                }
            }
        });
        textView.setText("ADD");
        textView.setGravity(Gravity.CENTER);
        textView.setEnableSizeCache(true);
        // Starts from a large text size with a minimum of 8; the zoom handle also checks the text
        // size against 8.
        textView.setTextSize(1000);
        textView.setMinTextSize(8.0f);
        closeButton = findViewById(R.id.close);
        rotateButton = findViewById(R.id.rotate);
        zoomButton = findViewById(R.id.zoom);
        flipButton = findViewById(R.id.flip);
        outerRing = findViewById(R.id.outring);
        backgroundImage = findViewById(R.id.ivimage);

        textView.setOnCreateContextMenuListener((menu, v, menuInfo) -> {

        });
        textView.setOnTouchListener(new OnTouchListener() {

            // A single tap toggles the handles. A double tap hands the current text, color and
            // typeface to the listener for editing.
            final GestureDetector gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {

                    if (controlsVisible) {
                        hideControls();
                        controlsVisible = false;
                    } else {
                        showControls();
                        controlsVisible = true;
                    }
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (listener != null) {
                        listener.onTextEdit(frame, textView.getText().toString(),
                                textView.getCurrentTextColor(), textView.getTypeface());
                    }
                    return false;
                }
            });

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frame.getLayoutParams();
                frame.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                //if the textView is selected, ignore touch
                //this way it can be edited by anroid's edittext
                if (textView.isSelected()) {
                    return false;
                }
                int action = event.getAction();
                int actionCode = action & MotionEvent.ACTION_MASK;
                try {

                    switch (actionCode) {
                        // Down and up are handled alike: the frame is raised above sibling
                        // overlays and the handles are shown. The finger's offset from the left
                        // and top margins is stored so that later moves keep the same grip point.
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            frame.performClick();
                            frame.bringToFront();
                            parentLayout = (RelativeLayout) getParent();

                            closeButton.setVisibility(View.VISIBLE);
                            rotateButton.setVisibility(View.VISIBLE);
                            zoomButton.setVisibility(View.VISIBLE);
                            flipButton.setVisibility(View.VISIBLE);
                            outerRing.setVisibility(View.VISIBLE);

                            // Example: a finger at raw x 300 with leftMargin 250 gives
                            // touchOffsetX 50, and a move to raw x 340 then sets leftMargin 290.
                            touchOffsetX = (int) (event.getRawX() - params.leftMargin);
                            touchOffsetY = (int) (event.getRawY() - params.topMargin);
                            break;

                        case MotionEvent.ACTION_MOVE:

                            //TEXT MOVE
                            int x_cord = (int) event.getRawX();
                            int y_cord = (int) event.getRawY();

                            //keep at least half of the frame inside the parent
                            if (x_cord - touchOffsetX > -(frame.getWidth() / 2) && x_cord - touchOffsetX < parentLayout.getWidth() - frame.getWidth() / 2) {
                                // With a 200 px wide frame in a 1000 px parent, the new left
                                // margin must lie strictly between -100 and 900, or the horizontal
                                // position stays as it was. The vertical check works the same way
                                // with heights.
                                params.leftMargin = x_cord - touchOffsetX;
                            }
                            if (y_cord - touchOffsetY > -(frame.getHeight() / 2) && y_cord - touchOffsetY < parentLayout.getHeight() - frame.getHeight() / 2) {
                                params.topMargin = y_cord - touchOffsetY;
                            }
                            params.rightMargin = -1000;
                            params.bottomMargin = -1000;
                            frame.setLayoutParams(params);
                            // The same params object is stored in the entity, so a later
                            // bindEntity can restore this layout through setParams.
                            entity.setLayoutParams(params);
                            break;
                    }
                } catch (Exception e) {

                }
                frame.invalidate();
                // The gesture detector sees every event that is not skipped above, so taps and
                // double taps are still detected after a move.
                return gestureDetector.onTouchEvent(event);
            }
        });

        zoomButton.setOnTouchListener((v, event) -> handleZoom(v, event));
        rotateButton.setOnTouchListener((v, event) -> handleRotate(v, event));
        closeButton.setOnClickListener((v) -> handleClose(v));
        flipButton.setOnClickListener((v) -> handleFlip(v));

        // Handles start hidden, matching controlsVisible being false.
        hideControls();
    }


    /**
     * Resizes the frame symmetrically about its center while the zoom handle is dragged. Down (and
     * up) record the finger position, the frame size and the margins. Each move measures the drag
     * from that start point and projects it onto the frame's own rotated axes, so the size follows
     * the box's axes even when it is turned. It always returns true, which consumes the handle's
     * touches.
     */
    @SuppressLint("ClickableViewAccessibility")
    private boolean handleZoom(View v, MotionEvent event) {
        LayoutParams params = (LayoutParams) frame.getLayoutParams();
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        LayoutParams parameter = (LayoutParams) frame.getLayoutParams();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                touchOffsetX = x;
                touchOffsetY = y;
                baseWidth = frame.getWidth();
                baseHeight = frame.getHeight();

                int[] position = new int[2];
                frame.getLocationOnScreen(position);

                startLeftMargin = params.leftMargin;
                startTopMargin = params.topMargin;

                break;
            case MotionEvent.ACTION_MOVE:
                // Fixed 12 dp inset of the text inside the frame, the same padding bindEntity adds
                // around the entity's box.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
                LayoutParams textParams = (LayoutParams) textView.getLayoutParams();
                textParams.setMargins(padding, padding, padding, padding);
                textView.setLayoutParams(textParams);

                //angle of the drag
                float newRot = (float) Math.toDegrees(
                        Math.atan2(y - touchOffsetY,
                                x - touchOffsetX));
                // atan2 yields -180..180, and shifting negatives by 360 gives 0..360 without
                // changing the cos and sin used below.
                if (newRot < 0) {
                    newRot = newRot + 360;
                }

                int difX = x - touchOffsetX;
                int difY = y - touchOffsetY;
                double distMoved = Math.sqrt((difX * difX) + (difY * difY));
                // Example: at rotation 0, a drag 30 px right and 0 down gives newRot 0, distMoved
                // 30, toX 30 and toY 0. newWidth becomes baseWidth + 60 and the left margin moves
                // 30 left, so the center stays put. At rotation 90, a drag 30 px down gives the
                // same toX.
                int toX = (int) (distMoved * Math.cos(Math.toRadians(newRot - frame.getRotation())));
                int toY = (int) (distMoved * Math.sin(Math.toRadians(newRot - frame.getRotation())));
                int newWidth = toX * 2 + baseWidth;
                int newHeight = toY * 2 + baseHeight;

                //handle width
                if (parameter.width > newWidth && textView.getTextSize() < 8.0F) {
                } else if (newWidth > screenSize[0] / 5 && newWidth < screenSize[0]) {
                    // Width is applied only when it lies strictly between a fifth of the screen
                    // width and the full screen width. A shrink is refused once the text size is
                    // below 8; otherwise the previous width and margin stay.
                    parameter.width = newWidth;
                    parameter.leftMargin = (int) (startLeftMargin - toX);
                }
                //handle height
                if (parameter.height > newHeight && textView.getTextSize() < 8.0F) {
                } else if (newHeight > screenSize[0] / 5 && newHeight < screenSize[1]) {
                    // Height uses a lower bound of a fifth of the screen width and an upper bound
                    // of the screen height, with the same text-size guard.
                    parameter.height = newHeight;
                    parameter.topMargin = (int) (startTopMargin - toY);
                }


                frame.setLayoutParams(parameter);
                entity.setLayoutParams(parameter);
                break;
        }

        frame.invalidate();
        return true;
    }

    /**
     * Turns the frame about its center as the rotate handle is dragged. Down (and up) store the
     * starting rotation and the frame's center on screen: the parent's screen location plus the
     * margins plus half the size. They also store the finger's vector from that center, with y
     * flipped so it points up. Each move computes how far the finger has swept around the center
     * and adds that to the starting rotation.
     */
    @SuppressLint("ClickableViewAccessibility")
    private boolean handleRotate(View v, MotionEvent event) {

        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        LayoutParams parameter = (LayoutParams) frame.getLayoutParams();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                parentLayout = (RelativeLayout) getParent();
                int[] location = new int[2];
                parentLayout.getLocationOnScreen(location);
                startRotation = frame.getRotation();
                rotateCenterX = parameter.leftMargin + (this.getWidth() / 2) + location[0];
                rotateCenterY = parameter.topMargin + (this.getHeight() / 2) + location[1];

                touchOffsetX = x - rotateCenterX;
                touchOffsetY = rotateCenterY - y;
                break;

            case MotionEvent.ACTION_MOVE:

                int dx = x - rotateCenterX;
                int dy = rotateCenterY - y;

                // The start angle minus the current angle is used because, with y pointing up, a
                // counter-clockwise sweep raises atan2, while a positive View rotation turns
                // clockwise. Example: the finger starts right of center at (100, 0), angle 0, then
                // moves below center to (0, -100), angle -90. The result is 90, so the frame turns
                // 90 degrees clockwise.
                int resultantAngle = (int) (Math.toDegrees(Math.atan2(touchOffsetY, touchOffsetX))
                        - Math.toDegrees(Math.atan2(dy, dx)));
                // Negative sweeps map into 0..360, and the sum is reduced modulo 360 below; e.g. a
                // start of 300 plus 90 gives 30.
                if (resultantAngle < 0) {
                    resultantAngle = resultantAngle + 360;
                }

                frame.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                rotateTo((startRotation + resultantAngle) % 360.0F);
                break;
        }
        frame.invalidate();

        return true;
    }

    /**
     * Notifies the listener while the frame is still attached, then removes it from its current
     * parent.
     */
    private void handleClose(View v) {
        if (listener != null) {
            listener.onClose(frame);
        }
        parentLayout = (RelativeLayout) getParent();
        parentLayout.removeView(frame);
    }

    private void handleFlip(View v) {
        flipText();
    }

    /**
     * Sets an absolute box: width and height in pixels, left and top margins as the position, and
     * negative right and bottom margins equal to the padding. The same params object goes to the
     * entity.
     */
    private void applyLayout(final int width, final int height, final int x, final int y, final float padding) {
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rl.width = width;
        rl.height = height;

        rl.leftMargin = x;
        rl.topMargin = y;
        rl.bottomMargin = rl.rightMargin = (int) -padding;

        frame.setLayoutParams(rl);
        frame.invalidate();
        this.entity.setLayoutParams(rl);
    }

    private void setFont(Typeface tf) {

        textView.setTypeface(tf);
        textView.adjustTextSize();
    }

    /**
     * Restores a layout already stored in the entity, sharing that params object between the view
     * and the entity.
     */
    private void setParams(RelativeLayout.LayoutParams params) {
        frame.setLayoutParams(params);
        frame.invalidate();
        entity.setLayoutParams(params);
    }

    /**
     * Keeps the current font family, applies a style such as bold or italic, then lets the text
     * view refit the text.
     */
    private void setStyle(int style) {
        Typeface old = textView.getTypeface();
        textView.setTypeface(old, style);
        textView.adjustTextSize();
        textView.invalidate();
    }


    /**
     * Besides hiding the handles, it removes the cursor, clears the selection and makes the text
     * view non-focusable and non-clickable. Touches then go to moving and gesture handling instead
     * of text editing. It does not change controlsVisible.
     */
    public void hideControls() {
        closeButton.setVisibility(View.INVISIBLE);
        rotateButton.setVisibility(View.INVISIBLE);
        zoomButton.setVisibility(View.INVISIBLE);
        outerRing.setVisibility(View.INVISIBLE);
        flipButton.setVisibility(View.INVISIBLE);
        textView.setCursorVisible(false);
        textView.setSelected(false);
        textView.setFocusable(false);
        textView.setFocusableInTouchMode(false);
        textView.setClickable(false);
        textView.adjustTextSize();
        textView.invalidate();
    }

    public void showControls() {
        closeButton.setVisibility(View.VISIBLE);
        rotateButton.setVisibility(View.VISIBLE);
        zoomButton.setVisibility(View.VISIBLE);
        flipButton.setVisibility(View.VISIBLE);
        outerRing.setVisibility(View.VISIBLE);
    }

    /**
     * Reports the text view's opacity rather than the frame's own.
     */
    @Override
    public float getAlpha() {
        return textView.getAlpha();
    }

    public TextPaint getPaint() {
        return textView.getPaint();
    }

    /**
     * Returns {width, height}; both are 0 when activity is not set.
     */
    public int[] getScreenSizeInPixels() {
        int screenHeight = 0, screenWidth = 0;
        if (activity != null) {
            screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
            screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        }
        return new int[]{screenWidth, screenHeight};
    }

    public TextOverlay getTextArtEntity() {
        return this.entity;
    }

    public int getTextGravity() {
        return textView.getGravity();
    }

    /**
     * Rotates the whole frame, handles included, and stores the angle in the entity, so an entity
     * must be bound first.
     */
    public void rotateTo(float degrees) {
        frame.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        frame.setRotation(degrees);
        frame.invalidate();
        this.entity.setRotation(degrees);
    }

    /**
     * Mirrors only the text view, by toggling its Y rotation between 0 and 180. It also toggles
     * the entity's locked flag, so that flag records the mirrored state.
     */
    public void flipText() {

        if (textView.getRotationY() == 180f)
            textView.setRotationY(0f);
        else
            textView.setRotationY(180f);

        entity.toggleLocked();
    }

    /**
     * Attaches an overlay model and makes the view match it. A stored layout is reused as it is.
     * Otherwise the entity's position and size are percentages of the scaler's scaled area,
     * converted to pixels and padded by 12 dp on each side. Example: scaled width 1000, posX 10,
     * width 20 and 24 px padding give a left margin of 100 - 24 = 76 and a frame width of 200 + 48
     * = 248.
     */
    public void bindEntity(TextOverlay entity, String text, int textColor, Typeface tf, int style) {
        this.entity = entity;
        if (entity.getLayoutParams() != null) {
            setParams(entity.getLayoutParams());
        } else {
            float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            float x = entity.getPosX();
            float y = entity.getPosY();
            float width = entity.getWidth();
            float height = entity.getHeight();
            float finalX = scaler.widthPercent(x);
            float finalY = scaler.heightPercent(y);
            float finalW = scaler.widthPercent(width);
            float finalH = scaler.heightPercent(height);

            applyLayout((int) (finalW + (2 * padding)), (int) (finalH + (2 * padding)), (int) (finalX - padding), (int) (finalY - padding), padding);
        }

        rotateTo(entity.getRotation());
        applyText(text, textColor, tf, style);
        String fontName = entity.getFontName();

        // A failed font load is ignored and keeps the typeface passed in.
        if (fontName != null && !fontName.isEmpty()) {
            try {
                setFontFromAssets(fontName);
            } catch (Exception e) {

            }
        }
        entity.getFontPath();
        entity.getFontFamily();
        entity.isBold();

        // flipText toggles the locked flag, so it is cleared first. After flipText the flag is set
        // again and the text is mirrored, matching the saved state.
        if (entity.isLocked()) {
            entity.toggleLocked();
            flipText();
        }

        float shadowdx = entity.getShadowDx();
        float shadowdy = entity.getShadowDy();
        float shadowradius = entity.getShadowRadius();
        String shadowcolor = entity.getShadowColor();
        // A shadow is applied only when offset x, offset y and radius are all non-zero and the
        // color string is not empty; otherwise the existing shadow stays.
        if (shadowdx != 0 && shadowdy != 0 && shadowradius != 0 && !shadowcolor.isEmpty()) {
            textView.setShadowLayer(shadowradius, shadowdx, shadowdy, Color.parseColor(shadowcolor));
        }
    }

    /**
     * @param alpha opacity percentage in range 0-100 (0: fully transparent, 100: fully opaque)
     */
    public void setBackAlpha(int alpha) {
        // Example: 40 gives an alpha of 0.4.
        backgroundImage.setAlpha(((float) alpha) / 100f);
    }

    public void setBackColor(int color) {
        backgroundImage.setBackgroundColor(color);
    }

    public void setFontFromAssets(String fontName) {
        // Fonts are loaded from the Font folder of the app's assets. The name is recorded in the
        // entity so that bindEntity can load the font again.
        setFont(Typeface.createFromAsset(activity.getAssets(), "Font/" + fontName));
        entity.setFontName(fontName);
    }

    public void setOnTextArtListener(OnTextArtListener listener) {
        this.listener = listener;
    }

    /**
     * Takes 0..1 for the view and stores 0..255 in the entity; e.g. 0.5 is stored as 128 after
     * rounding 127.5.
     */
    public void setTextAlpha(float alpha) {
        textView.setAlpha(alpha);
        this.entity.setAlpha(Math.round(alpha * 255));
    }

    /**
     * Takes a 0..100 progress value; e.g. 40 becomes 0.4 on the view and 102 in the entity.
     */
    public void setTextAlpha(int progress) {

        setTextAlpha(((float) progress) / 100f);
    }

    public void setTextColor(int color) {
        // Does nothing when no scaler was supplied. The color goes to the text view only, and any
        // exception is printed rather than thrown.
        if (scaler == null) {
            return;
        }
        try {
            textView.setTextColor(color);
            textView.adjustTextSize();
            textView.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param color as a string such as "#ff78bae5"
     */
    public void setTextColor(String color) {
        // A null string is ignored; other strings go through Color.parseColor.
        if (color == null) {
            return;
        }
        setTextColor(Color.parseColor(color));
    }

    public void setTextGrevity(int gravity) {
        textView.setGravity(gravity);
        entity.setGravity(gravity);
    }

    /**
     * Sets the color and typeface before the text. The text reaches the entity directly here as
     * well as through the text watcher.
     */
    public void applyText(String text, int textColor, Typeface typeface, int style) {

        textView.setTextColor(textColor);
        textView.setTypeface(typeface, style);
        textView.setText(text);
        entity.setText(text);
    }

    /**
     * Callbacks for the host: onClose runs before the frame is removed, and onTextEdit runs on a
     * double tap with the current text, color and typeface.
     */
    public interface OnTextArtListener {
        void onClose(View parent);

        void onTextEdit(View parent, String text, int color, Typeface tf);
    }
}
