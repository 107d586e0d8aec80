/*
 * Supplies ViewPager2 pages as fragments: position 1 gets an AllPostFragment and every other
 * position gets a MyPostFragment. The page count and one Bundle are fixed at construction, and
 * that same Bundle instance is set as the arguments of each fragment created.
 */
package com.callavex.women.salawar.photo.suit.adapters;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.callavex.women.salawar.photo.suit.fragments.AllPostFragment;
import com.callavex.women.salawar.photo.suit.fragments.MyPostFragment;

public class TabPagerAdapter extends FragmentStateAdapter {

    private int pageCount;
    private Bundle args;

    public TabPagerAdapter(@NonNull FragmentManager fm, int size, Bundle bundle,FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        this.pageCount=size;
        this.args=bundle;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Fragment fragment;
        // With a page count of 2, position 0 is a MyPostFragment and position 1 is an
        // AllPostFragment.
        if (position==1) {
            fragment = new AllPostFragment();
        }else{
            fragment = new MyPostFragment();
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return pageCount;
    }
}
