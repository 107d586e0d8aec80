/*
 * Presents a bottom sheet with two tabbed pages, stickers and emoji, each shown as a four-column
 * grid, and reports the user's pick through listeners the host sets before showing it. setupDialog
 * builds the sheet, attaches a hide callback and wires the pager. The pager adapter builds pages
 * on demand, and the sticker id list is looked up once and then kept in a field for later page
 * rebuilds. Tapping an item calls the matching listener and dismisses the sheet, while hiding the
 * sheet by drag or cancelling it calls the dismiss listener.
 */
package com.callavex.women.salawar.photo.suit.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.listeners.DismissListener;
import com.callavex.women.salawar.photo.suit.listeners.EmojiListener;
import com.callavex.women.salawar.photo.suit.listeners.StickerListener;
import com.callavex.women.salawar.photo.suit.salbottomsheet.SalViewPagerBottomSheetBehavior;
import com.callavex.women.salawar.photo.suit.salbottomsheet.BottomSheetFragment;
import com.callavex.women.salawar.photo.suit.salbottomsheet.BottomSheetUtils;
import com.callavex.women.salawar.photo.suit.utils.AppUtils;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class EmojiStickerDialog extends BottomSheetFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private AppUtils helper;
    private EmojiListener emojiListener;
    private DismissListener dismissListener;
    private StickerListener stickerListener;
    /**
     * Drawable resource ids of the stickers; it starts empty so setupStickers knows to fill it,
     * and afterwards both the sticker adapter and its click handler index into it by position.
     */
    private ArrayList<Integer> stickerIds = new ArrayList<>();


    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder>  {

        @NonNull
        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.salrow_sticker, parent, false);
            return new StickerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
            // Glide loads the image from the resource id at this position, with disk caching for
            // every result type. Both listener methods return false, so Glide still applies the
            // result or its failure handling to the target itself. The progress bar is hidden only
            // once a drawable is ready, so it stays visible on a failed load.
            Glide.with(requireActivity()).load(stickerIds.get(position)).listener(new RequestListener<Drawable>(){
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    holder.loadingBar.setVisibility(View.GONE);
                    return false;
                }
            }).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.stickerImage);

        }

        @Override
        public int getItemCount() {
            return stickerIds.size();
        }

        class StickerViewHolder extends RecyclerView.ViewHolder {

            ImageView stickerImage;
            ProgressBar loadingBar;

            StickerViewHolder(View view) {
                super(view);

                stickerImage = view.findViewById(R.id.imgSticker);
                loadingBar = view.findViewById(R.id.pb_loading);
                // The click handler uses getLayoutPosition to find the id bound to this row.
                view.setOnClickListener(v -> onItemClick(v));
            }

            private void onItemClick(View view) {
                if (stickerListener != null) {
                    stickerListener.onStickerSelected(stickerIds.get(getLayoutPosition()));
                }
                // The sheet closes after any pick, even when no listener is set.
                dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Each array entry becomes one list item; an entry that fails to decode adds an empty string
     * rather than being skipped.
     */
    private static ArrayList<String> loadEmojis(Context ctx) {
        ArrayList<String> unicodes = new ArrayList<>();
        try {
            for (String e : ctx.getResources().getStringArray(R.array.emoji_item)) {
                unicodes.add(decodeEmoji(e));
            }
        } catch (ConcurrentModificationException ignore) {

        }
        return unicodes;
    }

    // Converts an entry such as "0x1F600" into the emoji character it encodes.
    private static String decodeEmoji(String e) {
        String emoji = "";
        try {
            // substring(2) drops the two-character prefix and reads the rest as base 16; a shorter
            // entry or non-hex digits throw, and the catch leaves emoji as the empty string.
            int code = Integer.parseInt(e.substring(2), 16);
            emoji = codePointToString(code);
        } catch (OutOfMemoryError | Exception ignore) {
        }
        return emoji;
    }

    private static String codePointToString(int code) {
        // Character.toChars gives one char for code points up to 0xFFFF and a surrogate pair above
        // that, so one visible symbol can be a String of length 2; an invalid code point throws,
        // which decodeEmoji catches.
        return new String(Character.toChars(code));
    }

    public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder> {

        /**
         * Filled when the adapter is constructed, so each emoji page the pager builds reads the
         * resource array again; requireActivity throws if the dialog is not attached at that
         * moment.
         */
        ArrayList<String> emojis = loadEmojis(requireActivity());

        @NonNull
        @Override
        public EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.salrow_emoji, parent, false);
            return new EmojiViewHolder(view);
        }

        @Override
        public void onBindViewHolder(EmojiViewHolder holder, int position) {
            holder.emojiText.setText(emojis.get(position));
        }

        @Override
        public int getItemCount() {
            return emojis.size();
        }

        class EmojiViewHolder extends RecyclerView.ViewHolder {

            TextView emojiText;

            EmojiViewHolder(View view) {
                super(view);

                emojiText = view.findViewById(R.id.txtEmoji);
                view.setOnClickListener(v -> onItemClick(v));
            }

            private void onItemClick(View view) {
                if (emojiListener != null) {
                    emojiListener.onEmojiSelected(emojis.get(getLayoutPosition()));
                }
                dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Treats a sheet dragged fully out of view as a dismissal: the dismiss listener is told first,
     * then the fragment is removed without a state-loss check.
     */
    private SalViewPagerBottomSheetBehavior.BottomSheetCallback sheetCallback = new SalViewPagerBottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                if (dismissListener != null) {
                    dismissListener.onDialogDismissed();
                }
                dismissAllowingStateLoss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {}
    };

    /**
     * Each page view is also its own key object, which is why isViewFromObject compares by
     * identity and destroyItem casts the key back to a View.
     */
    class EmojiStickerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return object == view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    // Titles follow the page order used in instantiateItem: position 0 is
                    // stickers, position 1 is emoji.
                    return EmojiStickerDialog.this.getString(R.string.sticker);

                case 1:
                    return EmojiStickerDialog.this.getString(R.string.emoji);

                default:
                    return " ";
            }
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup parent, int position) {

            View view;

            if (position == 1) {

                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.salfragment_emoji, parent, false);

                RecyclerView rvEmoji = view.findViewById(R.id.rvEmoji);
                rvEmoji.setLayoutManager(new GridLayoutManager(EmojiStickerDialog.this.getActivity(), 4));
                EmojiAdapter adapter = new EmojiAdapter();
                rvEmoji.setAdapter(adapter);

            } else {

                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.salfragment_sticker, parent, false);

                // The sticker layout reuses the rvEmoji id for its grid, so the same lookup works
                // on both pages.
                RecyclerView rvEmoji = view.findViewById(R.id.rvEmoji);
                rvEmoji.setLayoutManager(new GridLayoutManager(EmojiStickerDialog.this.getActivity(), 4));
                setupStickers(rvEmoji);
            }

            // PagerAdapter requires instantiateItem itself to add the page to the container; the
            // returned view is the key later passed to destroyItem.
            parent.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup parent, int position, @NonNull Object object) {
            parent.removeView((View)object);
        }
    }

    private void setupStickers(RecyclerView recyclerView) {

        // The drawable scan runs only while the list is still empty, so a rebuilt sticker page
        // reuses the ids found earlier; if none are found, the grid gets no adapter.
        if (stickerIds != null && stickerIds.size() <= 0) {
            stickerIds = helper.getDrawableList("emoji_");
        }

        if (stickerIds != null && stickerIds.size() > 0) {
            StickerAdapter adapter = new StickerAdapter();
            recyclerView.setAdapter(adapter);
        }

    }
    private void setupViewPager() {
        // With only two pages, a limit of one keeps both alive once built, so switching tabs does
        // not rebuild the grids.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new EmojiStickerPagerAdapter());
        // Tab titles come from getPageTitle, so the pager adapter must be attached before this
        // call.
        tabLayout.setupWithViewPager(viewPager);
        BottomSheetUtils.setupViewPager(viewPager);
    }
    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);

        // Cancelling reports a dismissal the same way a hidden sheet does, without any item pick.
        if (dismissListener != null) {
            dismissListener.onDialogDismissed();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // No state is saved.
    }

    public void setEmojiListener(EmojiListener listener) {
        emojiListener = listener;
    }

    public void setStickerListener(StickerListener listener) {
        stickerListener = listener;
    }

    /**
     * Order matters here: helper comes first because the sticker page reads drawables through it.
     * The sheet's container exists as the content's parent only after setContentView, so the
     * behavior and background are taken from it after that call. The pager is wired last.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        helper = new AppUtils(getActivity());
        helper.logModuleEvent("Sticker dialog");

        View contentView = View.inflate(getContext(), R.layout.saldialog_bottom_sheet, null);
        Toolbar toolbar = contentView.findViewById(R.id.bottom_sheet_toolbar);
        toolbar.setVisibility(View.GONE);
        tabLayout = contentView.findViewById(R.id.bottom_sheet_tabs);
        viewPager = contentView.findViewById(R.id.bottom_sheet_viewpager);
        tabLayout.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary));

        dialog.setContentView(contentView);

        SalViewPagerBottomSheetBehavior behavior = SalViewPagerBottomSheetBehavior.from((View) contentView.getParent());
        behavior.setBottomSheetCallback(sheetCallback);

        View parent = (View) contentView.getParent();
        parent.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white_trans));
        setupViewPager();

    }


    /**
     * The fragment is added only when not already added, so repeated calls do not add it twice.
     * The commit allows state loss, so a call after the host saved its state does not throw; any
     * other failure is only printed.
     */
    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        try {
            if (!this.isAdded()) {
                FragmentTransaction tx = manager.beginTransaction();
                tx.add(this, tag);
                tx.commitAllowingStateLoss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
