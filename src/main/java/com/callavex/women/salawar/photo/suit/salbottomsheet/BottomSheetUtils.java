/*
 * Holds one static helper that links a ViewPager to the SalViewPagerBottomSheetBehavior of its
 * nearest ancestor whose CoordinatorLayout params carry it, so the sheet's nested scrolling
 * follows the page on screen.
 */
package com.callavex.women.salawar.photo.suit.salbottomsheet;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

public final class BottomSheetUtils {
    private BottomSheetUtils() {
    }

    /** Ties a ViewPager inside a sheet with SalViewPagerBottomSheetBehavior to it: on a page change the sheet follows. */
    public static void setupViewPager(final ViewPager viewPager) {
        ViewParent parent = viewPager.getParent();
        // Walks up the parents. If no ancestor has that behaviour, the method returns without
        // adding a listener.
        while (parent instanceof View) {
            ViewGroup.LayoutParams params = ((View) parent).getLayoutParams();
            if (params instanceof CoordinatorLayout.LayoutParams
                    && ((CoordinatorLayout.LayoutParams) params).getBehavior() instanceof SalViewPagerBottomSheetBehavior) {
                final SalViewPagerBottomSheetBehavior<?> behavior =
                        (SalViewPagerBottomSheetBehavior<?>) ((CoordinatorLayout.LayoutParams) params).getBehavior();
                viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // Only once a swipe settles is the current page known, so the scrolling
                        // child is updated then, not at every scroll step.
                        if (state == ViewPager.SCROLL_STATE_IDLE) behavior.invalidateScrollingChild(viewPager);
                    }
                });
                // Posted so it runs after the pager's layout, when its pages have their positions.
                viewPager.post(() -> behavior.invalidateScrollingChild(viewPager));
                return;
            }
            parent = parent.getParent();
        }
    }
}
