/*
 * Feeds a RecyclerView of menu buttons, with one salitem_first_header row per ButtonModel. Each
 * bind sets the title from getName(), passes getId() to Glide as the icon source, and tints the
 * icon and title by comparing the row position with a static selectedPosition. Because that field
 * is static, all instances share one highlight. The constructor clears it and setSelectedPosition
 * changes it.
 */
package com.callavex.women.salawar.photo.suit.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.salmodels.ButtonModel;

import java.util.List;

public class BottomMenuAdapter extends RecyclerView.Adapter<BottomMenuAdapter.BottomMenuViewHolder> {
    private Activity activity;
    private List<ButtonModel> buttons;
    /**
     * -1 matches no row position, so no row is highlighted.
     */
    private static int selectedPosition = -1;

    public BottomMenuAdapter(Activity activity, List<ButtonModel> buttons) {
        this.activity = activity;
        this.buttons = buttons;
        selectedPosition = -1;
    }

    @NonNull
    @Override
    public BottomMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.salitem_first_header, parent, false);
        return new BottomMenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BottomMenuViewHolder holder, int position) {
        ButtonModel buttonModel = buttons.get(position);
        holder.title.setText(buttonModel.getName());
        Glide
                .with(activity)
                .load(buttonModel.getId())
                .into(holder.icon);
        // Both branches set the colours because holders are recycled: a holder that was
        // highlighted must be tinted back to maincolor when it is rebound to another position.
        if (selectedPosition == position) {
            holder.icon.setColorFilter(ContextCompat.getColor(activity, R.color.textLightIndigo));
            holder.title.setTextColor(ContextCompat.getColor(activity, R.color.textLightIndigo));
        } else {
            holder.icon.setColorFilter(ContextCompat.getColor(activity, R.color.maincolor));
            holder.title.setTextColor(ContextCompat.getColor(activity, R.color.maincolor));
        }
    }

    @Override
    public int getItemCount() {
        return buttons.size();
    }

    /**
     * This only stores the value. Rows already on screen keep their old tint until the adapter
     * rebinds them.
     */
    public static void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    class BottomMenuViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;

        BottomMenuViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_item);
            icon = itemView.findViewById(R.id.iv_item);
        }
    }
}
