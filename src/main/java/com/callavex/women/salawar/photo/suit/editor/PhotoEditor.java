/*
 * Puts overlay views over an EditorView and takes them off again, keeping two lists in step with
 * the view's children: addedViews holds every overlay added through addView or addImage,
 * emojiViews only the emoji views this class inflates. Each add or remove reports the new overlay
 * count to the EditorListener, if one is set, but clearAllViews reports nothing. The Builder
 * gathers the context, the target view and whether multi-finger touches reach the move handler,
 * and build() is the only way to get an instance.
 */
package com.callavex.women.salawar.photo.suit.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.utils.TouchTransformListener;

import java.util.ArrayList;

/** Puts overlays (stickers, texts, emoji) on an EditorView and takes them off again. */
public class PhotoEditor {
    private final Context context;
    private final EditorView editorView;
    /**
     * When false, any touch with more than one pointer is consumed before it reaches the emoji's
     * move handler, so only one-finger drags move an emoji.
     */
    private final boolean pinchEnabled;
    private EditorListener listener;
    /** Overlays on the picture: the views added with addView and addImage. */
    public final ArrayList<View> addedViews = new ArrayList<>();
    private final ArrayList<View> emojiViews = new ArrayList<>();

    private PhotoEditor(Builder builder) {
        context = builder.context;
        editorView = builder.editorView;
        pinchEnabled = builder.pinchEnabled;
    }

    public void setOnPhotoEditorListener(EditorListener listener) {
        this.listener = listener;
    }

    public void addView(View view, ToolType type) {
        editorView.addView(view);
        addedViews.add(view);
        // The count sent is the size after the add, so the first overlay reports 1.
        if (listener != null) listener.onItemChanged(type, addedViews.size());
    }

    /** Places an emoji (a character) in the middle of the picture: movable, with a close button. */
    public void addImage(String emoji) {
        // Inflated with attachToRoot false, so the view is added only once, below, with its own
        // centring params.
        final View view = LayoutInflater.from(context).inflate(R.layout.saleditor_emoji, editorView, false);
        ((TextView) view.findViewById(R.id.tv_emoji_text)).setText(emoji);
        final FrameLayout border = view.findViewById(R.id.fl_border);
        final ImageView close = view.findViewById(R.id.iv_close);
        close.setOnClickListener(v -> removeEmoji(view));
        // A new handler is made for each emoji, so no handler instance is shared between overlays.
        final TouchTransformListener mover = new TouchTransformListener();
        view.setOnTouchListener((v, event) -> {
            // The border, close button and listener call happen only on the first finger down, not
            // on every move.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                border.setBackgroundResource(R.drawable.salrounded_border);
                close.setVisibility(View.VISIBLE);
                if (listener != null) listener.onItemTouched(ToolType.EMOJI);
            }
            // Returning true consumes the extra-finger event, so it neither reaches the mover nor
            // passes to views underneath.
            if (!pinchEnabled && event.getPointerCount() > 1) return true;
            return mover.onTouch(v, event);
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        editorView.addView(view, params);
        emojiViews.add(view);
        addedViews.add(view);
        if (listener != null) listener.onItemChanged(ToolType.EMOJI, addedViews.size());
    }

    private void removeEmoji(View view) {
        editorView.removeView(view);
        emojiViews.remove(view);
        addedViews.remove(view);
        if (listener != null) listener.onItemChanged(ToolType.EMOJI, addedViews.size());
    }

    /** Takes every overlay off the picture. */
    public void clearAllViews() {
        // Views are removed inside the loop and the list is cleared only afterwards, because
        // removing from addedViews while iterating it would throw ConcurrentModificationException.
        for (View view : addedViews) {
            editorView.removeView(view);
        }
        addedViews.clear();
        emojiViews.clear();
    }

    /** The emoji views this editor inflated (each has fl_border and iv_close). */
    public ArrayList<View> getAllViews() {
        // This is the live list, not a copy, so a caller that changes it makes it disagree with
        // addedViews.
        return emojiViews;
    }

    public static class Builder {
        private final Context context;
        private final EditorView editorView;
        private boolean pinchEnabled = true;

        public Builder(Context context, EditorView editorView) {
            this.context = context;
            this.editorView = editorView;
        }

        public Builder setPinchEnabled(boolean pinchEnabled) {
            this.pinchEnabled = pinchEnabled;
            return this;
        }

        public PhotoEditor build() {
            return new PhotoEditor(this);
        }
    }
}
