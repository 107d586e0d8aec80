/*
 * Draws a circular preview in the top-left or top-right corner, on top of the normal ImageView
 * content. update stores a paint, a brush radius and flags, then invalidates. onDraw then paints
 * SalEraserActivity.backgroundBitmap into a circleSize square at that corner and fills a circle
 * over it with the given paint. It then outlines the brush at the circle's centre and finally
 * draws the circle1 frame bitmap on top. Beyond the ImageView itself, nothing is drawn while
 * visible is false or no paint has been supplied.
 */
package com.callavex.women.salawar.photo.suit.editor.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.salactivities.SalEraserActivity;

public class OverlayView extends ImageView {
    private Bitmap circleBitmap;
    private Paint borderPaint = null;
    private boolean square = false;
    private boolean visible = false;
    private boolean atLeft = false;
    private int screenWidth;
    private int brushRadius;
    int circleSize ;
    int circleRadius;
    Paint modePaint = new Paint();
    private Paint fillPaint = null;

    /**
     * The frame is a 150 dp square with a 75 dp radius, so the circle exactly fits the square. The
     * frame drawable is scaled to that square once here and reused by every draw. Calling init
     * again rebuilds the paints and the frame bitmap.
     */
    public void init(Context context) {
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        circleSize = BitmapUtils.dpToPx(context, 150);
        circleRadius = BitmapUtils.dpToPx(context, 75);
        modePaint.setColor(Color.RED);
        modePaint.setStrokeWidth(1.5f * BitmapUtils.dpToPx(getContext(), 1));
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.RED);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeJoin(Paint.Join.MITER);
        borderPaint.setStrokeWidth(1.5f * BitmapUtils.dpToPx(getContext(), 2));
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle1);
        circleBitmap = Bitmap.createScaledBitmap(bitmap, circleSize, circleSize, true);
    }

    public OverlayView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The Paint is held by reference, so later changes to that object also show on the next draw.
     */
    public void update(Paint paint, int radius, boolean visible, boolean atLeft, boolean square) {
        this.visible = visible;
        this.atLeft = atLeft;
        this.square = square;
        fillPaint = paint;
        brushRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (visible) {
            if (fillPaint != null) {
                if (atLeft) {
                    canvas.drawBitmap(SalEraserActivity.backgroundBitmap, 0, 0, null);
                    canvas.drawCircle(circleRadius, circleRadius, circleRadius, fillPaint);
                    // For EraserView.mode 2 or 3, the brush is a circle with a crosshair whose
                    // arms span the full diameter. Otherwise, square selects a square of side 2 ×
                    // brushRadius, and failing that a plain circle is drawn.
                    if (EraserView.mode == 2 || EraserView.mode == 3) {
                        canvas.drawCircle(circleRadius, circleRadius, brushRadius, borderPaint);
                        canvas.drawLine(circleRadius - brushRadius, circleRadius, circleRadius + brushRadius, circleRadius, modePaint);
                        canvas.drawLine(circleRadius, circleRadius - brushRadius, circleRadius, circleRadius + brushRadius, modePaint);
                    } else if (square) {
                        canvas.drawRect(circleRadius - brushRadius, circleRadius - brushRadius, circleRadius + brushRadius, circleRadius + brushRadius, borderPaint);
                    } else {
                        canvas.drawCircle(circleRadius, circleRadius, brushRadius, borderPaint);
                    }
                    // The frame bitmap is drawn last, so it sits above everything else drawn in
                    // this corner.
                    canvas.drawBitmap(circleBitmap, 0, 0, null);
                    // Returning here keeps the right-corner drawing below from running as well.
                    return;
                }
                // In the right corner, the square starts at screenWidth - circleSize and the
                // centre sits at screenWidth - circleRadius. For example, on a 1080 px wide screen
                // with circleSize 450 and circleRadius 225, the square starts at x 630 and the
                // centre is at x 855.
                canvas.drawBitmap(SalEraserActivity.backgroundBitmap, screenWidth - circleSize, 0, null);
                canvas.drawCircle(screenWidth - circleRadius, circleRadius, circleRadius, fillPaint);
                if (EraserView.mode == 2 || EraserView.mode == 3) {
                    canvas.drawCircle(screenWidth - circleRadius, circleRadius, brushRadius, borderPaint);
                    canvas.drawLine((screenWidth - circleRadius) - brushRadius, circleRadius, (screenWidth - circleRadius) + brushRadius, circleRadius, modePaint);
                    canvas.drawLine(screenWidth - circleRadius, circleRadius - brushRadius, screenWidth - circleRadius, circleRadius + brushRadius, modePaint);
                } else if (square) {
                    canvas.drawRect(((screenWidth - circleRadius) - brushRadius), circleRadius - brushRadius, (screenWidth - circleRadius) + brushRadius, circleRadius + brushRadius, borderPaint);
                } else {
                    canvas.drawCircle((screenWidth - circleRadius), circleRadius, brushRadius, borderPaint);
                }
                canvas.drawBitmap(circleBitmap, screenWidth - circleSize, 0, null);
            }
        }
    }
}
