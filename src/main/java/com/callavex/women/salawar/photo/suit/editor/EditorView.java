package com.callavex.women.salawar.photo.suit.editor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The picture being edited: the source ImageView, with the overlays added over it as direct children.
 * It takes the picture's proportions within the room it is given, so the view drawn is the picture with its overlays.
 */
public class EditorView extends RelativeLayout {
    private final ImageView source;

    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        source = new ImageView(context);
        source.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(source, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getSource() {
        return source;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable picture = source.getDrawable();
        int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
        if (picture != null && picture.getIntrinsicWidth() > 0 && picture.getIntrinsicHeight() > 0 && width > 0 && height > 0) {
            float scale = Math.min((float) width / picture.getIntrinsicWidth(), (float) height / picture.getIntrinsicHeight());
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(picture.getIntrinsicWidth() * scale), MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(picture.getIntrinsicHeight() * scale), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
