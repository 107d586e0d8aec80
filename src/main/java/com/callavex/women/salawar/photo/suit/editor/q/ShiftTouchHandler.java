/*
 * Turns touch gestures into the position and radius of the round blur region and redraws
 * RoundShiftView and CenterCircleView to match. A one-finger drag shifts the centre by the
 * raw-coordinate delta, a two-finger pinch scales the radius, and a tap without movement jumps the
 * centre to the tap point. Animations on the centre circle form a small state machine through
 * mode: when mode 1 ends it starts the fade-out, and when mode 2 or 3 ends the region is redrawn
 * and the circle hidden. setup must run before handleTouch or show.
 */
package com.callavex.women.salawar.photo.suit.editor.q;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.callavex.women.salawar.photo.suit.R;

public class ShiftTouchHandler {
   private Bitmap primaryBitmap;
   private RoundShiftView roundShiftView;
   private CenterCircleView centerCircleView;
   private float radius;
   private double pinchDistance;
   private TouchPoint touchPoint = new TouchPoint();
   private TouchPoint lastPoint = new TouchPoint();
   /**
    * Gate for applyShift, which draws nothing while this is false; it is reset on a single-finger
    * down and set by a drag, pinch or tap.
    */
   private boolean moved;
   /**
    * Animation state read by the listener: 1 is a fade-in that chains to a fade-out, 2 a fade-in
    * after a drag starts, 3 a fade-out.
    */
   private int mode;
   private TouchPoint offset = new TouchPoint();
   private Bitmap secondaryBitmap;
   private Animation fadeInAnimation, photoFadeOutAnimation, photoFadeInAnimation;
   private Context context;
   private int size;

    private void onAnimationEnded() {
      int currentMode = this.mode;
      // When mode 2 ends the secondary bitmap is drawn (shift 0), and when mode 3 ends the primary
      // one (shift 1); both then hide the circle.
      if (currentMode != 1) {
         if (currentMode != 2) {
            if (currentMode == 3) {
               this.applyShift(1);
               this.centerCircleView.setVisibility(View.GONE);
            }
         } else {
            this.applyShift(0);
            this.centerCircleView.setVisibility(View.GONE);
         }
      } else {
         this.startAnimation(this.centerCircleView, this.photoFadeOutAnimation, 3);
      }

   }

    class ShiftAnimationListener implements Animation.AnimationListener {
        public void onAnimationEnd(Animation animation) {
            ShiftTouchHandler.this.onAnimationEnded();
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
            ShiftTouchHandler.this.onAnimationStarted();
        }
    }

    private void onAnimationStarted() {
      // Mode 1 redraws with shift 0 and then shows the circle; mode 2 only shows it.
      int currentMode = this.mode;
      if (currentMode != 1) {
         if (currentMode != 2) {
            if (currentMode != 3) {
               return;
            }

            // mode 3 only redraws, the circle stays hidden
            this.applyShift(0);
            return;
         }
      } else {
         this.applyShift(0);
      }

      this.centerCircleView.setVisibility(View.VISIBLE);
   }

public ShiftTouchHandler(Context context) {
      this.context = context;
      this.size = ScreenUtils.getScreenWidth(context);
      // Starts at the screen centre with radius 0.1875 of the width: 1080 px gives (540, 540) and
      // 202.5.
      this.offset.set((float)(this.size / 2), (float)(this.size / 2));
      this.radius = this.size * 0.1875F;
   }

