package com.callavex.women.salawar.photo.suit.salbottomsheet;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Bottom sheet behaviour for a sheet holding a ViewPager: only the lists of the page on screen take part in the
 * sheet's nested scrolling, so dragging a list on the current page scrolls that list, not a list of another page.
 */
public class SalViewPagerBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public abstract static class BottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    }

    public static <V extends View> SalViewPagerBottomSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof SalViewPagerBottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with SalViewPagerBottomSheetBehavior");
        }
        //noinspection unchecked
        return (SalViewPagerBottomSheetBehavior<V>) behavior;
    }

    /** Lets only the current page of the ViewPager scroll with the sheet, then re-lays out the sheet to pick it up. */
    public void invalidateScrollingChild(ViewPager viewPager) {
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View page = viewPager.getChildAt(i);
            setNestedScrolling(page, Math.abs(page.getLeft() - viewPager.getScrollX()) < page.getWidth() / 2 + 1);
        }
        ViewParent sheet = viewPager.getParent();
        while (sheet instanceof View && !(((View) sheet).getLayoutParams() instanceof CoordinatorLayout.LayoutParams)) {
            sheet = sheet.getParent();
        }
        if (sheet instanceof View) ((View) sheet).requestLayout();
    }

    private static void setNestedScrolling(View view, boolean enabled) {
        if (view instanceof androidx.core.view.ScrollingView) {
            ViewCompat.setNestedScrollingEnabled(view, enabled);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) setNestedScrolling(group.getChildAt(i), enabled);
        }
    }
}
