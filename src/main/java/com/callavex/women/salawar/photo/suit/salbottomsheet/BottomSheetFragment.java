/*
 * Shows a dialog fragment's content as a draggable bottom sheet: onCreateDialog returns a
 * SheetDialog, whose setContentView wraps the content in a CoordinatorLayout holding a full-size
 * tap-catching view behind a sheet driven by SalViewPagerBottomSheetBehavior. Tapping outside the
 * sheet or dragging it to hidden cancels the dialog, and onStart turns a hidden sheet back to
 * collapsed so that a dialog shown again is visible.
 */
package com.callavex.women.salawar.photo.suit.salbottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/** A dialog fragment shown as a bottom sheet whose sheet carries SalViewPagerBottomSheetBehavior. */
public class BottomSheetFragment extends AppCompatDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new SheetDialog(requireContext(), getTheme());
    }

    /** Wraps its content in a CoordinatorLayout: a touch-outside area that cancels, and the sheet, which cancels when swiped away. */
    static class SheetDialog extends AppCompatDialog {
        private SalViewPagerBottomSheetBehavior<FrameLayout> behavior;

        SheetDialog(Context context, int theme) {
            // A theme of 0 means the fragment set none, so the Material bottom sheet dialog theme
            // is used.
            super(context, theme != 0 ? theme : com.google.android.material.R.style.Theme_Design_Light_BottomSheetDialog);
            // Window features must be requested before any content is set, so this sits in the
            // constructor.
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Window window = getWindow();
            if (window != null) {
                // The window fills the screen so the touch-outside view covers everything around
                // the sheet.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }

        @Override
        protected void onStart() {
            super.onStart();
            // behavior stays null until setContentView has run.
            if (behavior != null && behavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }

        @Override
        public void setContentView(@NonNull View view) {
            CoordinatorLayout coordinator = new CoordinatorLayout(getContext());
            View touchOutside = new View(getContext());
            touchOutside.setOnClickListener(v -> {
                // The isShowing check keeps a second tap from cancelling a dialog already going
                // away.
                if (isShowing()) cancel();
            });
            // Added first so the sheet, added after it, is drawn on top and receives touches
            // first.
            coordinator.addView(touchOutside, new CoordinatorLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            FrameLayout sheet = new FrameLayout(getContext());
            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            behavior = new SalViewPagerBottomSheetBehavior<>();
            // Without hideable, STATE_HIDDEN is never reached and a swipe away could not cancel
            // the dialog.
            behavior.setHideable(true);
            behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) cancel();
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }
            });
            // The behaviour is attached to the params before the sheet is added, so the
            // coordinator picks it up when it lays the sheet out.
            params.setBehavior(behavior);
            sheet.addView(view);
            coordinator.addView(sheet, params);
            super.setContentView(coordinator);
        }
    }
}
