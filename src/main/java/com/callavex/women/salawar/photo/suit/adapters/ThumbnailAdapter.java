/*
 * Binds a list of Integer image ids to thumbnail rows for two kinds of list, chosen by type. Suits
 * use salitem_suit, load each id through Glide, and show a lock overlay when appUtils.isUnlocked
 * returns false for the position. Backgrounds use salitem_background. Their first row is a fixed
 * back_back tile with no thumbnail, and every later row loads its id with full disk caching. One
 * ThumbnailViewHolder serves both layouts and looks up all four views, so a view that a layout
 * lacks comes back null from findViewById.
 */
package com.callavex.women.salawar.photo.suit.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.utils.AppUtils;

import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder> {


    private Activity activity;
    private List<Integer> items;
    private int type;//1 for suits 2 for backgrounds
    private AppUtils appUtils;


    public ThumbnailAdapter(Activity activity, List<Integer> items, int type) {
        this.activity = activity;
        this.items = items;
        this.type = type;
        appUtils=new AppUtils(activity);
    }

    @NonNull
    @Override
    public ThumbnailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Any type other than 1 inflates the background layout.
        if (type == 1) {//suits
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.salitem_suit, parent, false);
        } else {//backgrounds
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.salitem_background, parent, false);
        }
        return new ThumbnailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ThumbnailViewHolder holder, final int position) {

        // Row 0 of the background list is a fixed tile, so items.get(0) is never loaded.
        if (type == 2) {//backgrounds
            if (position == 0) {
                try {
                    holder.loader.setVisibility(View.GONE);
                    holder.backLayout.setBackgroundResource(R.drawable.back_back);
                    holder.thumbnail.setVisibility(View.GONE);
                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }  else {
                // A row reaching this branch may reuse a holder that showed row 0. The thumbnail
                // is therefore made visible again and the tile background is replaced with
                // maincolor before loading.
                holder.thumbnail.setVisibility(View.VISIBLE);
                holder.backLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.maincolor));
                // Glide treats an Integer model as a resource id. If loading fails,
                // salno_image_available is shown, and DiskCacheStrategy.ALL keeps both the source
                // and the decoded result on disk.
                Glide
                        .with(activity)
                        .load(items.get(position))
                        .apply(new RequestOptions()
                                .error(R.drawable.salno_image_available)
                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(holder.thumbnail);
            }
        }else {//suit
            // The lock overlay is set in both branches so that a recycled holder never keeps the
            // lock state of its previous row.
            if(appUtils.isUnlocked(position)){
                holder.lockedLayout.setVisibility(View.GONE);
            }else {
                holder.lockedLayout.setVisibility(View.VISIBLE);
            }
            holder.thumbnail.setVisibility(View.VISIBLE);
            Glide
                    .with(activity)
                    .load(items.get(position))
                    .apply(new RequestOptions()
                            .error(R.drawable.salno_image_available))
                    .into(holder.thumbnail);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ThumbnailViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        RelativeLayout backLayout;
        ProgressBar loader;
        RelativeLayout lockedLayout;

        ThumbnailViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_suit_small);
            backLayout = itemView.findViewById(R.id.ll_back);
            loader = itemView.findViewById(R.id.pb_loader);
            lockedLayout = itemView.findViewById(R.id.rl_locked_suit);
        }
    }
}
