/*
 * Builds and switches the blur overlays laid over a RelativeLayout: a linear-shift view paired
 * with a crosshair, and a round-shift view paired with a centre circle. Touches go to
 * FocusController in mode 1 and to ShiftTouchHandler in mode 2, and other modes consume them
 * without action. Callers must call update with the image and its blurred copy; the first call
 * with initialized false adds the four views hidden and hands them and the bitmaps to both
 * helpers, after which setMode shows one pair.
 */
package com.callavex.women.salawar.photo.suit.editor.q;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

public class BlurLayerManager {
   private Bitmap bitmap;
   private CenterCircleView centerCircleView;
   private Bitmap blurBitmap;
   private RoundShiftView roundShiftView;
   private LinearShiftView linearShiftView;
   private int mode;
   private int size;
   private RelativeLayout container;
   private CrosshairView crosshairView;
   private Activity activity;
   private Context context;
   private ShiftTouchHandler shiftTouchHandler;
   private FocusController focusController;
   private int screenWidth, screenHeight;
   /**
    * 1.0 for any nonzero width, since size is set to the screen width; the views divide screen
    * coordinates by it.
    */
   private double scale;

   public BlurLayerManager(Activity activity, RelativeLayout container) {
      this.activity = activity;
      this.container = container;
      this.init();
   }

   private void addCrosshairView() {
      // Height is read from the container at this point, so the container should already be laid
      // out; width is the screen width.
      this.crosshairView = new CrosshairView(this.context, this.size, this.container.getHeight(), this.scale);
      LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      this.crosshairView.setLayoutParams(params);
      // Every view starts centred at (w/2, w/2) with size 0.1875·w: a 1080-px width gives (540,
      // 540) and 202.5, and integer division floors odd widths, so 1081 also gives 540.
      this.crosshairView.drawCrosshair(this.screenWidth / 2, this.screenWidth / 2, 0.0F, this.screenWidth * 0.1875F);
      this.crosshairView.setVisibility(View.GONE);
      this.container.addView(this.crosshairView);
   }

   private void addLinearShiftView() {
      this.linearShiftView = new LinearShiftView(this.context, this.size, this.container.getHeight(), this.scale);
      LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      this.linearShiftView.setLayoutParams(params);
      this.linearShiftView.drawGradientShift(1, (float)(this.screenWidth / 2), (float)(this.screenWidth / 2), 0.0F, this.screenWidth * 0.1875F, this.blurBitmap, this.bitmap);
      this.linearShiftView.setVisibility(View.GONE);
      this.container.addView(this.linearShiftView);
   }

   private void addRoundShiftView() {
      this.roundShiftView = new RoundShiftView(this.context, this.size, this.container.getHeight(), this.scale);
      LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      this.roundShiftView.setLayoutParams(params);
      this.roundShiftView.drawShift(1, (float)(this.screenWidth / 2), (float)(this.screenWidth / 2), this.screenWidth * 0.1875F, this.blurBitmap, this.bitmap);
      this.roundShiftView.setVisibility(View.GONE);
      this.container.addView(this.roundShiftView);
   }

   private void addCenterCircleView() {
      this.centerCircleView = new CenterCircleView(this.context, this.size, this.container.getHeight(), this.scale);
      LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      this.centerCircleView.setLayoutParams(params);
      this.centerCircleView.drawCircle((float)(this.screenWidth / 2), (float)(this.screenWidth / 2), this.screenWidth * 0.1875F);
      this.centerCircleView.setVisibility(View.GONE);
      this.container.addView(this.centerCircleView);
   }

   private void addAllViews() {
      // Added in this order, the centre circle is the last child and so is drawn above the others.
      this.addLinearShiftView();
      this.addCrosshairView();
      this.addRoundShiftView();
      this.addCenterCircleView();
   }

   private void init() {
      this.context = this.activity;
      this.initHelpers();
   }

   private void initHelpers() {
      this.shiftTouchHandler = new ShiftTouchHandler(this.context);
      this.focusController = new FocusController(this.context);
      this.mode = 0;
      this.screenWidth = ScreenUtils.getScreenWidth(this.context);
      this.screenHeight = ScreenUtils.getScreenHeight(this.context);
      this.size = this.screenWidth;
      this.scale = (double) ScreenUtils.getScreenWidth(this.context) / this.size;
   }

   public boolean onTouchEvent(MotionEvent event) {
      boolean result;
      // Mode 1 returns FocusController's answer and mode 2 ShiftTouchHandler's; any other mode
      // returns true without handling the event.
      if (this.mode == 1) {
         result = true;
         if (!this.focusController.handleTouch(event)) {
            result = false;
         }
      } else {
         result = true;
         if (this.mode == 2) {
            if (!this.shiftTouchHandler.handleTouch(event)) {
               result = false;
            } else {
               result = true;
            }
         }
      }

      return result;
   }

   /**
    * Must run after the views exist, since it passes them to both helpers; the null check creates
    * the centre circle if it is missing.
    */
   public void refresh() {
      this.focusController.setup(this.linearShiftView, this.crosshairView, this.bitmap, this.blurBitmap);
      if (this.centerCircleView == null) {
         this.addCenterCircleView();
      }

      this.shiftTouchHandler.setup(this.roundShiftView, this.centerCircleView, this.bitmap, this.blurBitmap);
   }

   /**
    * With initialized true only these fields change; the helpers keep the earlier bitmaps until
    * refresh is called again.
    */
   public void update(boolean initialized, Bitmap bitmap, Bitmap blurBitmap) {
      this.bitmap = bitmap;
      this.blurBitmap = blurBitmap;
      if (!initialized) {
         this.addAllViews();
         this.refresh();
      }

   }

   /**
    * Mode 0 hides the round and linear views, mode 1 hides the round view and calls
    * FocusController.show, and mode 2 hides the linear view and calls ShiftTouchHandler.show; the
    * null checks make calls before update store only the mode.
    */
   public void setMode(int mode) {
      this.mode = mode;
      if (mode != 0) {
         if (mode != 1) {
            if (mode == 2 && this.linearShiftView != null && this.shiftTouchHandler != null) {
               this.linearShiftView.setVisibility(View.GONE);
               this.shiftTouchHandler.show();
            }
         } else if (this.roundShiftView != null && this.focusController != null) {
            this.roundShiftView.setVisibility(View.GONE);
            this.focusController.show();
         }
      } else if (this.roundShiftView != null && this.linearShiftView != null) {
         this.roundShiftView.setVisibility(View.GONE);
         this.linearShiftView.setVisibility(View.GONE);
      }

   }
}