   private void applyShift(int shiftMode) {
      try {
         if (this.moved) {
            // Shift 0 draws the secondary bitmap inside the gradient, any other value the primary
            // one.
            this.roundShiftView.drawShift(shiftMode, this.offset.x, this.offset.y, this.radius, this.secondaryBitmap, this.primaryBitmap);
            this.roundShiftView.invalidate();
            this.centerCircleView.drawCircle(this.offset.x, this.offset.y, this.radius);
            this.centerCircleView.invalidate();
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

    private void loadAnimations() {
      this.fadeInAnimation = AnimationUtils.loadAnimation(this.context, R.anim.salalpha_in);
      this.photoFadeOutAnimation = AnimationUtils.loadAnimation(this.context, R.anim.salphoto_alpha_out);
      this.photoFadeInAnimation = AnimationUtils.loadAnimation(this.context, R.anim.salphoto_alpha_in);
      this.configureAnimation(this.fadeInAnimation);
      this.configureAnimation(this.photoFadeOutAnimation);
      this.configureAnimation(this.photoFadeInAnimation);
   }

   private void configureAnimation(Animation animation) {
      // Fill-after keeps each animation's final state on the circle once it ends.
      animation.setFillAfter(true);
      animation.setFillEnabled(true);
      animation.setAnimationListener(new ShiftTouchHandler.ShiftAnimationListener());
   }

   private void startAnimation(View view, Animation animation, int newMode) {
      // Mode is set before starting so that the listener's start callback sees the new state.
      this.mode = newMode;

      try {
         view.startAnimation(animation);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public boolean handleTouch(MotionEvent event) {
      int action = event.getActionMasked();
      switch(action) {
      case MotionEvent.ACTION_DOWN:
         // Raw screen coordinates, the same space as offset.
         this.lastPoint.x = event.getRawX();
         this.lastPoint.y = event.getRawY();
         if (event.getPointerCount() != 1) {
            break;
         }

         this.moved = false;
         break;
      case MotionEvent.ACTION_UP:
         if (event.getPointerCount() == 1) {
            // No drag or pinch since the finger went down counts as a tap.
            if (!this.moved) {
               this.offset.x = event.getRawX();
               this.offset.y = event.getRawY();
               this.moved = true; // the tap moved the circle: draw it there
               this.startAnimation(this.centerCircleView, this.fadeInAnimation, 1);
            } else {
               // After a drag, the fade-out starts and the primary bitmap is drawn at once.
               this.startAnimation(this.centerCircleView, this.photoFadeOutAnimation, 3);
               this.applyShift(1);
            }
         }
         break;
      case MotionEvent.ACTION_MOVE:
         // (-1, -1) marks a lifted extra finger; the next move then re-seeds lastPoint instead of
         // jumping the centre by the whole gap.
         if (this.lastPoint.x != -1.0F || this.lastPoint.y != -1.0F) {
            // One finger, or three or more, drags the centre.
            if (event.getPointerCount() != 2) {
               this.touchPoint.x = event.getRawX();
               this.touchPoint.y = event.getRawY();
               if (!this.moved) {
                  this.moved = true;

                  try {
                     this.startAnimation(this.centerCircleView, this.fadeInAnimation, 2);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }

               this.offset.x += this.touchPoint.x - this.lastPoint.x;
               this.offset.y += this.touchPoint.y - this.lastPoint.y;
               this.lastPoint.x = this.touchPoint.x;
               this.lastPoint.y = this.touchPoint.y;
               this.applyShift(0);
            } else {
               this.moved = true;
               double distance = ScreenUtils.getPinchDistance(event);
               // Radius scales by the ratio of new to previous finger spacing, floored at 40 px:
               // radius 200 with spacing going 300 to 450 gives 300; going 300 to 30 gives 20,
               // raised to 40.
               this.radius = Math.max((float)(distance / this.pinchDistance * this.radius), 40.0F);
               this.applyShift(0);
               // Stored after use so the next move compares against this spacing.
               this.pinchDistance = distance;
            }
         } else {
            this.lastPoint.x = event.getRawX();
            this.lastPoint.y = event.getRawY();
         }
         break;
      case MotionEvent.ACTION_POINTER_DOWN:
         // The starting spacing for the pinch ratio is taken when the second finger lands.
         if (event.getPointerCount() == 2) {
            this.pinchDistance = ScreenUtils.getPinchDistance(event);
         }
         break;
      case MotionEvent.ACTION_POINTER_UP:
         this.lastPoint.x = -1.0F;
         this.lastPoint.y = -1.0F;
      }

      return true;
   }

   public void setup(RoundShiftView roundShiftView, CenterCircleView centerCircleView, Bitmap primaryBitmap, Bitmap secondaryBitmap) {
      this.roundShiftView = roundShiftView;
      this.centerCircleView = centerCircleView;
      this.primaryBitmap = primaryBitmap;
      this.secondaryBitmap = secondaryBitmap;
      this.moved = true; // new bitmaps are drawn without waiting for a drag
      this.loadAnimations();
   }

   public void show() {
      this.roundShiftView.setVisibility(View.VISIBLE);
      // The mode 1 fade-in runs the full chain: redraw and show, fade-out, then a redraw with the
      // primary bitmap and the circle hidden.
      this.startAnimation(this.centerCircleView, this.photoFadeInAnimation, 1);
   }
}
